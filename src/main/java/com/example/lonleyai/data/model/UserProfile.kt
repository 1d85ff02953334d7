package com.example.lonleyai.data.model

import java.util.UUID

/**
 * Represents a user profile.
 */
data class UserProfile(
    val id: String,
    val username: String,            // @handle
    val displayName: String,
    val bio: String,
    val avatarEmoji: String = "👤",
    val avatarUrl: String = "",      // custom avatar image (empty by default)
    val bannerUrl: String = "",      // custom banner image (empty by default)
    val pronouns: String = "",
    val passwordHash: String = "",   // blank = no password
    val language: String = "English",
    val followerCount: Int = 0,
    val followingCount: Int = 0,
    val postCount: Int = 0,
    val coinBalance: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    // Random UUID by default.
    val serverSecret: String = UUID.randomUUID().toString(),
    val genreTags: List<String> = emptyList()  // persisted preference-genre tags
) {
    /**
     * A hash of only whitespace also counts as no password, because isNotBlank is used; with the
     * empty default, a profile created without a hash reports false here.
     */
    val hasPassword: Boolean get() = passwordHash.isNotBlank()
}
