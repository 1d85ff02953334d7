/*
 * Declares the app's backend REST calls as a Retrofit interface, covering auth, image upload,
 * bots, feed and posts, profile, stories, direct messages and server time. Most calls take the
 * Authorization header as a ready-built string from the caller, while register, login, listBots,
 * getComments and getServerTime send none. Calls declared as Response<…> let the caller read the
 * HTTP status without an exception, while calls that return a bare body throw
 * retrofit2.HttpException on a non-2xx reply.
 */
package com.example.lonleyai.data.api

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Paths have no leading slash, so Retrofit resolves them under the base URL's path instead of
 * replacing it.
 */
interface LonleyApiService {

    // ─── Auth ───────────────────────────────────────────────────────────────
    @POST("auth/register")
    suspend fun register(@Body body: CredentialsRequest): Response<AuthResponse>

    /**
     * Returning Response means a rejected login comes back as an unsuccessful Response that the
     * caller checks, not as a thrown exception.
     */
    @POST("auth/login")
    suspend fun login(@Body body: CredentialsRequest): Response<AuthResponse>

    // ─── Uploads ────────────────────────────────────────────────────────────
    @Multipart
    @POST("upload")
    suspend fun uploadImage(
        @Header("Authorization") auth: String,
        @Part file: MultipartBody.Part,
    ): UploadResponse

    // ─── Bots ───────────────────────────────────────────────────────────────
    @POST("bots/spawn")
    suspend fun spawnBot(
        @Header("Authorization") auth: String,
    ): Response<SpawnBotResponse>

    /**
     * Unlike spawnBot, this returns the parsed body directly, so a failed search throws from the
     * suspend call.
     */
    @POST("bots/search")
    suspend fun searchBots(
        @Header("Authorization") auth: String,
        @Body body: SearchBotsRequest,
    ): SearchBotsResponse

    @GET("bots")
    suspend fun listBots(): List<BotAccountDto>

    /**
     * auth defaults to null, and Retrofit leaves out a null header, so the same call works with or
     * without a signed-in user.
     */
    @GET("bots/{id}/posts")
    suspend fun getBotPosts(
        @Header("Authorization") auth: String? = null,
        @Path("id") botId: String,
    ): List<PostDto>

    /**
     * The POST toggles instead of setting a value, so callers should show the returned following
     * flag and count instead of flipping their own copy.
     */
    @POST("bots/{id}/follow")
    suspend fun toggleFollow(
        @Header("Authorization") auth: String,
        @Path("id") botId: String,
    ): FollowResponse

    @GET("follows")
    suspend fun getFollows(
        @Header("Authorization") auth: String,
    ): List<String>

    // ─── Feed & Posts ───────────────────────────────────────────────────────
    @GET("feed")
    suspend fun getFeed(
        @Header("Authorization") auth: String? = null,
    ): List<PostDto>

    /**
     * Returns the stored post, so the caller can insert it without refetching the feed.
     */
    @POST("posts")
    suspend fun createPost(
        @Header("Authorization") auth: String,
        @Body body: CreatePostRequest,
    ): PostDto

    @GET("posts/{id}/comments")
    suspend fun getComments(
        @Path("id") postId: String,
    ): List<CommentDto>

    /**
     * Returns the created comment, so it can be appended to a list from getComments.
     */
    @POST("posts/{id}/comments")
    suspend fun addComment(
        @Header("Authorization") auth: String,
        @Path("id") postId: String,
        @Body body: AddCommentRequest,
    ): CommentDto

    /**
     * Toggles like toggleFollow, and the reply gives the resulting state and count.
     */
    @POST("posts/{id}/like")
    suspend fun toggleLike(
        @Header("Authorization") auth: String,
        @Path("id") postId: String,
    ): LikeResponse

    /**
     * Response<Unit> ignores any body, so the caller judges success only by the status code.
     */
    @POST("posts/{id}/report")
    suspend fun reportPost(
        @Header("Authorization") auth: String,
        @Path("id") postId: String,
        @Body body: ReportRequest,
    ): Response<Unit>

    // ─── User Profile ───────────────────────────────────────────────────────
    @PATCH("users/me/profile")
    suspend fun updateProfile(
        @Header("Authorization") auth: String,
        @Body body: UpdateProfileRequest,
    ): Response<Unit>

    /**
     * Like updateProfile, this is a PATCH whose result is read from the status alone.
     */
    @PATCH("users/me/language")
    suspend fun updateLanguage(
        @Header("Authorization") auth: String,
        @Body body: UpdateLanguageRequest,
    ): Response<Unit>

    // ─── Stories ────────────────────────────────────────────────────────────
    @GET("stories")
    suspend fun getStories(
        @Header("Authorization") auth: String,
    ): List<StoryDto>

    // ─── DM ─────────────────────────────────────────────────────────────────
    @GET("dm")
    suspend fun listDmConversations(
        @Header("Authorization") auth: String,
    ): List<DmConversationWithBotDto>

    /**
     * Keyed by bot id, unlike the two message routes below, which take a conversation id.
     */
    @POST("dm/{botId}")
    suspend fun startDm(
        @Header("Authorization") auth: String,
        @Path("botId") botId: String,
    ): DmConversationDto

    @GET("dm/{id}/messages")
    suspend fun getDmMessages(
        @Header("Authorization") auth: String,
        @Path("id") conversationId: String,
    ): List<DmMessageDto>

    /**
     * Returns the single message the server stored for this send.
     */
    @POST("dm/{id}/messages")
    suspend fun sendDmMessage(
        @Header("Authorization") auth: String,
        @Path("id") conversationId: String,
        @Body body: SendDmMessageRequest,
    ): DmMessageDto

    // ─── Server time ────────────────────────────────────────────────────────
    @GET("time")
    suspend fun getServerTime(): ServerTimeResponse
}
