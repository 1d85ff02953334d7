/*
 * Request body that carries the chosen language string and nothing else.
 */
package com.example.lonleyai.data.api

data class UpdateLanguageRequest(
    val language: String,
)
