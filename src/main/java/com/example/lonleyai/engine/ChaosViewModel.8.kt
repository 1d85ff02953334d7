package com.example.lonleyai.engine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.data.ServerRepository
import com.example.lonleyai.data.model.AppNotification
import com.example.lonleyai.data.model.UserProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// ─── Single ViewModel ────────────────────────────────────────────────────────

/**
 * The brain of CHAOS.
 *
 * Responsibilities:
 *  1. Multi-profile management via [ProfileRepository].
 *  2. User actions (like follow) are optimistic: immediately applied
 *     locally, then synced with the server asynchronously.
 *  3. [searchCharacters] → server-side find-or-create via [ServerRepository].
 */
class ChaosViewModel(
    app              : Application,
    private val repo  : ProfileRepository  = ProfileRepository(app),
    private val server: ServerRepository = ServerRepository()
) : AndroidViewModel(app) {

    // ── State ─────────────────────────────────────────────────────────────────
    private val _state = MutableStateFlow(
        AppState(
            profiles        = repo.getAllProfiles(),
            activeProfileId = repo.getActiveProfileId()
        )
    )
    val state: StateFlow<AppState> = _state

    // ── Interactions (local optimistic + server sync) ─────────────────────────

    /**
     * Toggles the follow relationship between the active profile and [botId].
     *
     * Shows the new follow state immediately, then syncs the toggle with the
     * server. On error reverts to the previous state and surfaces the
     * rate-limit notice.
     */
    fun followBack(botId: String) {
        // Computed from the state before the optimistic change, so it is the intended new value. A
        // bot missing from the list counts as not followed, so the toggle becomes a follow.
        val isNowFollowing = _state.value.bots
            .find { it.id == botId }
            ?.isFollowingBack?.not() ?: true  // default: follow

        // The bot entry and every Follow notification for that bot are updated together so both
        // show the same follow state.
        _state.update { s ->
            s.copy(
                bots = s.bots.map { b ->
                    if (b.id == botId) b.copy(isFollowingBack = isNowFollowing) else b
                },
                notifications = s.notifications.map { n ->
                    if (n is AppNotification.Follow && n.bot.id == botId)
                        n.copy(followingBack = isNowFollowing) else n
                }
            )
        }

        viewModelScope.launch {
            // The active id is read when the coroutine runs. With no active profile the server
            // call is skipped and the local toggle stays as set.
            val activeId = _state.value.activeProfileId ?: return@launch
            val response = server.toggleFollow(activeId, botId)
            // A null response is treated as failure. On success the server's values replace the
            // optimistic ones, including the follower count.
            if (response != null) {
                // Sync follow state and follower count from the server response.
                _state.update { s ->
                    s.copy(bots = s.bots.map { b ->
                        if (b.id == botId) b.copy(
                            isFollowingBack = response.following,
                            followerCount   = response.followerCount
                        ) else b
                    })
                }
                // Stories are refreshed only after a confirmed toggle.
                refreshStories()
            } else {
                // Revert optimistic update
                _state.update { s ->
                    s.copy(bots = s.bots.map { b ->
                        if (b.id == botId) b.copy(isFollowingBack = !isNowFollowing) else b
                    })
                }
                surfaceRateLimit()
            }
        }
    }

    // ── Search ────────────────────────────────────────────────────────────────

    /**
     * Searches for a character by name on the server, which finds or creates
     * matching bots. Every result is added to the state via [ensureBotInState].
     * An empty result surfaces the rate-limit notice.
     */
    fun searchCharacters(query: String) {
        // A blank query returns at once and never sets the searching flag.
        if (query.isBlank()) return
        viewModelScope.launch {
            val activeId = _state.value.activeProfileId ?: return@launch
            // The flag is set only after the active-profile check, so an early return leaves it
            // untouched.
            _state.update { it.copy(searching = true) }

            // The searching flag stays true for as long as this call is suspended.
            val results = server.searchOrCreateBot(activeId, query)

            // All results feed into the shared bot list
            results.forEach { dto -> ensureBotInState(dto) }

            _state.update { it.copy(searching = false) }

            // The searching flag is cleared before the notice is shown.
            if (results.isEmpty()) surfaceRateLimit()
        }
    }

    // ── Profile auth / creation ───────────────────────────────────────────────

    /**
     * Creates a new profile, persists it, makes it active and syncs it to the server.
     *
     * @param language    Language for this account (default English).
     * @param genreTags   Content genre keys to include for this account.
     * @param avatarBytes Image bytes to upload as avatar, or null.
     * @param avatarMime  MIME type of [avatarBytes].
     * @param bannerBytes Image bytes to upload as banner, or null.
     * @param bannerMime  MIME type of [bannerBytes].
     */
    fun createProfile(
        username    : String,
        displayName : String,
        bio         : String,
        pronouns    : String,
        password    : String,
        language    : String       = "English",
        genreTags   : List<String> = emptyList(),
        avatarBytes : ByteArray?   = null,
        avatarMime  : String?      = null,
        bannerBytes : ByteArray?   = null,
        bannerMime  : String?      = null
    ) {
        // A blank display name falls back to the username. Bio and pronouns are trimmed; the
        // username is kept as given.
        val profile = UserProfile(
            id           = repo.newProfileId(),
            username     = username,
            displayName  = displayName.ifBlank { username },
            bio          = bio.trim(),
            pronouns     = pronouns.trim(),
            // Only a hash of the password is stored; a blank password stores
            // an empty hash.
            passwordHash = if (password.isNotBlank()) repo.hashPassword(password) else "",
            language     = language,
            genreTags    = genreTags
        )
        // The profile is persisted and marked active before the in-memory state changes, so
        // storage and state agree on the active id.
        repo.saveProfile(profile)
        repo.setActiveProfile(profile.id)

        // Content of the previously active profile is cleared so none of it shows under the new
        // one.
        _state.update { s ->
            s.copy(
                profiles        = s.profiles + profile,
                activeProfileId = profile.id,
                bots            = emptyList(),
                posts           = emptyList(),
                conversations   = emptyMap(),
                stories         = emptyList(),
                notifications   = emptyList(),
                unreadCounts    = emptyMap()
            )
        }

        // ── Deep profile sync to server ───────────────────────────────────────
        //
        // We do this AFTER the local state update so the user sees the profile
        // immediately.
        viewModelScope.launch {
            server.ensureAuthenticated(
                profileId    = profile.id,
                username     = username,
                serverSecret = profile.serverSecret,
                language     = language,
                genreTags    = genreTags
            )
            surfaceRateLimit()

            // Upload images. We update the local profile with the returned server
            // URLs after a successful upload so the URL is available immediately.
            var updatedProfile = profile
            // Each upload runs only when both bytes and MIME type are given. A null URL leaves
            // that field unset without stopping the other upload.
            if (avatarBytes != null && avatarMime != null) {
                val url = server.uploadImage(profile.id, avatarBytes, avatarMime)
                if (url != null) updatedProfile = updatedProfile.copy(avatarUrl = url)
            }
            if (bannerBytes != null && bannerMime != null) {
                val url = server.uploadImage(profile.id, bannerBytes, bannerMime)
                if (url != null) updatedProfile = updatedProfile.copy(bannerUrl = url)
            }
            // With data-class equality this is true only when at least one upload returned a URL,
            // so nothing is saved twice otherwise.
            if (updatedProfile != profile) {
                repo.saveProfile(updatedProfile)
                _state.update { s ->
                    s.copy(profiles = s.profiles.map { p ->
                        if (p.id == updatedProfile.id) updatedProfile else p
                    })
                }
            }

            // Push profile metadata to the server
            pushProfileToServer(updatedProfile)
            // The feed is refreshed only after the profile, including any uploaded image URLs, has
            // been pushed.
            refreshFeed()
        }
    }

}
