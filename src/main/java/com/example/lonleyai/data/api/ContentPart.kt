/*
 * Groups a list of TextPart entries under a role that defaults to "user".
 */
package com.example.lonleyai.data.api

data class ContentPart(
    val role: String = "user",
    val parts: List<TextPart>
)
