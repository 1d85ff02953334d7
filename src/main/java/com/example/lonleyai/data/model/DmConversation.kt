/*
 * Holds one direct-message thread with a bot, its messages and whether the bot is shown typing.
 */
package com.example.lonleyai.data.model

data class DmConversation(
    val id: String,
    val bot: BotProfile,
    val messages: List<DmMessage> = emptyList(),
    val lastMessageTime: Long = System.currentTimeMillis(),
    val isBotTyping: Boolean = false
)
