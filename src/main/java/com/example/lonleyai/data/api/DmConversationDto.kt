/*
 * Links one userId to one botId under a conversation id, keeping createdAt as a string.
 */
package com.example.lonleyai.data.api

data class DmConversationDto(
    val id: String,
    val userId: String,
    val botId: String,
    val createdAt: String
)
