package com.example.lonleyai.data.api

/**
 * Holds an optional response content, null by default.
 */
data class Candidate(
    val content: ResponseContent? = null
)
