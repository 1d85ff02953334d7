package com.example.lonleyai.engine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.data.ServerRepository
import com.example.lonleyai.data.model.UserProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChaosViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = ProfileRepository(app)
    private val server = ServerRepository()
    private val _state = MutableStateFlow(AppState())
    val state: StateFlow<AppState> = _state.asStateFlow()

    // DM partner id -> conversation id, reset when the active profile changes
    private val dmConversationIds = mutableMapOf<String, String>()

    suspend fun uploadProfileImage(bytes: ByteArray, mimeType: String): String? {
        // With no active profile this returns null without surfacing a rate limit.
        val id = _state.value.activeProfileId ?: return null
        val url = server.uploadImage(id, bytes, mimeType)
        if (url == null) surfaceRateLimit()
        return url
    }

    // Pushes the local profile edit to the server; a failed push surfaces as a rate limit.
    private fun pushProfileToServer(p: UserProfile) {
        viewModelScope.launch {
            val ok = server.updateProfileOnServer(
                p.id, p.displayName, p.bio, p.pronouns, p.avatarUrl, p.bannerUrl,
            )
            if (!ok) surfaceRateLimit()
        }
    }

    fun switchToProfile(profile: UserProfile) {
        repo.setActiveProfile(profile.id)
        // Conversation ids belong to the previous profile's DMs and must not be reused under the
        // new one.
        dmConversationIds.clear()
        // Per-profile data is cleared before the refresh so the old profile's feed, chats and
        // notifications never show under the new one.
        _state.update {
            it.copy(
                activeProfileId = profile.id,
                feed = emptyList(),
                friends = emptyList(),
                chatMessages = emptyMap(),
                chatTyping = emptyList(),
                notifications = emptyList(),
                aiChatCards = emptyMap(),
            )
        }
        refreshFeed()
    }

    fun updateProfile(
        displayName: String, bio: String, pronouns: String, avatarUrl: String, bannerUrl: String,
    ) {
        val cur = _state.value.activeProfile ?: return
        val updated = cur.copy(
            displayName = displayName.ifBlank { cur.username },
            bio = bio.trim(),
            avatarUrl = avatarUrl,
            bannerUrl = bannerUrl,
            pronouns = pronouns.trim(),
        )
        // The local save and state update stand even if the server push later fails; failure only
        // surfaces a rate limit.
        repo.saveProfile(updated)
        _state.update { s ->
            s.copy(profiles = s.profiles.map { if (it.id == updated.id) updated else it })
        }
        pushProfileToServer(updated)
    }

    // Best-effort push of the language choice (see updateProfile/pushProfileToServer).
    fun setLanguage(language: String) {
        val cur = _state.value.activeProfile ?: return
        val updated = cur.copy(language = language)
        repo.saveProfile(updated)
        _state.update { s -> s.copy(profiles = s.profiles.map { if (it.id == updated.id) updated else it }) }
        viewModelScope.launch {
            val ok = server.updateLanguage(updated.id, language)
            if (!ok) surfaceRateLimit()
        }
    }

    /** Deletes a profile and returns how many remain. */
    fun deleteProfile(id: String): Int {
        repo.deleteProfile(id)
        val remaining = repo.getAllProfiles()
        // When no active id is left after the delete, the first remaining profile becomes active;
        // with none left, the active id stays null.
        if (repo.getActiveProfileId() == null) {
            remaining.firstOrNull()?.let { repo.setActiveProfile(it.id) }
        }
        _state.update { it.copy(profiles = remaining, activeProfileId = repo.getActiveProfileId()) }
        // With no profiles left there is nothing to load a feed for.
        if (remaining.isNotEmpty()) refreshFeed()
        return remaining.size
    }

    fun verifyProfilePassword(profile: UserProfile, raw: String): Boolean =
        repo.verifyPassword(profile, raw)

    companion object
}
