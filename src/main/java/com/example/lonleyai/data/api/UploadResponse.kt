/*
 * Upload reply: url of the stored file, or null when the server sends none.
 */
package com.example.lonleyai.data.api

data class UploadResponse(
    val url: String?,
)
