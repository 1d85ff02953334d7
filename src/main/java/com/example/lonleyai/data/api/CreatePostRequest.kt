/*
 * Post creation payload in which only caption is required, with no image, no hashtags and both
 * flags false by default.
 */
package com.example.lonleyai.data.api

data class CreatePostRequest(
    val caption: String,
    val imageUrl: String? = null,
    val hashtags: List<String> = emptyList(),
    val spicy: Boolean = false,
    val chaos: Boolean = false
)
