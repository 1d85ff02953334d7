/*
 * One text part of a reply; text stays null when the part carries none.
 */
package com.example.lonleyai.data.api

data class TextPart(
    val text: String? = null,
)
