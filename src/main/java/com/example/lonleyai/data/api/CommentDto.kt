/*
 * Carries one comment on a post, with nullable user and bot author references and an optional
 * reply target.
 */
package com.example.lonleyai.data.api

data class CommentDto(
    val id: String,
    val postId: String,
    val authorUserId: String?,
    val authorBotId: String?,
    val text: String?,
    val emojiOnly: Boolean,
    val replyToCommentId: String?,
    val createdAt: String,
    val authorUser: PublicUserDto? = null,
    val authorBot: BotAccountDto? = null
)
