/*
 * Bot search reply: Gson maps its bots array into BotAccountDto items.
 */
package com.example.lonleyai.data.api

data class SearchBotsResponse(
    val bots: List<BotAccountDto>,
)
