/*
 * Bundles the parsed comments with lists of lurker-like and DM-trigger strings. Each list is empty
 * when absent.
 */
package com.example.lonleyai.data.engine

import com.google.gson.annotations.SerializedName

data class CommentGenerationResult(
    val comments: List<CommentDto> = emptyList(),
    @SerializedName("lurker_likes") val lurkerLikes: List<String> = emptyList(),
    @SerializedName("dm_triggers") val dmTriggers: List<String> = emptyList()
)
