/*
 * Holds one message in a conversation; fromBot tells bot replies from user messages.
 */
package com.example.lonleyai.data.api

data class DmMessageDto(
    val id: String,
    val conversationId: String,
    val fromBot: Boolean,
    val text: String,
    val createdAt: String,
)
