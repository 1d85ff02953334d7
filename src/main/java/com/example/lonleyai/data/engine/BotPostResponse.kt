/*
 * Holds one bot post parsed from JSON, with snake_case keys mapped and defaults for absent fields.
 */
package com.example.lonleyai.data.engine

import com.google.gson.annotations.SerializedName

data class BotPostResponse(
    val caption: String = "",
    val hashtags: List<String> = emptyList(),
    @SerializedName("image_query") val imageQuery: String = "aesthetic photography",
    @SerializedName("like_count") val likeCount: Int = 0
)
