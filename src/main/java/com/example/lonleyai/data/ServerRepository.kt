/*
 * Wraps the API service with per-profile sign-in state kept in SharedPreferences: a bearer token
 * plus the username, secret and language needed to sign in again. ensureAuthenticated must first
 * store a token, or every call routed through callAuthed returns null or an empty default without
 * reaching the network. callAuthed sends the token, and on a 401 clears it, signs in again from
 * the stored credentials and retries once. Error bodies go through noteFailure, which fills
 * one-shot rate-limit and ban messages for the UI, and a 403 "banned" with a known profile wipes
 * that profile's stored token and credentials.
 */
package com.example.lonleyai.data

import android.content.Context
import android.content.SharedPreferences
import com.example.lonleyai.data.api.AddCommentRequest
import com.example.lonleyai.data.api.AuthResponse
import com.example.lonleyai.data.api.BotAccountDto
import com.example.lonleyai.data.api.CommentDto
import com.example.lonleyai.data.api.CreatePostRequest
import com.example.lonleyai.data.api.CredentialsRequest
import com.example.lonleyai.data.api.DmConversationDto
import com.example.lonleyai.data.api.DmConversationWithBotDto
import com.example.lonleyai.data.api.DmMessageDto
import com.example.lonleyai.data.api.FollowResponse
import com.example.lonleyai.data.api.LikeResponse
import com.example.lonleyai.data.api.LonleyApiService
import com.example.lonleyai.data.api.PostDto
import com.example.lonleyai.data.api.ReportRequest
import com.example.lonleyai.data.api.SearchBotsRequest
import com.example.lonleyai.data.api.SendDmMessageRequest
import com.example.lonleyai.data.api.StoryDto
import com.example.lonleyai.data.api.UpdateLanguageRequest
import com.example.lonleyai.data.api.UpdateProfileRequest
import com.example.lonleyai.util.ClockSync
import java.time.Instant
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

class ServerRepository(context: Context, private val api: LonleyApiService) {

    /**
     * One private file holds every profile, with keys suffixed by profileId: "token_",
     * "cred_username_", "cred_secret_" and "cred_language_".
     */
    private val prefs = context.getSharedPreferences("lonley_server_auth", Context.MODE_PRIVATE)

    /**
     * A null result means the profile has no token, which callAuthed and authHeader treat as
     * signed out.
     */
    fun tokenFor(profileId: String): String? = prefs.getString("token_$profileId", null)
    /**
     * apply() updates the in-memory map at once and writes to disk later, so a following tokenFor
     * call already sees the new value.
     */
    private fun saveToken(profileId: String, token: String?) =
        prefs.edit().putString("token_$profileId", token).apply()

    private fun clearToken(profileId: String) =
        prefs.edit().remove("token_$profileId").apply()

    // Stored so reauthenticate() can sign back in after a 401.
    private fun cacheCredentials(profileId: String, username: String, serverSecret: String, language: String) {
        // Each field is overwritten, so the latest ensureAuthenticated arguments win for a later
        // reauthenticate.
        prefs.edit()
            .putString("cred_username_$profileId", username)
            .putString("cred_secret_$profileId", serverSecret)
            .putString("cred_language_$profileId", language)
            .apply()
    }

    /**
     * A null result makes callers skip the authed request rather than send an empty header.
     */
    private fun authHeader(profileId: String): String? {
        val token = tokenFor(profileId) ?: return null
        return "Bearer $token"
    }

    /**
     * Returns true without any request when a token is already stored; that token is not checked
     * here, and a stale one is caught later by the 401 retry in callAuthed.
     */
    suspend fun ensureAuthenticated(
        profileId: String,
        username: String,
        serverSecret: String,
        language: String = "English",
        genreTags: List<String> = emptyList(),
    ): Boolean {
        // Credentials are cached before the early return, so even a profile that already has a
        // token can be signed back in after a 401.
        cacheCredentials(profileId, username, serverSecret, language)
        if (tokenFor(profileId) != null) return true
        return authenticate(profileId, username, serverSecret, language, genreTags)
    }

    // A 401 on login falls through to register. Any other error
    // (network, 5xx, rate-limit) bails without registering.
    private suspend fun authenticate(
        profileId: String,
        username: String,
        serverSecret: String,
        language: String,
        genreTags: List<String>,
    ): Boolean {
        return try {
            val loginResp = api.login(CredentialsRequest(username, serverSecret))
            // A successful login whose body is null leaves auth null and ends in false.
            var auth = if (loginResp.isSuccessful) {
                loginResp.body()
            } else if (loginResp.code() == 401) {
                val registerResp = api.register(
                    CredentialsRequest(username, serverSecret, language, genreTags),
                )
                // Register failures also go through noteFailure, so a 429, 422 or banned 403
                // during sign-up still sets the UI messages.
                if (registerResp.isSuccessful) registerResp.body() else {
                    noteFailure(registerResp.code(), registerResp.errorBody()?.string())
                    null
                }
            } else {
                noteFailure(loginResp.code(), loginResp.errorBody()?.string())
                null
            }
            // The token is saved only when a body arrived, so a failed sign-in leaves no token and
            // later calls stay unauthenticated.
            if (auth != null) {
                saveToken(profileId, auth.token)
                true
            } else {
                false
            }
        } catch (c: kotlinx.coroutines.CancellationException) {
            throw c
        } catch (t: Throwable) {
            // No profileId is passed here or at the other noteFailure calls in this method, so a
            // ban met while signing in sets the messages but does not call signOut.
            noteFailure(t)
            false
        }
    }

    // Drops the stale 401'd token and signs back in with stored credentials.
    private suspend fun reauthenticate(profileId: String): Boolean {
        // The token is removed even when the credential lookups below fail, leaving the profile
        // with no token until ensureAuthenticated runs again.
        clearToken(profileId)
        val username = prefs.getString("cred_username_$profileId", null) ?: return false
        val serverSecret = prefs.getString("cred_secret_$profileId", null) ?: return false
        // The "English" fallback matches the default in ensureAuthenticated; genre tags are not
        // stored, so a register triggered from here sends an empty list.
        val language = prefs.getString("cred_language_$profileId", null) ?: "English"
        return authenticate(profileId, username, serverSecret, language, emptyList())
    }

    // Runs an authenticated call, retrying once after re-authenticating if it 401s.
    // A failure hit during the retry itself is noted and swallowed instead of propagated.
    private suspend fun <T> callAuthed(
        profileId: String,
        block: suspend (token: String) -> T,
    ): T? {
        // Without a stored token nothing is sent and the result is null.
        val header = authHeader(profileId) ?: return null
        return try {
            block(header)
        } catch (c: kotlinx.coroutines.CancellationException) {
            throw c
        } catch (t: Throwable) {
            // Rate limit, content gate or ban: a hard signal, not an auth failure to retry.
            if (noteFailure(t, profileId)) return null
            // Network errors and other HTTP codes such as 500 return null without a retry.
            if (!isAuthError(t)) return null
            if (!reauthenticate(profileId)) return null
            val retryHeader = authHeader(profileId) ?: return null
            try {
                // Only one retry is made: a second 401 here is noted and turned into null, not
                // re-authenticated again.
                block(retryHeader)
            } catch (c: kotlinx.coroutines.CancellationException) {
                throw c
            } catch (t: Throwable) {
                noteFailure(t, profileId)
                null
            }
        }
    }

    /**
     * No auth and no catch: network or HTTP errors propagate to the caller.
     */
    suspend fun listBots(): List<BotAccountDto> = api.listBots()

    suspend fun getStories(profileId: String): List<StoryDto> =
        callAuthed(profileId) { api.getStories(it) } ?: emptyList()

    suspend fun getBotPosts(profileId: String?, botId: String): List<PostDto> {
        // Returns an empty list on any failure other than cancellation.
        val header = profileId?.let { authHeader(it) }
        return try {
            api.getBotPosts(header, botId)
        } catch (c: kotlinx.coroutines.CancellationException) {
            throw c
        } catch (t: Throwable) {
            // A banned 403 signs out this profile only when profileId is non-null.
            noteFailure(t, profileId)
            emptyList()
        }
    }

    companion object {
        // True only for an explicit HTTP 401.
        fun isAuthError(t: Throwable): Boolean = t is HttpException && t.code() == 401
    }

    // Server signals, read once via takeRateLimitMessage() / takeBannedMessage().
    @Volatile private var rateLimitMessage: String? = null
    @Volatile private var bannedMessage: String? = null

    /**
     * Returns the stored message and clears it, so a second call gets null until another failure
     * sets it again.
     */
    fun takeRateLimitMessage(): String? = rateLimitMessage.also { rateLimitMessage = null }
    fun takeBannedMessage(): String? = bannedMessage.also { bannedMessage = null }

    // Returns true if the throwable is a server failure that should stop the
    // current flow (rate limit, content gate, ban). Updates the relevant signal.
    // Caller can use this to bail out early and not retry / not chain into other API calls.
    private fun noteFailure(t: Throwable, profileId: String? = null): Boolean {
        // Non-HTTP throwables such as I/O errors return false, so callAuthed then sees no 401 and
        // returns null without retrying.
        if (t !is HttpException) return false
        val code = t.code()
        // Reading the error body can throw; that case becomes null and the default messages below
        // are used.
        val body: String? = try {
            t.response()?.errorBody()?.string()
        } catch (_: Throwable) {
            null
        }
        return noteFailure(code, body, profileId)
    }

    // HTTP envelopes: { "error": "banned", "message": "..." }
    private fun noteFailure(code: Int, rawBody: String?, profileId: String? = null): Boolean {
        val parsed = try {
            rawBody?.let { JSONObject(it) }
        } catch (_: Throwable) {
            null
        }
        // optString gives "" for a missing key, and takeIf turns blank into null; for example the
        // body {"error":"banned"} yields a null message and the text "This account has been
        // banned."
        val message = parsed?.optString("message")?.takeIf { it.isNotBlank() }
        // orEmpty keeps the comparison in the 403 branch working when the body is absent or not
        // JSON.
        val errorCode = parsed?.optString("error").orEmpty()

        return when (code) {
            429 -> {
                rateLimitMessage = message ?: "Too many requests. Please slow down."
                true
            }
            // A 503 is handled exactly like a 429, with the same default text.
            503 -> {
                rateLimitMessage = message ?: "Too many requests. Please slow down."
                true
            }
            422 -> {
                // Content-gate filter.
                rateLimitMessage = message ?: "That contains language that is not allowed."
                true
            }
            // A 403 without "banned" returns false, so callAuthed finds it is not a 401 and
            // returns null.
            403 -> {
                if (errorCode == "banned") {
                    val banText = message ?: "This account has been banned."
                    bannedMessage = banText
                    // The ban text also goes into rateLimitMessage, so a screen that reads only
                    // that message still shows it.
                    rateLimitMessage = banText
                    if (profileId != null) {
                        // Wipe token + cached credentials.
                        signOut(profileId)
                    }
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }

    /**
     * After this, reauthenticate finds no credentials and returns false until ensureAuthenticated
     * stores them again.
     */
    fun signOut(profileId: String) {
        clearToken(profileId)
        prefs.edit()
            .remove("cred_username_$profileId")
            .remove("cred_secret_$profileId")
            .remove("cred_language_$profileId")
            .apply()
    }

    // Updates clock offset from the server's UTC time. Failures are ignored.
    suspend fun syncServerClock() {
        // Any failure, whether network or an unparseable "now" value, is absorbed by runCatching
        // and leaves ClockSync untouched.
        runCatching {
            val serverTime = api.getServerTime()
            val serverMs = Instant.parse(serverTime.now).toEpochMilli()
            ClockSync.updateFromServerTime(serverMs)
        }
    }

    suspend fun spawnBot(profileId: String) {
        // The result is discarded; a failure only shows up through the noted messages.
        callAuthed(profileId) { api.spawnBot(it) }
    }

    suspend fun updateLanguage(profileId: String, language: String): Boolean {
        return callAuthed(profileId) {
            val resp = api.updateLanguage(it, UpdateLanguageRequest(language))
            // checkResponse runs inside the block so its thrown 401 reaches callAuthed and
            // triggers the retry.
            checkResponse(resp, profileId)
        } ?: false
    }

    suspend fun updateProfileOnServer(profileId: String, displayName: String, bio: String, pronouns: String, avatarUrl: String, bannerUrl: String): Boolean {
        // A missing token, a failed call or a non-2xx response all end as false.
        return callAuthed(profileId) {
            api.updateProfile(it, UpdateProfileRequest(displayName, bio, pronouns, avatarUrl, bannerUrl))
                .let { resp -> checkResponse(resp, profileId) }
        } ?: false
    }

    suspend fun searchOrCreateBot(profileId: String, query: String): List<BotAccountDto> {
        return callAuthed(profileId) {
            // Only the bots list from the response is returned; a failure gives an empty list.
            api.searchBots(it, SearchBotsRequest(query)).bots
        } ?: emptyList()
    }

    suspend fun createPost(
        profileId: String,
        caption: String,
        imageUrl: String? = null,
        spicy: Boolean = false,
        chaos: Boolean = false,
    ): PostDto? {
        // Null when there is no token or the call failed.
        return callAuthed(profileId) {
            api.createPost(it, CreatePostRequest(caption, imageUrl, emptyList(), spicy, chaos))
        }
    }

    suspend fun uploadImage(profileId: String, bytes: ByteArray, mimeType: String): String? {
        // Only the multipart filename uses this extension; for example "image/jpeg" or any unknown
        // type becomes "upload.jpg", while the body keeps the given mimeType.
        val ext = when (mimeType) {
            "image/png" -> "png"
            "image/webp" -> "webp"
            "image/gif" -> "gif"
            else -> "jpg"
        }
        // toMediaTypeOrNull returns null for an unparseable type, and the body is then sent
        // without a content type.
        val body = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
        // The server receives the image in the form field "file".
        val part = MultipartBody.Part.createFormData("file", "upload.$ext", body)
        return callAuthed(profileId) { api.uploadImage(it, part).url }
    }

    suspend fun listDmConversations(profileId: String): List<DmConversationWithBotDto> =
        callAuthed(profileId) { api.listDmConversations(it) } ?: emptyList()

    suspend fun startDm(profileId: String, botId: String): DmConversationDto? =
        callAuthed(profileId) { api.startDm(it, botId) }

    suspend fun getDmMessages(profileId: String, conversationId: String): List<DmMessageDto> =
        callAuthed(profileId) { api.getDmMessages(it, conversationId) } ?: emptyList()

    suspend fun sendDmMessage(profileId: String, conversationId: String, text: String): DmMessageDto? =
        callAuthed(profileId) { api.sendDmMessage(it, conversationId, SendDmMessageRequest(text)) }

    // Returns the server feed, using auth when available. If the authed fetch hits a
    // rate limit, content gate or ban, falls back to an unauthed fetch.
    suspend fun getFeed(profileId: String? = null): List<PostDto> {
        // The header is null when there is no profile or token, and the feed is then requested
        // without auth.
        val header = profileId?.let { authHeader(it) }
        return try {
            api.getFeed(header)
        } catch (c: kotlinx.coroutines.CancellationException) {
            throw c
        } catch (t: Throwable) {
            // The unauthed fallback runs only when an authed request hit a noted signal; for
            // example a 429 with a token retries without one, and a network error with or without
            // a token gives an empty list. Errors from the fallback itself are not noted.
            if (noteFailure(t, profileId) && header != null) {
                try { api.getFeed(null) } catch (_: Throwable) { emptyList() }
            } else emptyList()
        }
    }

    /**
     * Sent without auth; any failure gives an empty list and sets no message.
     */
    suspend fun getComments(postId: String): List<CommentDto> {
        return try {
            api.getComments(postId)
        } catch (_: Throwable) {
            emptyList()
        }
    }

    suspend fun addComment(profileId: String, postId: String, text: String, replyToId: String? = null): CommentDto? {
        return callAuthed(profileId) {
            api.addComment(it, postId, AddCommentRequest(text, replyToId))
        }
    }

    /**
     * Null means no token or a failed call, so the caller cannot tell a failure from "not signed
     * in".
     */
    suspend fun toggleLike(profileId: String, postId: String): LikeResponse? =
        callAuthed(profileId) { api.toggleLike(it, postId) }

    suspend fun toggleFollow(profileId: String, botId: String): FollowResponse? =
        callAuthed(profileId) { api.toggleFollow(it, botId) }

    /**
     * The list contents come straight from the server response; failure gives an empty list.
     */
    suspend fun getFollows(profileId: String): List<String> =
        callAuthed(profileId) { api.getFollows(it) } ?: emptyList()

    suspend fun reportPost(profileId: String, postId: String, reason: String): Boolean {
        return callAuthed(profileId) {
            // Routed through checkResponse so a 401 on the report is retried after
            // re-authenticating.
            checkResponse(api.reportPost(it, postId, ReportRequest(reason)), profileId)
        } ?: false
    }

    // Returns true if the response indicates success.
    // Throws on 401 so callAuthed retries with a fresh login. For any other non-2xx
    // (400/403/429/etc.), notes the failure and returns false.
    private fun checkResponse(resp: Response<*>, profileId: String): Boolean {
        // A 401 is thrown rather than returned so that callAuthed, the only place that
        // re-authenticates, can retry the call.
        if (resp.isSuccessful) return true
        if (resp.code() == 401) throw HttpException(resp)
        // A failure while reading the error body becomes null, so noteFailure falls back to its
        // default texts.
        noteFailure(resp.code(), try { resp.errorBody()?.string() } catch (_: Throwable) { null }, profileId)
        return false
    }
}
