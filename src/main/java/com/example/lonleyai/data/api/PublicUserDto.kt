/*
 * A user's public identity, holding only an id and a username.
 */
package com.example.lonleyai.data.api

data class PublicUserDto(
    val id: String,
    val username: String,
)
