/*
 * Holds an optional list of text parts that make up content.
 */
package com.example.lonleyai.data.api

data class ResponseContent(
    val parts: List<TextPart>? = null,
)
