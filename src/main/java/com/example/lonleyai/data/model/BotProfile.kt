/*
 * Holds one bot account's profile; followingCount defaults to a new random value from 50 to 1000
 * for each instance, and the card used for chat falls back to a persona preset.
 */
package com.example.lonleyai.data.model

data class BotProfile(
    val id: String,
    val username: String,
    val displayName: String,
    val avatarUrl: String = "",
    val personaType: PersonaType,
    val bio: String,
    val followerCount: Int = 0,
    val followingCount: Int = (50..1000).random(),
    val isFollowingBack: Boolean = false,
    val gender: String = "female",
    val nationality: String = "tr",
    val theme: String = "aesthetic",
    val card: SillyCharacterCard? = null,
    val isVerified: Boolean = false,
    val tags: List<String> = emptyList()
) {
    fun getEffectiveCard(userName: String = "User"): SillyCharacterCard {
        // A stored card wins; otherwise a preset is built from personaType and displayName, then
        // macros are filled with both names.
        val base = card ?: SillyCardPresets.getPresetForPersona(personaType, displayName)
        return base.formatWithMacros(displayName, userName)
    }
}
