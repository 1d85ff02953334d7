/*
 * Holds one direct-message conversation with its bot and any messages, defaulting to none.
 */
package com.example.lonleyai.data.api

data class DmConversationWithBotDto(
    val id: String,
    val userId: String,
    val botId: String,
    val createdAt: String,
    val bot: BotAccountDto,
    val messages: List<DmMessageDto> = emptyList(),
)
