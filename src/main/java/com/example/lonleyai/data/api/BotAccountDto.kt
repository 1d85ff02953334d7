package com.example.lonleyai.data.api

/**
 * Bot account with its character card, where verification, tags, source, bio and followers default
 * when omitted.
 */
data class BotAccountDto(
    val id: String,
    val username: String,
    val displayName: String,
    val avatarUrl: String?,
    val personaType: String,
    val characterCard: CharacterCardDto,
    val isActive: Boolean,
    val isVerified: Boolean = false,
    val createdAt: String,
    val tags: List<String> = emptyList(),
    val sourceTitle: String? = null,
    val bio: String? = null,
    val followerCount: Int = 0
)
