/*
 * Wraps the JSON list of bot profiles, which is empty when the key is absent.
 */
package com.example.lonleyai.data.engine

data class BotProfilesResponse(
    val bots: List<BotProfileDto> = emptyList()
)
