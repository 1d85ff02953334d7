package com.example.lonleyai.engine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lonleyai.data.AppSettings
import com.example.lonleyai.data.NetworkModule
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.data.ServerRepository
import com.example.lonleyai.data.api.BotAccountDto
import com.example.lonleyai.data.api.PostDto
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.PersonaType
import com.example.lonleyai.data.model.Post
import java.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hosted-server backed ChaosViewModel.
 */
class ChaosViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val DM_POLL_INTERVAL_MS = 2_000L
        private const val DM_POLL_TIMEOUT_MS = 20_000L
        private const val MAX_FEED_SIZE = 20
        private const val MIN_BOT_ROSTER = 6
        private const val POLL_INTERVAL_MS = 2_500L
        private const val POLL_TIMEOUT_MS = 30_000L
        private const val SPAWN_SETTLE_MS = 4_000L
    }

    private var chaosJob: Job? = null

    private val TAG = "ChaosViewModel"
    private val repo = ProfileRepository(application)
    private val server: ServerRepository = NetworkModule.serverRepository(application)
    private val unsplash = NetworkModule.unsplashRepo

    private val _state = MutableStateFlow(AppState())
    val state: StateFlow<AppState> = _state.asStateFlow()

    /** Map of botId → server-side conversationId so we can poll/correlate by id. */
    private val dmConversationIds = mutableMapOf<String, String>()
	    init {
	        // Applied before profile sync so the first state already carries the setting.
	        if (AppSettings.spicyByDefault) {
	            _state.update { it.copy(spicyMode = true) }
	        }
	        syncActiveProfile()
	        // Sync the server clock.
	        viewModelScope.launch { server.syncServerClock() }
	    }

	    fun syncActiveProfile() {
	        viewModelScope.launch {
	            val profiles = repo.getAllProfiles()
	            // With no stored active id, the first local profile is used; with no profiles at
	            // all this is null.
	            val activeId = repo.activeProfileId ?: profiles.firstOrNull()?.id
	            _state.update { it.copy(localProfiles = profiles, activeProfileId = activeId) }

	            val active = profiles.firstOrNull { it.id == activeId }
	            // Server authentication and profile push run only when the active id matches a
	            // local profile.
	            if (activeId != null && active != null) {
	                server.ensureAuthenticated(
	                    profileId = activeId,
	                    username = active.username,
	                    serverSecret = active.serverSecret,
	                    language = active.language,
	                    genreTags = active.genreTags,
	                )
	                // Surface any rate-limit that fired during auth.
	                surfaceRateLimit()
	                pushProfileToServer(active)
	            }

	            // The feed refreshes even when no profile could be resolved.
	            refreshFeed()
	        }
	    }

	    // ────── Feed ──────

    private fun parseIso(s: String): Long =
        runCatching { Instant.parse(s).toEpochMilli() }.getOrDefault(System.currentTimeMillis())

    /** Resolve a BotAccountDto to a local BotProfile, register it in state, and return it. */
    private suspend fun ensureBotInState(dto: BotAccountDto): BotProfile {
        // Already known? Merge fresh dto fields into the existing profile.
        val existing = _state.value.bots.firstOrNull { it.id == dto.id }
        // Merge rules: a blank bio, a zero follower count or an empty tag list from the server
        // keeps the stored value instead of wiping it.
        if (existing != null) {
            val mergedBio = dto.bio?.takeIf { it.isNotBlank() } ?: existing.bio
            val merged = existing.copy(
                bio = mergedBio,
                followerCount = if (dto.followerCount > 0) dto.followerCount else existing.followerCount,
                tags = dto.tags.ifEmpty { existing.tags },
            )
            // State is rewritten only when a field actually changed.
            if (merged != existing) _state.update { st ->
                st.copy(bots = st.bots.map { if (it.id == dto.id) merged else it })
            }
            return merged
        }
        // Avatar order: server URL, then a photo search by persona, then a fixed image. A failed
        // search falls through rather than throwing.
        val avatarResolved = dto.avatarUrl?.takeIf { it.isNotBlank() }
            ?: runCatching {
                unsplash.searchSinglePhoto("${dto.personaType.lowercase()} portrait aesthetic photography")
            }.getOrNull()
            ?: "https://images.unsplash.com/photo-1534528741775-53994a69daeb?w=500"
        // valueOf is case-sensitive, so any persona name not matching an enum constant exactly
        // becomes WEIRD_BOT.
        val persona = runCatching { PersonaType.valueOf(dto.personaType) }
            .getOrDefault(PersonaType.WEIRD_BOT)
        val bot = BotProfile(
            id = dto.id,
            name = dto.username,
            displayName = dto.displayName,
            avatarUrl = avatarResolved,
            personaType = persona,
            bio = dto.bio?.takeIf { it.isNotBlank() } ?: dto.characterCard.description.orEmpty(),
            followerCount = dto.followerCount,
            isVerified = dto.isVerified,
            tags = dto.tags,
        )
        _state.update { st ->
            // Avoid duplicate bots by id.
            val merged = (st.bots + bot).distinctBy { it.id }
            st.copy(bots = merged)
        }
        return bot
    }

    private suspend fun PostDto.toLocalPost(): Post {
        // Posts by users have no bot author, so bot stays null. Comments always start empty here.
        val bot = authorBot?.let { ensureBotInState(it) }
        return Post(
            id = id,
            authorBot = bot,
            authorUsername = authorUser?.username,
            imageUrl = imageUrl,
            caption = caption,
            hashtags = hashtags,
            likeCount = likeCount,
            isLikedByMe = likedByMe,
            comments = emptyList(),
            createdAt = parseIso(createdAt),
            isSpicy = spicy,
            isChaosMode = chaos,
        )
    }

}
