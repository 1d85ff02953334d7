package com.example.lonleyai.data.api

/**
 * Every field is sent; avatarUrl and bannerUrl may be "".
 */
data class UpdateProfileRequest(
    val displayName: String,
    val bio: String,
    val pronouns: String,
    val avatarUrl: String,
    val bannerUrl: String,
)
