/*
 * Immutable direct-message entry whose timestamp defaults to creation time in epoch milliseconds.
 */
package com.example.lonleyai.data.model

data class DmMessage(
    val id: String,
    val fromBot: Boolean,
    val text: String,
    val timestamp: Long = System.currentTimeMillis()
)
