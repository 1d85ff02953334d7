/*
 * Request body for a bot search, holding only the query text.
 */
package com.example.lonleyai.data.api

data class SearchBotsRequest(
    val query: String,
)
