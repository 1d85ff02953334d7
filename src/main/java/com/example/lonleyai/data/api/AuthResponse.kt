/*
 * Authentication reply body; Gson maps its token field into this class.
 */
package com.example.lonleyai.data.api

data class AuthResponse(
    val token: String,
)
