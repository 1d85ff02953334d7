/*
 * A single Robolectric test walks the notifications screen against the stub backend. A DM to the
 * first bot must raise a "New" notification whose tap hands that bot's id to onOpenDm. A user post
 * must then draw a comment notification. Tapping it opens the commenting bot's profile, where
 * Follow turns into "Takipte" and one of the bot's posts opens as a detail view in place of the
 * profile.
 */
package com.example.lonleyai.ui.notifications

import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.lonleyai.data.model.AppNotification
import com.example.lonleyai.shows
import com.example.lonleyai.signedUpViewModel
import com.example.lonleyai.startBackend
import com.example.lonleyai.waitFor
import dev.chrisbanes.haze.HazeState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsScreenTest {
    @get:Rule val rule = createComposeRule()

    // No code makes Follow notifications, so the follow goes through the profile a comment opens.
    @Test fun aDmOpensTheChatAndACommentOpensTheBotWhereFollowFlipsAndItsPostOpens() {
        val backend = startBackend()
        try {
            val vm = signedUpViewModel("notified", "Notified")
            // Holds the id passed to onOpenDm, and stays null until a notification is tapped.
            var openedDm: String? = null
            rule.setContent { NotificationsScreen(vm, remember { HazeState() }, onOpenDm = { openedDm = it }) }

            val greeter = vm.state.value.bots.first()
            vm.sendBotDm(greeter, "hey")
            waitFor("the DM notification") { rule.shows("New") }
            // substring = true, because the notification text carries more than the matched
            // phrase.
            rule.onNode(hasText("sent you a message: hey", substring = true)).performClick()
            assertEquals(greeter.id, openedDm)

            vm.submitUserPost("Sunset at the beach")
            // Waits with a 40-second limit until the first notification is a comment notification.
            // Its bot is the one followed below.
            waitFor("a comment notification", 40_000) { vm.state.value.notifications.first() is AppNotification.CommentNotif }
            val bot = vm.state.value.notifications.first().bot
            // onFirst, because the bot may have left more than one comment notification.
            rule.onAllNodes(hasText("${bot.username} commented:", substring = true)).onFirst().performClick()
            waitFor("the bot's profile") { rule.shows("@${bot.username}") && rule.shows("Takip Et") }
            rule.onNodeWithText("Takip Et").performClick()
            waitFor("the follow") { rule.shows("Takipte") }

            // The bot's posts load into botPosts separately from the profile header, so the test
            // waits for them before reading a caption.
            waitFor("the bot's own posts") { vm.state.value.botPosts[bot.id].orEmpty().isNotEmpty() }
            val caption = vm.state.value.botPosts.getValue(bot.id).first().caption
            waitFor("the post in the profile") { rule.shows(caption) }
            rule.onNodeWithText(caption).performClick()
            // The detail view replaces the profile: "Post" shows and the follow label is gone.
            waitFor("the post detail in place of the profile") { rule.shows("Post") && !rule.shows("Takipte") }
        } finally {
            backend.stop()
        }
    }
}
