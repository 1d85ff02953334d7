/*
 * Holds a character card read by Gson, with @SerializedName mapping snake_case JSON keys onto
 * camelCase fields. formatWithMacros returns a macro-substituted copy and never changes the
 * receiver.
 */
package com.example.lonleyai.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a card built without a value keeps an empty string, 0.5
 * talkativeness or 0.7 temperature.
 */
data class SillyCharacterCard(
    val name: String = "",
    val description: String = "",
    val personality: String = "",
    val scenario: String = "",

    @SerializedName("first_mes")
    val firstMes: String = "",

    @SerializedName("mes_example")
    val mesExample: String = "",

    @SerializedName("creator_notes")
    val creatorNotes: String = "",

    @SerializedName("system_prompt")
    val systemPrompt: String = "",

    @SerializedName("post_history_instructions")
    val postHistoryInstructions: String = "",

    val talkativeness: Float = 0.5f,
    val temperature: Float = 0.7f,
    val tags: List<String> = emptyList()
) {
    /**
     * Substitutes character macros: {{char}}, {{user}}, {{scenario}}.
     */
    fun formatWithMacros(charName: String, userName: String, scenarioText: String = scenario): SillyCharacterCard {
        // Local extension capturing the three arguments; replacements run in order, so a charName
        // containing {{user}} is itself replaced by userName in the next step.
        fun String.replaceMacros(): String {
            // Matching ignores case, so {{Char}} and {{CHAR}} are replaced too.
            return this
                .replace("{{char}}", charName, ignoreCase = true)
                .replace("{{user}}", userName, ignoreCase = true)
                .replace("{{scenario}}", scenarioText, ignoreCase = true)
        }

        // name, creatorNotes, talkativeness, temperature and tags are copied unchanged.
        return copy(
            description = description.replaceMacros(),
            personality = personality.replaceMacros(),
            scenario = scenario.replaceMacros(),
            firstMes = firstMes.replaceMacros(),
            mesExample = mesExample.replaceMacros(),
            systemPrompt = systemPrompt.replaceMacros(),
            postHistoryInstructions = postHistoryInstructions.replaceMacros()
        )
    }
}
