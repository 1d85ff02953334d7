/*
 * Username and password payload with an optional language and a genre tag list that defaults to
 * empty.
 */
package com.example.lonleyai.data.api

data class CredentialsRequest(
    val username: String,
    val password: String,
    val language: String? = null,
    val genreTags: List<String> = emptyList()
)
