/*
 * Wraps a parsed chat completion response.
 */
package com.example.lonleyai.data.api

data class OpenAiChatResponse(
    val choices: List<OpenAiChoice>? = null,
) {
    /**
     * Returns the first choice's message content, or "{}" when choices, message or content is
     * null.
     */
    fun text(): String = choices?.firstOrNull()?.message?.content ?: "{}"
}
