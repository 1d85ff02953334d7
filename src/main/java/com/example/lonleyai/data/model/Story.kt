/*
 * Immutable record of a bot's story with creation and expiry timestamps.
 */
package com.example.lonleyai.data.model

data class Story(
    val id: String,
    val bot: BotProfile,
    val text: String,
    val imageUrl: String? = null,
    val createdAt: Long,
    val expiresAt: Long
)
