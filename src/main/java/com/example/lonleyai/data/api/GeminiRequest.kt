/*
 * Holds the request body for generateContent; omitting generationConfig uses GenerationConfig's
 * defaults.
 */
package com.example.lonleyai.data.api

data class GeminiRequest(
    val contents: List<ContentPart>,
    val generationConfig: GenerationConfig = GenerationConfig(),
)
