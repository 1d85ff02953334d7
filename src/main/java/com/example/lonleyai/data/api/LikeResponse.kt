/*
 * Holds the like state and like count that the server reports after a toggle.
 */
package com.example.lonleyai.data.api

data class LikeResponse(
    val liked: Boolean,
    val likeCount: Int,
)
