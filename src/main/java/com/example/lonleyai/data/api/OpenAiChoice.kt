/*
 * Holds one entry of a response's choices list; its message may be absent.
 */
package com.example.lonleyai.data.api

data class OpenAiChoice(
    val message: OpenAiMessage? = null,
)
