/*
 * Holds one comment, optionally a reply via replyToId; likeCount defaults to a new random value
 * from 2 to 85 for each instance.
 */
package com.example.lonleyai.data.model

data class Comment(
    val id: String,
    val author: BotProfile?, // null means user comment
    val text: String,
    val replyToId: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val delayMs: Long = 0L,
    val likeCount: Int = (2..85).random(),
    val userUsername: String? = null,
    val userAvatarEmoji: String? = null,
    val userAvatarUrl: String? = null
) {
    fun isUserComment() = author == null
}
