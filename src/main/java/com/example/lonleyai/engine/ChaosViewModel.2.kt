package com.example.lonleyai.engine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lonleyai.data.ServerRepository
import com.example.lonleyai.data.api.CommentDto
import com.example.lonleyai.data.api.DmMessageDto
import com.example.lonleyai.data.api.StoryDto
import com.example.lonleyai.data.model.Comment
import com.example.lonleyai.data.model.DmMessage
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.data.model.Story
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChaosViewModel(application: Application) : AndroidViewModel(application) {

    private val store = ChaosStore(application)

    private val server = ServerRepository(store)
    private val _state = MutableStateFlow(AppState())
    /** Observe this to reflect the app state. */
    val state: StateFlow<AppState> = _state.asStateFlow()

    // --- server payload → local domain ---

    private suspend fun StoryDto.toLocalStory(): Story? {
        // An embedded bot is registered in state first. Otherwise a bot already in state is
        // matched by botId. If neither is found, the story is dropped by returning null.
        val bot = bot?.let { ensureBotInState(it) }
            ?: _state.value.bots.firstOrNull { it.id == botId }
            ?: return null
        return Story(
            id = id,
            bot = bot,
            text = text,
            imageUrl = imageUrl,
            createdAt = parseIso(createdAt),
            expiresAt = parseIso(expiresAt),
        )
    }

    /**
     * The same post can appear in the feed and in any bot's list, so every copy is transformed to
     * keep them consistent.
     */
    private fun AppState.mapPost(
        postId: String,
        transform: (Post) -> Post,
    ): AppState = copy(
        feed = feed.map { if (it.id == postId) transform(it) else it },
        botPosts = botPosts.mapValues { (_, posts) ->
            posts.map { if (it.id == postId) transform(it) else it }
        },
    )

    /** Shows a pending rate-limit or ban message from the server and keeps the
     *  ban message for the banned dialog. Returns true if a message was shown
     *  (callers should suppress their generic error message). */
    private fun surfaceRateLimit(): Boolean {
        // The ban message is taken before the elvis chain so it is always consumed. If it were
        // taken inside the chain, it would stay pending whenever a rate-limit message is also
        // waiting.
        val banned = server.takeBannedMessage()
        // A rate-limit message wins over the ban text for the visible message. The ban text is
        // still kept for the dialog below.
        val msg = server.takeRateLimitMessage() ?: banned ?: return false
        _state.update {
            it.copy(
                message = msg,
                bannedMessage = banned ?: it.bannedMessage,
            )
        }
        return true
    }

    fun clearMessage() = _state.update { it.copy(message = null) }

    /** Dismiss the ban dialog. */
    fun clearBanned() = _state.update { it.copy(bannedMessage = null) }

    /** Submit a report against a post. */
    fun reportPost(postId: String, reason: String) {
        viewModelScope.launch {
            // With no active profile, no request is sent.
            val reporterId = _state.value.activeProfileId ?: run {
                _state.update { it.copy(message = "Sign in to report posts.") }
                return@launch
            }
            val ok = server.reportPost(reporterId, postId, reason)
            if (ok) {
                _state.update { it.copy(message = "Report sent. Thanks for keeping VerseRP safe.") }
            } else if (!surfaceRateLimit()) {
                _state.update { it.copy(message = "Could not send report. Try again.") }
            }
        }
    }

    private suspend fun CommentDto.toLocalComment(): Comment {
        val bot = authorBot?.let { ensureBotInState(it) }
        val activeProfile = _state.value.activeProfile
        return Comment(
            id = id,
            bot = bot,
            text = text.orEmpty(),
            replyToCommentId = replyToCommentId,
            createdAt = parseIso(createdAt),
            authorUsername = authorUser?.username,
            authorUserBadge = if (authorUser != null) "👤" else null,
            authorUserAvatarUrl = activeProfile?.takeIf {
                // The avatar is attached only when the author's username matches the active
                // profile. Other users' comments get no avatar.
                authorUser?.username == it.username
            }?.avatarUrl,
        )
    }

    private fun DmMessageDto.toLocalDmMessage(): DmMessage = DmMessage(
        id = id,
        fromBot = fromBot,
        text = text,
        createdAt = parseIso(createdAt),
    )

}
