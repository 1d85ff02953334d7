/*
 * Holds the JSON body of a chat completion request; Gson writes the annotated fields under the
 * keys max_tokens and response_format.
 */
package com.example.lonleyai.data.api

import com.google.gson.annotations.SerializedName

data class OpenAiChatRequest(
    val model: String = "gpt-4o-mini",
    val messages: List<OpenAiMessage>,
    val temperature: Float = 1.0f,
    @SerializedName("max_tokens")
    val maxTokens: Int = 2048,
    @SerializedName("response_format")
    val responseFormat: ResponseFormat? = ResponseFormat(type = "json_object"),
)
