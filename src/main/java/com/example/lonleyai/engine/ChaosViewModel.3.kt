package com.example.lonleyai.engine

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lonleyai.data.ServerRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChaosViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "ChaosViewModel"
    private val server = ServerRepository()

    private val _state = MutableStateFlow(AppState())
    val state: StateFlow<AppState> = _state

    /**
     * Pulls the latest bots, follows and feed from the server and merges them into state.
     */
    fun refreshFeed() {
        viewModelScope.launch {
            _state.update { it.copy(isFeedLoading = true) }
            try {
                val activeUserId = _state.value.activeProfileId
                val activeProfile = _state.value.activeProfile

                // Fetch the bots from the server. If it has fewer than 6, ask it
                // to top up to 6 and re-fetch; otherwise just use what it returned.
                var serverBots = server.listBots()
                // The top-up runs only with an active user and profile. Without them, a short list
                // is mirrored as-is.
                if (serverBots.size < 6 && activeUserId != null && activeProfile != null) {
                    val ok = server.ensureAuthenticated(
                        identifier = activeUserId.toString(),
                        username = activeProfile.username,
                        serverSecret = activeProfile.serverSecret,
                        language = activeProfile.language,
                        genreTags = activeProfile.genreTags,
                    )
                    surfaceRateLimit()
                    if (ok) {
                        // Tops up to exactly 6. For example, 2 listed bots means 4 spawn calls.
                        repeat(6 - serverBots.size) { server.spawnBot(activeUserId.toString()) }
                        // wait before re-listing the bots
                        delay(4_000L)
                        serverBots = server.listBots()
                    }
                }

                // Mirror the server's bot list into state
                for (dto in serverBots) ensureBotInState(dto)

                // Set each bot's isFollowing flag from the server's follow set.
                if (activeUserId != null) {
                    // Bots absent from the follow set get false, so stale local follow flags are
                    // cleared.
                    val serverFollowIds = server.getFollows(activeUserId.toString()).toSet()
                    _state.update { state ->
                        state.copy(bots = state.bots.map { it.copy(isFollowing = serverFollowIds.contains(it.id)) })
                    }
                }

                val dtos = server.getFeed(activeUserId?.toString())
                surfaceRateLimit()
                // Keeps only the 20 newest posts and replaces the previous list.
                val posts = dtos.map { it.toLocalPost() }.sortedByDescending { it.timestamp }.take(20)
                // The loading flag is cleared before stories and DMs are pulled.
                _state.update { it.copy(localPosts = posts, isFeedLoading = false) }
                // Pull the stories.
                refreshStories()
                // Pull the DM conversations.
                refreshDmConversations()
            } catch (e: CancellationException) {
                // Rethrow cancellation so the generic catch below doesn't swallow it when
                // viewModelScope is cancelled.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "refreshFeed failed", e)
                // Steps that already ran, such as mirrored bots, stay in state after a failure.
                _state.update { it.copy(isFeedLoading = false) }
            }
        }
    }

}
