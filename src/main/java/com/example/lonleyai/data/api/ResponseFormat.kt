/*
 * Sets the response_format type; the default asks for a JSON object.
 */
package com.example.lonleyai.data.api

data class ResponseFormat(
    val type: String = "json_object",
)
