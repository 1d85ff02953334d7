/*
 * One chat message, as a role and its text content.
 */
package com.example.lonleyai.data.api

data class OpenAiMessage(
    val role: String,
    val content: String,
)
