/*
 * Holds the human user's names, bio and counters, with defaults that describe a placeholder user.
 */
package com.example.lonleyai.engine

data class HumanUser(
    val username: String = "demo_user",
    val displayName: String = "demo_user",
    val bio: String = "",
    val followerCount: Int = 327,
    val followingCount: Int = 0,
    val postCount: Int = 1,
    val coinBalance: Int = 0
)
