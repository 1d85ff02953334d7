/*
 * Holds a generateContent reply; text() returns the first part's text, or "{}" when missing.
 */
package com.example.lonleyai.data.api

data class GeminiResponse(
    val candidates: List<Candidate>? = null,
) {
    fun text(): String = candidates?.firstOrNull()?.content?.parts?.firstOrNull()?.text ?: "{}"
}
