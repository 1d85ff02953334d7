/*
 * Request body for sending one direct message: just its text.
 */
package com.example.lonleyai.data.api

data class SendDmMessageRequest(
    val text: String,
)
