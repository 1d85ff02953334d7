package com.example.lonleyai.engine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lonleyai.data.ServerRepository
import com.example.lonleyai.data.model.AppNotification
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.DmConversation
import com.example.lonleyai.data.model.DmMessage
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChaosViewModel(application: Application) : AndroidViewModel(application) {

    private val server = ServerRepository

    // ── State ─────────────────────────────────────────────────────────────────

    private val _state = MutableStateFlow(AppState())
    val state: StateFlow<AppState> = _state

    // ── Server polling ────────────────────────────────────────────────────────

    private var processedMessageIds = mutableSetOf<String>()

    // Maps local botId -> serverDmId so we don't re-create DMs on every send
    private val dmConversationIds = mutableMapOf<String, String>()

    // ── Profile / UI ──────────────────────────────────────────────────────────

    fun toggleSpicyMode() = _state.update { it.copy(spicyModeEnabled = !it.spicyModeEnabled) }

    // ── Bot DM ────────────────────────────────────────────────────────────────

    fun sendBotDm(bot: BotProfile, messageText: String) {
        val msgId  = UUID.randomUUID().toString()
        val now    = System.currentTimeMillis()
        val newMsg = DmMessage(id = msgId, fromBot = true, text = messageText, timestamp = now)
        val notifId = UUID.randomUUID().toString()
        val notification = AppNotification.DmNotif(
            id = notifId, bot = bot, preview = messageText)
        _state.update { state ->
            val conv = state.dmConversations[bot.id] ?: DmConversation(botId = bot.id, bot = bot)
            // The new notification goes first, so the list stays newest-first.
            state.copy(
                dmConversations = state.dmConversations + (bot.id to conv.copy(
                    messages = conv.messages + newMsg,
                    lastMessageAt = now
                )),
                notifications = listOf(notification) + state.notifications,
                latestNotification = notification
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
            val conv = state.dmConversations[botId] ?: DmConversation(botId = botId, bot = bot)
            // botIsTyping stays true until a reply arrives, a failure path clears it, or the poll
            // times out.
            state.copy(
                dmConversations = state.dmConversations + (botId to conv.copy(
                    messages = conv.messages + userMsg,
                    lastMessageAt = sentAt,
                    botIsTyping = true       // "..." indicator while server waits for reply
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
            val deadline = System.currentTimeMillis() + 20_000L
            while (System.currentTimeMillis() < deadline && !replyFound) {
                delay(2_000)     // check every 2 s
                val msgs = server.getDmMessages(profileId, serverDmId)
                val last = msgs.lastOrNull()
                val alreadyKnown = _state.value.dmConversations[botId]
                    ?.messages?.any { it.id == last?.id } ?: false
                // Only the newest server message counts. If it is the user's own message or one
                // already shown (matched by id), polling goes on.
                if (last != null && last.fromBot && !alreadyKnown) {
                    val botMsg = last.toLocalDmMessage()
                    // botIsTyping=false immediately — bot message appears in the list
                    _state.update { s ->
                        val conv = s.dmConversations[botId] ?: return@update s
                        s.copy(dmConversations = s.dmConversations + (botId to conv.copy(
                            messages = conv.messages + botMsg,
                            lastMessageAt = botMsg.timestamp,
                            botIsTyping = false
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
            state.copy(dmConversations = state.dmConversations + (botId to conv.copy(botIsTyping = false)))
        }
    }
}
