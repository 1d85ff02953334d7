package com.example.lonleyai.data.api

/**
 * now is the server's UTC time as an ISO-8601 instant.
 */
data class ServerTimeResponse(
    val now: String,
)
