package com.example.lonleyai.data.api

/**
 * createdAt and expiresAt are ISO-8601 strings. bot is embedded when the server has it.
 */
data class StoryDto(
    val id: String,
    val botId: String,
    val bot: BotAccountDto? = null,
    val text: String,
    val imageUrl: String? = null,
    val createdAt: String,
    val expiresAt: String,
)
