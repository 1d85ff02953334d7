/*
 * Holds one comment parsed from JSON, with a nullable reply target. Without like_count, each
 * construction draws a fresh random value in 5..140 inclusive.
 */
package com.example.lonleyai.data.engine

import com.google.gson.annotations.SerializedName

data class CommentDto(
    val id: String = "",
    @SerializedName("bot_id") val botId: String = "",
    val text: String = "",
    @SerializedName("reply_to_id") val replyToId: String? = null,
    @SerializedName("delay_ms") val delayMs: Long = 500,
    @SerializedName("delay_seconds") val delaySeconds: Long = 2,
    @SerializedName("did_like") val didLike: Boolean = false,
    @SerializedName("like_count") val likeCount: Int = (5..140).random()
)
