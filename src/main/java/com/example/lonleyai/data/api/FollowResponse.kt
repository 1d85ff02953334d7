/*
 * Holds the follow state and follower count that the server reports after a toggle.
 */
package com.example.lonleyai.data.api

data class FollowResponse(
    val following: Boolean,
    val followerCount: Int,
)
