package com.example.lonleyai.engine

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lonleyai.data.AppSettings
import com.example.lonleyai.data.NetworkModule
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.data.ServerRepository
import com.example.lonleyai.data.api.BotAccountDto
import com.example.lonleyai.data.api.CommentDto
import com.example.lonleyai.data.api.DmMessageDto
import com.example.lonleyai.data.api.PostDto
import com.example.lonleyai.data.api.StoryDto
import com.example.lonleyai.data.model.AppNotification
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.Comment
import com.example.lonleyai.data.model.DmConversation
import com.example.lonleyai.data.model.DmMessage
import com.example.lonleyai.data.model.PersonaType
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.data.model.Story
import com.example.lonleyai.data.model.UserProfile
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// ─── Single ViewModel ────────────────────────────────────────────────────────

/**
 * Hosted-server backed ChaosViewModel.
 *
 * The brain of CHAOS.
 *
 * Responsibilities:
 *  1. Multi-profile management via [ProfileRepository].
 *  2. User actions (like follow) are optimistic: immediately applied
 *     locally, then synced with the server asynchronously.
 *  3. [searchCharacters] → server-side find-or-create via [ServerRepository].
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

    // ── State ─────────────────────────────────────────────────────────────────
    private val _state = MutableStateFlow(
        AppState(
            profiles        = repo.getAllProfiles(),
            activeProfileId = repo.getActiveProfileId()
        )
    )
    /** Observe this to reflect the app state. */
    val state: StateFlow<AppState> = _state.asStateFlow()

    /** Map of botId → server-side conversationId so we can poll/correlate by id. */
    private val dmConversationIds = mutableMapOf<String, String>()
	    init {
	        // Applied before profile sync so the first state already carries the setting.
	        if (AppSettings.spicyByDefault) {
	            _state.update { it.copy(spicyModeEnabled = true) }
	        }
	        syncActiveProfile()
	        // Sync the server clock.
	        viewModelScope.launch { server.syncServerClock() }
	    }

	    fun syncActiveProfile() {
	        viewModelScope.launch {
	            val profiles = repo.getAllProfiles()
	            // With no stored active id, the first local profile is used and stored; with no
	            // profiles at all this is null.
	            val activeId = repo.getActiveProfileId() ?: profiles.firstOrNull()?.id?.also { repo.setActiveProfile(it) }
	            _state.update { it.copy(profiles = profiles, activeProfileId = activeId) }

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
            username = dto.username,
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
            author = bot,
            authorUsername = authorUser?.username,
            imageUrl = imageUrl,
            caption = caption,
            hashtags = hashtags,
            likeCount = likeCount,
            likedByMe = likedByMe,
            comments = emptyList(),
            timestamp = parseIso(createdAt),
            spicy = spicy,
            chaos = chaos,
        )
    }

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
            author = bot,
            text = text.orEmpty(),
            replyToId = replyToCommentId,
            timestamp = parseIso(createdAt),
            userUsername = authorUser?.username,
            userAvatarEmoji = if (authorUser != null) "👤" else null,
            userAvatarUrl = activeProfile?.takeIf {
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
        timestamp = parseIso(createdAt),
    )

    /**
     * Pulls the latest bots, follows and feed from the server and merges them into state.
     */
    fun refreshFeed() {
        viewModelScope.launch {
            _state.update { it.copy(isLoadingFeed = true) }
            try {
                val activeUserId = _state.value.activeProfileId
                val activeProfile = _state.value.activeProfile

                // Fetch the bots from the server. If it has fewer than 6, ask it
                // to top up to 6 and re-fetch; otherwise just use what it returned.
                var serverBots = server.listBots()
                // The top-up runs only with an active user and profile. Without them, a short list
                // is mirrored as-is.
                if (serverBots.size < MIN_BOT_ROSTER && activeUserId != null && activeProfile != null) {
                    val ok = server.ensureAuthenticated(
                        profileId = activeUserId,
                        username = activeProfile.username,
                        serverSecret = activeProfile.serverSecret,
                        language = activeProfile.language,
                        genreTags = activeProfile.genreTags,
                    )
                    surfaceRateLimit()
                    if (ok) {
                        // Tops up to exactly 6. For example, 2 listed bots means 4 spawn calls.
                        repeat(MIN_BOT_ROSTER - serverBots.size) { server.spawnBot(activeUserId) }
                        // wait before re-listing the bots
                        delay(SPAWN_SETTLE_MS)
                        serverBots = server.listBots()
                    }
                }

                // Mirror the server's bot list into state
                for (dto in serverBots) ensureBotInState(dto)

                // Set each bot's isFollowingBack flag from the server's follow set.
                if (activeUserId != null) {
                    // Bots absent from the follow set get false, so stale local follow flags are
                    // cleared.
                    val serverFollowIds = server.getFollows(activeUserId).toSet()
                    _state.update { state ->
                        state.copy(bots = state.bots.map { it.copy(isFollowingBack = serverFollowIds.contains(it.id)) })
                    }
                }

                val dtos = server.getFeed(activeUserId)
                surfaceRateLimit()
                // Keeps only the 20 newest posts and replaces the previous list.
                val posts = dtos.map { it.toLocalPost() }.sortedByDescending { it.timestamp }.take(MAX_FEED_SIZE)
                // The loading flag is cleared before stories and DMs are pulled.
                _state.update { it.copy(feed = posts, isLoadingFeed = false) }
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
                _state.update { it.copy(isLoadingFeed = false) }
            }
        }
    }

    private suspend fun refreshStories() {
        val profileId = _state.value.activeProfileId ?: return
        // Stories that fail conversion are dropped rather than failing the refresh.
        val stories = server.getStories(profileId).mapNotNull { it.toLocalStory() }
        _state.update { it.copy(stories = stories) }
    }

    /** Fetches a bot's posts and caches them in the state, keyed by bot id. */
    fun loadBotPosts(botId: String) {
        viewModelScope.launch {
            val posts = server.getBotPosts(_state.value.activeProfileId, botId).map { it.toLocalPost() }
            // Only this bot's entry is replaced; other bots' cached posts stay.
            _state.update { s -> s.copy(botPosts = s.botPosts + (botId to posts)) }
        }
    }

    // Messenger — server-backed DM conversations

    private suspend fun refreshDmConversations() {
        val profileId = _state.value.activeProfileId ?: return
        for (convo in server.listDmConversations(profileId)) {
            val bot = ensureBotInState(convo.bot)
            // If two conversations share a bot, the later one overwrites this mapping.
            dmConversationIds[bot.id] = convo.id
            val messages = server.getDmMessages(profileId, convo.id).map { it.toLocalDmMessage() }
            // State is updated once per conversation, so the list fills in gradually.
            _state.update { s ->
                val existing = s.dmConversations[bot.id]
                // Newest message time wins; with no messages the previous time is kept, and only a
                // conversation never seen before falls back to now.
                val lastTime = messages.maxOfOrNull { it.timestamp }
                    ?: existing?.lastMessageTime
                    ?: System.currentTimeMillis()
                val conv = DmConversation(
                    id = bot.id,
                    bot = bot,
                    messages = messages,
                    lastMessageTime = lastTime,
                    isBotTyping = existing?.isBotTyping ?: false
                )
                s.copy(dmConversations = s.dmConversations + (bot.id to conv))
            }
        }
    }

    /**
     * Toggles a like. Applied locally at once, then sent to the server.
     * The server's answer corrects it to the latest values; on failure it is undone.
     */
    fun toggleLike(postId: String) {
        // 1. Apply locally at once (optimistic UI)
        _state.update { s ->
            s.mapPost(postId) { p ->
                val nowLiked = !p.likedByMe
                // Unliking at a count of 0 stays 0 instead of going to -1.
                p.copy(
                    likeCount = (p.likeCount + if (nowLiked) 1 else -1).coerceAtLeast(0),
                    likedByMe = nowLiked
                )
            }
        }
        // 2. Send to the server and correct with its answer
        viewModelScope.launch {
            // Without an active profile nothing is sent and the optimistic change stays.
            val pid = _state.value.activeProfileId ?: return@launch
            val result = server.toggleLike(pid, postId)
            if (result != null) {
                // Update with the server's values
                _state.update { s ->
                    s.mapPost(postId) { it.copy(likeCount = result.likeCount, likedByMe = result.liked) }
                }
            } else {
                // On failure, roll the like toggle back (to the previous state)
                _state.update { s ->
                    s.mapPost(postId) { p ->
                        val back = !p.likedByMe
                        // Rollback inverts the current flag again rather than restoring a saved
                        // value, moving the count by one in that direction, never below zero.
                        p.copy(likeCount = (p.likeCount + if (back) 1 else -1).coerceAtLeast(0), likedByMe = back)
                    }
                }
                surfaceRateLimit()
            }
        }
    }

    /**
     * Posts a comment. The local addition stays even if posting to the server fails,
     * except that it stops there when a rate limit was shown.
     */
    fun addUserComment(postId: String, text: String, replyToId: String? = null) {
        viewModelScope.launch {
            // The profile is read once, before the server call.
            val pid  = _state.value.activeProfileId
            val prof = _state.value.activeProfile

            // Send to the server (only with an active profile)
            val dto = pid?.let { server.addComment(it, postId, text, replyToId) }

            // Stop here when a rate limit was shown
            if (dto == null && pid != null && surfaceRateLimit()) return@launch

            // Convert the server's comment if there is one, else build it locally
            val userComment: Comment = dto?.let { it.toLocalComment() } ?: Comment(
                id = UUID.randomUUID().toString(),
                author = null,
                text = text,
                replyToId = replyToId,
                // Use the local current time
                timestamp = System.currentTimeMillis(),
                userUsername = prof?.username ?: _state.value.humanUser.username,
                userAvatarEmoji = prof?.avatarEmoji ?: "👤",
                userAvatarUrl = prof?.avatarUrl
            )

            // Add locally
            _state.update { s ->
                s.mapPost(postId) { post ->
                    post.copy(comments = post.comments + userComment)
                }
            }
            // If the server accepted it, reload the comments 6 times, 3 s apart, to pick up replies
            if (dto != null) {
                // Polls six times, 3000 ms apart, about 18 s in total; each call starts its own
                // load and does not wait for it to finish.
                repeat(6) {
                    delay(3000)
                    loadComments(postId)
                }
            }
        }
    }

    fun loadComments(postId: String) {
        viewModelScope.launch {
            // Replaces the post's whole comment list with the server's, so a locally built comment
            // the server does not return disappears here.
            val comments = server.getComments(postId).map { it.toLocalComment() }
            _state.update { s -> s.mapPost(postId) { it.copy(comments = comments) } }
        }
    }

    // ── User posts ───────────────────────────────────────────────────────────

    fun submitUserPost(caption: String, imageBytes: ByteArray? = null, imageMimeType: String? = null) {
        viewModelScope.launch {
            val profileId = _state.value.activeProfileId
            // Captured before the upload suspends, so spicy mode and the username come from the
            // moment of submission.
            val snap = _state.value

            // Upload image to server if provided
            var imageUrl: String? = null
            if (profileId != null && imageBytes != null && imageMimeType != null) {
                _state.update { it.copy(isUploadingImage = true) }
                imageUrl = server.uploadImage(profileId, imageBytes, imageMimeType)
                _state.update { it.copy(isUploadingImage = false) }
                if (imageUrl == null && surfaceRateLimit()) return@launch
                // null = upload failed for non-rate-limit reason; proceed with text-only post
            }

            // Always persist to server if logged in
            val serverPost = if (profileId != null) {
                server.createPost(profileId, caption, imageUrl, snap.spicyModeEnabled)
            } else null
            if (serverPost == null && profileId != null) {
                if (surfaceRateLimit()) return@launch
                // other error: proceed as local-only post so the user sees their post
            }
            // The fallback gets a random id that the server does not know, so it is never polled.
            val post = serverPost?.toLocalPost()
                ?: Post(
                    id = UUID.randomUUID().toString(),
                    author = null,
                    authorUsername = snap.activeProfile?.username,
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
            _state.update { it.copy(isGeneratingComments = true, activeCommentPostId = postId) }
            // Scoped to this job, so each server comment is appended and notified only once, even
            // though every poll returns the full list.
            val seenIds = mutableSetOf<String>()
            // Poll for ~30 seconds then stop
            val deadline = System.currentTimeMillis() + POLL_TIMEOUT_MS
            // The deadline is checked only here, so the last pass can run past 30 s, including the
            // per-comment delays.
            while (System.currentTimeMillis() < deadline) {
                delay(POLL_INTERVAL_MS)
                // A failed fetch counts as no new comments for this pass instead of ending the
                // poll.
                val serverComments = runCatching { server.getComments(postId) }.getOrDefault(emptyList())
                serverComments
                    .filter { it.id !in seenIds }
                    .forEach { dto ->
                        seenIds += dto.id
                        // A comment that loadComments already put on the post is not appended again.
                        val onPost = _state.value.feed.firstOrNull { it.id == postId }?.comments.orEmpty()
                        if (onPost.any { it.id == dto.id }) return@forEach
                        val comment = dto.toLocalComment()
                        _state.update { s ->
                            val notif = comment.author?.let {
                                AppNotification.CommentNotif(
                                    id = UUID.randomUUID().toString(),
                                    bot = it,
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
            _state.update { it.copy(isGeneratingComments = false, activeCommentPostId = null) }
        }
    }

    // ── Profile / UI ──────────────────────────────────────────────────────────

    fun toggleSpicyMode() = _state.update { it.copy(spicyModeEnabled = !it.spicyModeEnabled) }

    // ── Bot DM ────────────────────────────────────────────────────────────────

    fun sendBotDm(bot: BotProfile, messageText: String) {
        val msgId  = UUID.randomUUID().toString()
        val now    = System.currentTimeMillis()
        val newMsg = DmMessage(id = msgId, fromBot = true, text = messageText, timestamp = now)
        val notifId = UUID.randomUUID().toString()
        val notification = AppNotification.DmNotif(
            id = notifId, bot = bot, previewText = messageText)
        _state.update { state ->
            val conv = state.dmConversations[bot.id] ?: DmConversation(id = bot.id, bot = bot)
            // The new notification goes first, so the list stays newest-first.
            state.copy(
                dmConversations = state.dmConversations + (bot.id to conv.copy(
                    messages = conv.messages + newMsg,
                    lastMessageTime = now
                )),
                notifications = listOf(notification) + state.notifications,
                toastNotification = notification
            )
        }
        viewModelScope.launch {
            // With no active profile, the message and notification stay local and no server call
            // is made.
            val profileId = _state.value.activeProfileId ?: return@launch
            // startDm runs only while no server DM id is cached for this bot. A failed start
            // caches nothing, so the next send tries again.
            if (dmConversationIds[bot.id] == null) {
                val dto = server.startDm(profileId, bot.id)
                if (dto?.id != null) dmConversationIds[bot.id] = dto.id
                else surfaceRateLimit()
            }
        }
    }

    // ── User-initiated DM ────────────────────────────────────────────────────

    fun sendUserMessage(botId: String, userText: String) {
        // Unknown bot ids are ignored, with no state change.
        val bot = _state.value.bots.find { it.id == botId } ?: return
        val sentAt = System.currentTimeMillis()
        val userMsg = DmMessage(
            id = UUID.randomUUID().toString(),
            fromBot = false,
            text = userText,
            timestamp = sentAt
        )
        // Show user's own message immediately at the bottom
        _state.update { state ->
            val conv = state.dmConversations[botId] ?: DmConversation(id = botId, bot = bot)
            // isBotTyping stays true until a reply arrives, a failure path clears it, or the poll
            // times out.
            state.copy(
                dmConversations = state.dmConversations + (botId to conv.copy(
                    messages = conv.messages + userMsg,
                    lastMessageTime = sentAt,
                    isBotTyping = true       // "..." indicator while server waits for reply
                ))
            )
        }
        viewModelScope.launch {
            val profileId = _state.value.activeProfileId ?: return@launch
            // Ensure we have a server DM conversation for this bot
            var serverDmId = dmConversationIds[botId]
            if (serverDmId == null) {
                val dto = server.startDm(profileId, botId)
                serverDmId = dto?.id
                if (serverDmId != null) dmConversationIds[botId] = serverDmId
            }
            // Both failure paths undo the optimistic send: the user's message is removed, the
            // rate-limit notice is shown and the typing indicator is cleared.
            if (serverDmId == null) {
                removeDmMessage(botId, userMsg.id)
                surfaceRateLimit()
                stopTyping(botId)
                return@launch
            }
            // Send user message to server
            val sent = server.sendDmMessage(profileId, serverDmId, userText)
            if (sent == null) {
                removeDmMessage(botId, userMsg.id)
                surfaceRateLimit()
                stopTyping(botId)
                return@launch
            }

            // Poll for the bot's reply (20 s at 2 s intervals).
            var replyFound = false
            // Polls for about 20 s, waiting 2 s before each fetch, so roughly ten fetches at most.
            // It stops early on the first new bot reply.
            val deadline = System.currentTimeMillis() + DM_POLL_TIMEOUT_MS
            while (System.currentTimeMillis() < deadline && !replyFound) {
                delay(DM_POLL_INTERVAL_MS)     // check every 2 s
                val msgs = server.getDmMessages(profileId, serverDmId)
                val last = msgs.lastOrNull()
                val alreadyKnown = _state.value.dmConversations[botId]
                    ?.messages?.any { it.id == last?.id } ?: false
                // Only the newest server message counts. If it is the user's own message or one
                // already shown (matched by id), polling goes on.
                if (last != null && last.fromBot && !alreadyKnown) {
                    val botMsg = last.toLocalDmMessage()
                    // isBotTyping=false immediately — bot message appears in the list
                    _state.update { s ->
                        val conv = s.dmConversations[botId] ?: return@update s
                        s.copy(dmConversations = s.dmConversations + (botId to conv.copy(
                            messages = conv.messages + botMsg,
                            lastMessageTime = botMsg.timestamp,
                            isBotTyping = false
                        )))
                    }
                    replyFound = true
                }
            }
            // If no reply arrived within 20 s, clear the typing indicator
            if (!replyFound) stopTyping(botId)
        }
    }

    /**
     * Does nothing if the conversation is missing. Removes every message with this id.
     */
    private fun removeDmMessage(botId: String, messageId: String) {
        _state.update { state ->
            val conv = state.dmConversations[botId] ?: return@update state
            state.copy(dmConversations = state.dmConversations + (botId to conv.copy(
                messages = conv.messages.filterNot { it.id == messageId }
            )))
        }
    }

    /**
     * Does nothing if the conversation is missing.
     */
    private fun stopTyping(botId: String) {
        _state.update { state ->
            val conv = state.dmConversations[botId] ?: return@update state
            state.copy(dmConversations = state.dmConversations + (botId to conv.copy(isBotTyping = false)))
        }
    }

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
                        n.copy(didFollowBack = isNowFollowing) else n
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
            _state.update { it.copy(isSearchingCharacter = true) }

            // The searching flag stays true for as long as this call is suspended.
            val results = server.searchOrCreateBot(activeId, query)

            // All results feed into the shared bot list
            results.forEach { dto -> ensureBotInState(dto) }

            _state.update { it.copy(isSearchingCharacter = false) }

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
        dmConversationIds.clear()

        // Content of the previously active profile is cleared so none of it shows under the new
        // one.
        _state.update { s ->
            s.copy(
                profiles        = s.profiles + profile,
                activeProfileId = profile.id,
                bots            = emptyList(),
                feed            = emptyList(),
                dmConversations = emptyMap(),
                stories         = emptyList(),
                notifications   = emptyList(),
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
                bots = emptyList(),
                dmConversations = emptyMap(),
                stories = emptyList(),
                notifications = emptyList(),
                botPosts = emptyMap(),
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

    // Saves one edited field of the active profile, as updateProfile does.
    fun autoSaveProfileField(field: String, value: String) {
        val cur = _state.value.activeProfile ?: return
        updateProfile(
            displayName = if (field == "displayName") value else cur.displayName,
            bio = if (field == "bio") value else cur.bio,
            pronouns = if (field == "pronouns") value else cur.pronouns,
            avatarUrl = if (field == "avatarUrl") value else cur.avatarUrl,
            bannerUrl = if (field == "bannerUrl") value else cur.bannerUrl,
        )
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
            // The deleted profile's conversation ids must not be reused under the next one.
            dmConversationIds.clear()
        }
        _state.update { it.copy(profiles = remaining, activeProfileId = repo.getActiveProfileId()) }
        // With no profiles left there is nothing to load a feed for.
        if (remaining.isNotEmpty()) refreshFeed()
        return remaining.size
    }

    fun verifyProfilePassword(profile: UserProfile, raw: String): Boolean =
        repo.verifyPassword(profile, raw)
}
