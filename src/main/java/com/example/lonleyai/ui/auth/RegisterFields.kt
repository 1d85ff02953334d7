/*
 * Carries every registration form value, with avatar and banner images as optional raw bytes
 * paired with their MIME types.
 */
package com.example.lonleyai.ui.auth

class RegisterFields(
    val username: String,
    val displayName: String,
    val bio: String,
    val pronouns: String,
    val password: String,
    val language: String,
    val genreTags: List<String>,
    val avatarBytes: ByteArray?,
    val avatarMime: String?,
    val bannerBytes: ByteArray?,
    val bannerMime: String?
)
