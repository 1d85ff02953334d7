/*
 * Holds four optional text fields describing a character card, each defaulting to null.
 */
package com.example.lonleyai.data.api

data class CharacterCardDto(
    val description: String? = null,
    val personality: String? = null,
    val scenario: String? = null,
    val systemPrompt: String? = null
)
