package com.example.lonleyai.engine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lonleyai.data.ServerRepository
import com.example.lonleyai.data.model.AppNotification
import com.example.lonleyai.data.model.Post
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.UUID

class ChaosViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    private lateinit var _state: MutableStateFlow<AppState>
    private lateinit var state: StateFlow<AppState>
    private lateinit var server: ServerRepository

    private var chaosJob: Job? = null

    // ── User posts ───────────────────────────────────────────────────────────

    fun submitUserPost(caption: String, imageBytes: ByteArray?, imageMimeType: String?) {
        viewModelScope.launch {
            val currentProfile = _state.value.activeProfileId
            // Captured before the upload suspends, so spicy mode and the username come from the
            // moment of submission.
            val snap = _state.value

            // Upload image to server if provided
            var imageUrl: String? = null
            if (currentProfile != null && imageBytes != null && imageMimeType != null) {
                _state.update { it.copy(isCreatingPost = true) }
                imageUrl = server.uploadImage(currentProfile, imageBytes, imageMimeType)
                _state.update { it.copy(isCreatingPost = false) }
                if (imageUrl == null && surfaceRateLimit()) return@launch
                // null = upload failed for non-rate-limit reason; proceed with text-only post
            }

            // Always persist to server if logged in
            val serverPost = if (currentProfile != null) {
                server.createPost(currentProfile, caption, imageUrl, snap.spicyModeEnabled)
            } else null
            if (serverPost == null && currentProfile != null) {
                if (surfaceRateLimit()) return@launch
                // other error: proceed as local-only post so the user sees their post
            }
            // The fallback gets a random id that the server does not know, so it is never polled.
            val post = serverPost?.toLocalPost()
                ?: Post(
                    id = UUID.randomUUID().toString(),
                    author = null,
                    authorName = snap.activeProfile?.username,
                    imageUrl = imageUrl,
                    caption = caption,
                    hashtags = emptyList(),
                    likeCount = 0,
                    comments = emptyList(),
                    timestamp = System.currentTimeMillis(),
                )
            _state.update { it.copy(feed = listOf(post) + it.feed) }

            // Start polling server for comments/reactions on this real post
            if (serverPost != null) {
                pollForReactions(post.id)
            }
        }
    }

    // ── Server-based reaction polling ────────────────────────────────────────

    private fun pollForReactions(postId: String) {
        // Only one post is polled at a time. A newer post cancels the previous poll, and the new
        // job resets the polling flags straight away.
        chaosJob?.cancel()
        chaosJob = viewModelScope.launch {
            _state.update { it.copy(isChaosPolling = true, chaosTargetPostId = postId) }
            // Scoped to this job, so each server comment is appended and notified only once, even
            // though every poll returns the full list.
            val seenIds = mutableSetOf<String>()
            // Poll for ~30 seconds then stop
            val deadline = System.currentTimeMillis() + 30_000L
            // The deadline is checked only here, so the last pass can run past 30 s, including the
            // per-comment delays.
            while (System.currentTimeMillis() < deadline) {
                delay(2_500)
                // A failed fetch counts as no new comments for this pass instead of ending the
                // poll.
                val serverComments = runCatching { server.getComments(postId) }.getOrDefault(emptyList())
                serverComments
                    .filter { it.id !in seenIds }
                    .forEach { dto ->
                        seenIds += dto.id
                        val comment = dto.toLocalComment()
                        _state.update { s ->
                            val notif = comment.author?.let {
                                AppNotification.CommentNotif(
                                    id = UUID.randomUUID().toString(),
                                    from = it,
                                    timestamp = comment.timestamp,
                                    commentText = comment.text,
                                    postId = postId,
                                )
                            }
                            s.copy(
                                feed = s.feed.map { p ->
                                    if (p.id == postId) p.copy(comments = p.comments + comment) else p
                                },
                                notifications = notif?.let { listOf(it) + s.notifications } ?: s.notifications,
                                toastNotification = notif ?: s.toastNotification,
                            )
                        }
                        // Spaces out new comments so they arrive one by one instead of all at
                        // once.
                        delay((300..900).random().toLong())
                    }
            }
            // Not reached when the job is cancelled.
            refreshDmConversations()
            _state.update { it.copy(isChaosPolling = false, chaosTargetPostId = null) }
        }
    }
}
