package com.example.lonleyai.data.api

/**
 * Request body for adding a comment, replyToCommentId defaults to null.
 */
data class AddCommentRequest(
    val text: String,
    val replyToCommentId: String? = null
)
