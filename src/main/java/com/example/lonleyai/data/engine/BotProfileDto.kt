/*
 * Carries one bot profile parsed from JSON and turns it into the domain BotProfile. Blank or
 * unknown fields are repaired along the way, and a preset card is picked by persona and name.
 */
package com.example.lonleyai.data.engine

import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.PersonaType
import com.example.lonleyai.data.model.SillyCardPresets
import com.google.gson.annotations.SerializedName

data class BotProfileDto(
    val id: String = "",
    val username: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("persona_type") val personaType: String = "WEIRD_BOT",
    val bio: String = "",
    @SerializedName("avatar_query") val avatarQuery: String = "portrait photography",
    val gender: String = "female",
    val nationality: String = "tr",
    val theme: String = "aesthetic"
) {
    fun toDomain(): BotProfile {
        // valueOf is case-sensitive and throws on unknown names, so any unmatched string falls
        // back to WEIRD_BOT.
        val personaTypeParsed = runCatching { PersonaType.valueOf(personaType) }.getOrDefault(PersonaType.WEIRD_BOT)
        // The chosen name is used both for display and for picking the preset card.
        val parsedName = if (displayName.isBlank()) username else displayName
        val presetCard = SillyCardPresets.getPresetForPersona(personaTypeParsed, parsedName)
        // A blank id becomes "bot_" plus the username hash, which may be negative. The same
        // usernames give the same ids.
        return BotProfile(
            id = if (id.isBlank()) "bot_${username.hashCode()}" else id,
            username = username,
            displayName = parsedName,
            personaType = personaTypeParsed,
            bio = bio,
            gender = gender,
            nationality = nationality,
            theme = theme,
            card = presetCard
        )
    }
}
