/*
 * Checks one direct-message round trip against the stub backend. The test opens the chat with the
 * first bot of a signed-up profile, sends a text, and waits for the text, the typing dots, and
 * then the bot's reply. Back flips a state flag that recomposes into the inbox, which must list
 * the chat. The backend is stopped in finally, so a wait that times out still shuts it down.
 */
package com.example.lonleyai.ui.dm

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.lonleyai.shows
import com.example.lonleyai.signedUpViewModel
import com.example.lonleyai.startBackend
import com.example.lonleyai.waitFor
import dev.chrisbanes.haze.HazeState
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DmScreensTest {
    @get:Rule val rule = createComposeRule()

    @Test fun aSentMessageShowsThenTheBotsReplyAndTheInboxListsTheChat() {
        val backend = startBackend()
        try {
            val vm = signedUpViewModel("chatter", "Chatter")
            val bot = vm.state.value.bots.first()
            var inbox by mutableStateOf(false)
            rule.setContent {
                // remember keeps one HazeState while the content switches between the chat and the
                // inbox.
                val haze = remember { HazeState() }
                if (inbox) DmInboxScreen(vm, haze, onBack = {}, onOpenChat = {})
                else DmChatScreen(vm, haze, bot.id, onBack = { inbox = true })
            }

            // The chat's text field is found by its set-text action rather than by a label.
            rule.onNode(hasSetTextAction()).performTextInput("hello there")
            rule.onNodeWithContentDescription("Send").performClick()
            waitFor("the sent message and the typing dots") { rule.shows("hello there") && rule.shows("typing…") }
            // The reply is read from the ViewModel state and then looked for on screen, so the
            // test does not depend on its wording.
            waitFor("the bot's reply") { vm.state.value.dmConversations[bot.id]?.messages?.last()?.fromBot == true }
            val reply = vm.state.value.dmConversations.getValue(bot.id).messages.last().text
            waitFor("the reply on screen") { rule.shows(reply) && !rule.shows("typing…") }

            // In the chat, Back only sets inbox, and the inbox must then show the bot's username
            // together with the reply.
            rule.onNodeWithContentDescription("Back").performClick()
            waitFor("the conversation in the inbox") { rule.shows(bot.username) && rule.shows(reply) }
        } finally {
            backend.stop()
        }
    }
}
