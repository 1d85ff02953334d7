/*
 * Carries one post from the API; authorship comes from nullable user and bot ids, plus optional
 * nested author objects.
 */
package com.example.lonleyai.data.api

data class PostDto(
    val id: String,
    val authorUserId: String?,
    val authorBotId: String?,
    val caption: String,
    val imageUrl: String?,
    val hashtags: List<String>,
    val createdAt: String,
    val authorUser: PublicUserDto? = null,
    val authorBot: BotAccountDto? = null,
    val spicy: Boolean = false,
    val chaos: Boolean = false,
    val likeCount: Int = 0,
    val likedByMe: Boolean = false,
)
