package com.example.lonleyai.engine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lonleyai.data.ServerRepository
import com.example.lonleyai.data.model.DmConversation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChaosViewModel(application: Application) : AndroidViewModel(application) {

    private val server = ServerRepository()

    private val _state = MutableStateFlow(AppState())
    val state: StateFlow<AppState> = _state.asStateFlow()

    // Maps local bot id -> server DM conversation id.
    private val dmConversationIds = mutableMapOf<String, String>()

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
            val bot = convo.bot.ensureBotInState()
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
                    botId = bot.id,
                    bot = bot,
                    messages = messages,
                    lastMessageTime = lastTime,
                    isBotTyping = existing?.isBotTyping ?: false
                )
                s.copy(dmConversations = s.dmConversations + (bot.id to conv))
            }
        }
    }

}
