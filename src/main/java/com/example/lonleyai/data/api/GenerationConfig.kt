/*
 * Holds generation settings that default to a JSON response, temperature 1.0 and 2048 tokens.
 */
package com.example.lonleyai.data.api

data class GenerationConfig(
    val responseMimeType: String = "application/json",
    val temperature: Float = 1.0f,
    val maxOutputTokens: Int = 2048,
)
