// A stand-in for the app's own backend, which can't be had. It is a small HTTP server on 127.0.0.1
// (the JDK's HttpServer, Gson, state in memory) that answers every route of LonleyApiService, plus
// GET health and GET of the files it stores. Its bots are made from PersonaType and
// SillyCardPresets; their comments, likes, DM openers and DM replies come from the app's own
// OfflineChaosEngine. Tests and the start command run it in-process: start(port = 0), stop().
package com.example.lonleyai.stubs

import com.example.lonleyai.data.api.AddCommentRequest
import com.example.lonleyai.data.api.AuthResponse
import com.example.lonleyai.data.api.BotAccountDto
import com.example.lonleyai.data.api.CharacterCardDto
import com.example.lonleyai.data.api.CommentDto
import com.example.lonleyai.data.api.CreatePostRequest
import com.example.lonleyai.data.api.CredentialsRequest
import com.example.lonleyai.data.api.DmConversationDto
import com.example.lonleyai.data.api.DmConversationWithBotDto
import com.example.lonleyai.data.api.DmMessageDto
import com.example.lonleyai.data.api.FollowResponse
import com.example.lonleyai.data.api.LikeResponse
import com.example.lonleyai.data.api.PostDto
import com.example.lonleyai.data.api.PublicUserDto
import com.example.lonleyai.data.api.ReportRequest
import com.example.lonleyai.data.api.SearchBotsRequest
import com.example.lonleyai.data.api.SearchBotsResponse
import com.example.lonleyai.data.api.SendDmMessageRequest
import com.example.lonleyai.data.api.ServerTimeResponse
import com.example.lonleyai.data.api.StoryDto
import com.example.lonleyai.data.api.UpdateLanguageRequest
import com.example.lonleyai.data.api.UpdateProfileRequest
import com.example.lonleyai.data.api.UploadResponse
import com.example.lonleyai.data.engine.OfflineChaosEngine
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.PersonaType
import com.example.lonleyai.data.model.SillyCardPresets
import com.example.lonleyai.ui.auth.GENRE_TAGS
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

class StubBackend {

    private class User(val id: String, val username: String, val password: String, var language: String?, val genreTags: List<String>) {
        var profile: UpdateProfileRequest? = null
    }

    private class StoredFile(val type: String, val bytes: ByteArray)

    // Answered as the error envelope {error, message} with this status code.
    private class Fail(val code: Int, val error: String, override val message: String) : Exception(message)

    private val gson = Gson()

    // One thread serves the requests and runs the bots' delayed reactions, so the state below is
    // only ever touched from it.
    private val worker = Executors.newSingleThreadScheduledExecutor { Thread(it, "stub-backend").apply { isDaemon = true } }
    private var server: HttpServer? = null
    private var baseUrl = ""

    private val users = mutableMapOf<String, User>() // by username
    private val tokens = mutableMapOf<String, User>()
    private val files = mutableMapOf<String, StoredFile>()
    private val bots = LinkedHashMap<String, BotAccountDto>()
    private val follows = mutableMapOf<String, LinkedHashMap<String, Instant>>() // user id -> bot id -> since
    private val posts = mutableListOf<PostDto>() // oldest first
    private val likes = mutableMapOf<String, MutableSet<String>>() // post id -> user and bot ids
    private val comments = mutableListOf<CommentDto>()
    private val reports = mutableListOf<Triple<String, String, String>>() // post id, user id, reason
    private val conversations = mutableListOf<DmConversationDto>()
    private val messages = mutableMapOf<String, MutableList<DmMessageDto>>() // conversation id -> oldest first

    /** Binds 127.0.0.1 (port 0 picks a free one), makes the first bots and returns the base URL. */
    fun start(port: Int = 0): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        baseUrl = "http://127.0.0.1:${server.address.port}/"
        // OfflineChaosEngine.generateComments casts the bots by position (b1..b6) with these
        // personas; the last one makes every persona present.
        listOf(
            PersonaType.FAN, PersonaType.CLOUT_CHASER, PersonaType.HATER, PersonaType.HATER,
            PersonaType.FAN, PersonaType.WEIRD_BOT, PersonaType.SECRET_ADMIRER,
        ).forEach { spawn(it) }
        server.createContext("/") { handle(it) }
        server.executor = worker
        server.start()
        this.server = server
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        worker.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        try {
            when (val result = route(ex)) {
                is StoredFile -> send(ex, 200, result.type, result.bytes)
                Unit -> send(ex, 204, JSON, ByteArray(0))
                else -> send(ex, 200, JSON, gson.toJson(result).toByteArray())
            }
        } catch (e: Exception) {
            val fail = e as? Fail ?: Fail(500, "server_error", e.toString())
            send(ex, fail.code, JSON, gson.toJson(mapOf("error" to fail.error, "message" to fail.message)).toByteArray())
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Any {
        val p = ex.requestURI.path.trim('/').split('/')
        // "*" stands for one path segment.
        fun on(method: String, pattern: String) = ex.requestMethod == method &&
            pattern.split('/').let { q -> q.size == p.size && q.indices.all { q[it] == "*" || q[it] == p[it] } }
        return when {
            on("GET", "health") -> mapOf("status" to "ok")
            on("GET", "time") -> ServerTimeResponse(now())
            on("GET", "files/*") -> files[p[1]] ?: throw notFound("file", p[1])
            on("POST", "auth/register") -> register(read(ex))
            on("POST", "auth/login") -> login(read(ex))
            on("POST", "upload") -> upload(me(ex), ex)
            on("GET", "bots") -> bots.values.toList()
            on("POST", "bots/spawn") -> me(ex).let { spawn(PersonaType.values().random()) }
            on("POST", "bots/search") -> me(ex).let { search(read<SearchBotsRequest>(ex).query.trim()) }
            on("GET", "bots/*/posts") -> caller(ex).let { user -> posts.filter { it.authorBotId == p[1] }.asReversed().map { it.forCaller(user) } }
            on("POST", "bots/*/follow") -> toggleFollow(me(ex), p[1])
            on("GET", "follows") -> follows[me(ex).id]?.keys?.toList() ?: emptyList<String>()
            on("GET", "feed") -> caller(ex).let { user -> posts.asReversed().map { it.forCaller(user) } }
            on("POST", "posts") -> createPost(me(ex), read(ex))
            on("GET", "posts/*/comments") -> post(p[1]).let { post -> comments.filter { it.postId == post.id }.map { it.withBot() } }
            on("POST", "posts/*/comments") -> addComment(me(ex), post(p[1]), read(ex))
            on("POST", "posts/*/like") -> toggleLike(me(ex), post(p[1]))
            on("POST", "posts/*/report") -> me(ex).let { reports.add(Triple(post(p[1]).id, it.id, read<ReportRequest>(ex).reason)); Unit }
            on("PATCH", "users/me/profile") -> me(ex).let { it.profile = read(ex); Unit }
            on("PATCH", "users/me/language") -> me(ex).let { it.language = read<UpdateLanguageRequest>(ex).language; Unit }
            on("GET", "stories") -> stories(me(ex))
            on("GET", "dm") -> me(ex).let { user ->
                conversations.filter { it.userId == user.id }.map {
                    DmConversationWithBotDto(it.id, it.userId, it.botId, it.createdAt, bots.getValue(it.botId), messages.getValue(it.id).toList())
                }
            }
            on("POST", "dm/*") -> me(ex).let { user -> conversation(user, (bots[p[1]] ?: throw notFound("bot", p[1])).id) }
            on("GET", "dm/*/messages") -> messages.getValue(ownConversation(me(ex), p[1]).id).toList()
            on("POST", "dm/*/messages") -> sendDm(ownConversation(me(ex), p[1]), read<SendDmMessageRequest>(ex).text)
            else -> throw Fail(404, "not_found", "No route ${ex.requestMethod} /${p.joinToString("/")}.")
        }
    }

    private inline fun <reified T> read(ex: HttpExchange): T =
        gson.fromJson(ex.requestBody.readBytes().toString(Charsets.UTF_8), T::class.java)

    private fun caller(ex: HttpExchange): User? =
        ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }

    private fun me(ex: HttpExchange): User =
        caller(ex) ?: throw Fail(401, "unauthorized", "A valid Bearer token is required.")

    private fun notFound(what: String, id: String) = Fail(404, "not_found", "No $what $id.")

    private fun newToken(user: User) = UUID.randomUUID().toString().also { tokens[it] = user }

    // ─── Auth and uploads ───────────────────────────────────────────────────

    private fun register(req: CredentialsRequest): AuthResponse {
        if (req.username in users) throw Fail(409, "username_taken", "The username ${req.username} is taken.")
        val user = User(newId(), req.username, req.password, req.language, req.genreTags)
        users[user.username] = user
        return AuthResponse(newToken(user))
    }

    private fun login(req: CredentialsRequest): AuthResponse {
        val user = users[req.username]?.takeIf { it.password == req.password }
            ?: throw Fail(401, "invalid_credentials", "Unknown user or wrong secret.")
        return AuthResponse(newToken(user))
    }

    // Reads the multipart part "file"; ISO-8859-1 maps every byte to one char and back.
    private fun upload(user: User, ex: HttpExchange): UploadResponse {
        val boundary = ex.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=").trim('"')
        val part = ex.requestBody.readBytes().toString(Charsets.ISO_8859_1).split("--$boundary")
            .firstOrNull { it.substringBefore("\r\n\r\n").contains("name=\"file\"") }
            ?: throw Fail(400, "no_file", "The multipart part \"file\" is missing.")
        val head = part.substringBefore("\r\n\r\n")
        val type = head.lines().firstOrNull { it.startsWith("Content-Type:", ignoreCase = true) }
            ?.substringAfter(':')?.trim() ?: "application/octet-stream"
        val name = "${user.id}-${newId()}.${head.substringAfter("filename=\"", "").substringBefore('"').substringAfterLast('.', "bin")}"
        files[name] = StoredFile(type, part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        return UploadResponse("${baseUrl}files/$name")
    }

    // ─── Bots ───────────────────────────────────────────────────────────────

    // A bot of the persona, named after its card ("Toxic Hater", then "Toxic Hater 2", ...).
    private fun spawn(persona: PersonaType): BotAccountDto {
        val name = SillyCardPresets.getPresetForPersona(persona).name
        val same = bots.values.count { it.personaType == persona.name }
        return makeBot(persona, if (same == 0) name else "$name ${same + 1}")
    }

    // Stores the bot with its avatar and its first post, made from its card. Each new bot takes the
    // next genre of GENRE_TAGS, in turn, besides its persona tag.
    private fun makeBot(persona: PersonaType, displayName: String): BotAccountDto {
        val id = newId()
        val card = SillyCardPresets.getPresetForPersona(persona).formatWithMacros(displayName, "everyone")
        val username = displayName.lowercase().replace(Regex("[^a-z0-9]+"), ".").trim('.').ifEmpty { "bot" }
            .let { name -> if (bots.values.any { it.username == name }) "$name.${bots.size}" else name }
        files["$id.png"] = StoredFile("image/png", avatarPng(id))
        val bot = BotAccountDto(
            id = id,
            username = username,
            displayName = displayName,
            avatarUrl = "${baseUrl}files/$id.png",
            personaType = persona.name,
            characterCard = CharacterCardDto(card.description, card.personality, card.scenario, card.systemPrompt),
            isActive = true,
            createdAt = now(),
            tags = listOf(persona.name.lowercase().replace('_', ' '), GENRE_TAGS[bots.size % GENRE_TAGS.size].first) + card.tags,
            sourceTitle = card.name,
            bio = card.personality,
            followerCount = (100..5000).random(),
        )
        bots[id] = bot
        posts.add(PostDto(newId(), null, id, card.firstMes.ifBlank { card.scenario }, null, bot.tags, now()))
        return bot
    }

    // A solid square in a colour taken from the bot's id.
    private fun avatarPng(botId: String): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, botId.hashCode() and 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun search(query: String): SearchBotsResponse {
        val found = bots.values.filter { bot ->
            (listOfNotNull(bot.username, bot.displayName, bot.sourceTitle) + bot.tags).any { it.contains(query, ignoreCase = true) }
        }
        val personas = PersonaType.values()
        return SearchBotsResponse(found.ifEmpty { listOf(makeBot(personas[Math.floorMod(query.hashCode(), personas.size)], query)) })
    }

    private fun toggleFollow(user: User, botId: String): FollowResponse {
        val bot = bots[botId] ?: throw notFound("bot", botId)
        val mine = follows.getOrPut(user.id) { LinkedHashMap() }
        val following = if (mine.remove(botId) == null) { mine[botId] = Instant.now(); true } else false
        val updated = bot.copy(followerCount = bot.followerCount + if (following) 1 else -1)
        bots[botId] = updated
        return FollowResponse(following, updated.followerCount)
    }

    // One story per followed bot, from its card, for a day from the follow.
    private fun stories(user: User): List<StoryDto> = follows[user.id].orEmpty().map { (botId, since) ->
        val bot = bots.getValue(botId)
        StoryDto(
            id = "story-$botId-${user.id}",
            botId = botId,
            bot = bot,
            text = bot.toProfile().getEffectiveCard(user.username).scenario,
            createdAt = since.toString(),
            expiresAt = since.plus(1, ChronoUnit.DAYS).toString(),
        )
    }

    private fun BotAccountDto.toProfile() = BotProfile(
        id = id,
        username = username,
        displayName = displayName,
        avatarUrl = avatarUrl.orEmpty(),
        personaType = PersonaType.valueOf(personaType),
        bio = bio.orEmpty(),
        followerCount = followerCount,
        tags = tags,
    )

    // ─── Posts and comments ─────────────────────────────────────────────────

    private fun post(id: String) = posts.firstOrNull { it.id == id } ?: throw notFound("post", id)

    private fun PostDto.forCaller(user: User?) = copy(
        authorBot = authorBotId?.let { bots[it] },
        likeCount = likes[id]?.size ?: 0,
        likedByMe = user != null && likes[id]?.contains(user.id) == true,
    )

    private fun CommentDto.withBot() = copy(authorBot = authorBotId?.let { bots[it] })

    private fun createPost(user: User, req: CreatePostRequest): PostDto {
        val post = PostDto(newId(), user.id, null, req.caption, req.imageUrl, req.hashtags, now(), PublicUserDto(user.id, user.username), null, req.spicy, req.chaos)
        posts.add(post)
        react(post, user)
        return post.forCaller(user)
    }

    // The bots answer as OfflineChaosEngine decides: each comment after its delay (replies point
    // at the stored ids), likes from the liking commenters and the silent likers, then DMs.
    private fun react(post: PostDto, user: User) {
        val result = OfflineChaosEngine.generateComments(post.caption, bots.values.map { it.toProfile() })
        val storedIds = mutableMapOf<String, String>()
        for (c in result.comments) later(c.delayMs) {
            val bot = bots[c.botId] ?: return@later
            val stored = CommentDto(newId(), post.id, null, bot.id, c.text, false, c.replyToId?.let { storedIds[it] }, now())
            storedIds[c.id] = stored.id
            comments.add(stored)
            if (c.didLike) likes.getOrPut(post.id) { mutableSetOf() }.add(bot.id)
        }
        later(result.comments.maxOfOrNull { it.delayMs } ?: 0) {
            result.lurkerLikes.filter { it in bots }.forEach { likes.getOrPut(post.id) { mutableSetOf() }.add(it) }
            result.dmTriggers.mapNotNull { bots[it] }.forEach { bot ->
                addMessage(conversation(user, bot.id), true, OfflineChaosEngine.generateDmOpener(bot.toProfile(), post.caption))
            }
        }
    }

    // The user's comment draws the first comment the engine makes for its text, as a reply in the
    // same thread: it points at the thread's top-level comment, as the app keeps one level of replies.
    private fun addComment(user: User, post: PostDto, req: AddCommentRequest): CommentDto {
        val stored = CommentDto(newId(), post.id, user.id, null, req.text, false, req.replyToCommentId, now(), PublicUserDto(user.id, user.username))
        comments.add(stored)
        val reply = OfflineChaosEngine.generateComments(req.text, bots.values.map { it.toProfile() }).comments.first()
        later(reply.delayMs) {
            bots[reply.botId]?.let { comments.add(CommentDto(newId(), post.id, null, it.id, reply.text, false, req.replyToCommentId ?: stored.id, now())) }
        }
        return stored
    }

    private fun toggleLike(user: User, post: PostDto): LikeResponse {
        val likers = likes.getOrPut(post.id) { mutableSetOf() }
        val liked = if (user.id in likers) !likers.remove(user.id) else likers.add(user.id)
        return LikeResponse(liked, likers.size)
    }

    // ─── DMs ────────────────────────────────────────────────────────────────

    private fun conversation(user: User, botId: String): DmConversationDto =
        conversations.firstOrNull { it.userId == user.id && it.botId == botId }
            ?: DmConversationDto(newId(), user.id, botId, now()).also {
                conversations.add(it)
                messages[it.id] = mutableListOf()
            }

    private fun ownConversation(user: User, id: String): DmConversationDto =
        conversations.firstOrNull { it.id == id && it.userId == user.id } ?: throw notFound("conversation", id)

    private fun addMessage(convo: DmConversationDto, fromBot: Boolean, text: String): DmMessageDto =
        DmMessageDto(newId(), convo.id, fromBot, text, now()).also { messages.getValue(convo.id).add(it) }

    // Stores the user's message; the bot answers about a second later.
    private fun sendDm(convo: DmConversationDto, text: String): DmMessageDto {
        val history = messages.getValue(convo.id).toList()
        val sent = addMessage(convo, false, text)
        later(1000) {
            addMessage(convo, true, OfflineChaosEngine.generateDmReply(bots.getValue(convo.botId).toProfile(), text, history))
        }
        return sent
    }

    private fun later(delayMs: Long, block: () -> Unit) {
        worker.schedule(Runnable(block), delayMs, TimeUnit.MILLISECONDS)
    }

    private fun now() = Instant.now().toString()

    private fun newId() = UUID.randomUUID().toString()

    private companion object {
        const val JSON = "application/json; charset=utf-8"
    }
}
