/*
 * Tests for the feed screen that share one setup. The setup starts the stub backend, builds a
 * ViewModel, waits for the start-up feed, creates a profile, composes FeedScreen, and waits until
 * the feed has reloaded. Helpers count drawn copies of a text, match nodes only inside dialogs,
 * and pick the highest of several like nodes, since every post repeats its Like, Comments and Menu
 * buttons. The tests cover likes and comment threads, reporting a post, and a bot profile whose
 * follow brings a story.
 */
package com.example.lonleyai.ui.feed

import android.app.Application
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.shows
import com.example.lonleyai.startBackend
import com.example.lonleyai.stubs.StubBackend
import com.example.lonleyai.waitFor
import dev.chrisbanes.haze.HazeState
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedScreenTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var backend: StubBackend
    private lateinit var vm: ChaosViewModel

    @Before fun setUp() {
        backend = startBackend()
        vm = ChaosViewModel(ApplicationProvider.getApplicationContext<Application>())
        // As in the app, the profile is made once the start-up sync is done (it clears the feed).
        waitFor("the feed before sign-in") { vm.state.value.feed.isNotEmpty() }
        vm.createProfile("tester", "Tester", "", "", "")
        rule.setContent { FeedScreen(vm, remember { HazeState() }, onOpenDm = {}, onOpenInbox = {}) }
        // Waiting for isLoadingFeed to be false as well means the tests act on the loaded posts,
        // not on a list that is about to be replaced.
        waitFor("the bots' posts") { vm.state.value.run { feed.isNotEmpty() && !isLoadingFeed } }
    }

    @After fun tearDown() = backend.stop()

    /**
     * True only for an exact count. For example, a text drawn twice makes drawn(text) false with
     * the default of 1.
     */
    private fun drawn(text: String, times: Int = 1) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size == times

    /**
     * Keeps the same text in the feed behind the dialog from matching.
     */
    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    // The lazy list keeps its items in no fixed order in the tree, so the one on top is taken.
    private fun topmost(nodes: SemanticsNodeInteractionCollection): SemanticsNodeInteraction =
        nodes[nodes.fetchSemanticsNodes().withIndex().minBy { it.value.boundsInRoot.top }.index]

    @Test fun postsShowAndTakeLikesAndComments() {
        // onFirst, because a caption can be drawn more than once.
        rule.onAllNodesWithText(vm.state.value.feed.first().caption).onFirst().assertIsDisplayed()

        // No post has a like yet, so the tapped one is the only "1 likes".
        topmost(rule.onAllNodesWithContentDescription("Like")).performClick()
        waitFor("the like saved") { vm.state.value.feed.any { it.likedByMe && it.likeCount == 1 } }
        rule.onNodeWithText("1 likes").assertIsDisplayed()

        topmost(rule.onAllNodesWithContentDescription("Comments")).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Nice shot")
        rule.onNodeWithContentDescription("Send comment").performClick()
        waitFor("the comment in the sheet") { drawn("Nice shot") }

        // A bot answers; a reply to its answer draws another answer in the same thread.
        val comments = { vm.state.value.feed.first { it.comments.isNotEmpty() }.comments }
        // Compares the number of nodes with the number of comments that carry the text. For
        // example, two comments reading "Nice shot" need two drawn nodes.
        val allDrawn = { text: String -> drawn(text, comments().count { it.text == text }) }
        // A comment with a null author is taken to be the user's own. singleOrNull requires
        // exactly one bot answer before the thread goes on.
        waitFor("the bot's answer") { comments().singleOrNull { it.author != null }?.let { allDrawn(it.text) } == true }
        // Replies through the last Reply button in the sheet.
        rule.onAllNodesWithText("Reply").onLast().performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Thanks")
        rule.onNodeWithContentDescription("Send comment").performClick()
        // The second bot comment, at index 1, is the answer to the reply. It must be drawn as many
        // times as its text occurs.
        waitFor("the bot's answer to the reply") { comments().filter { it.author != null }.let { it.size == 2 && allDrawn(it[1].text) } }
    }

    @Test fun postMenuReportsThePost() {
        topmost(rule.onAllNodesWithContentDescription("Menu")).performClick()
        rule.onNodeWithText("Report").performClick()
        rule.onNodeWithText("Report post").assertIsDisplayed()
        // The second "Report" is the confirm button of the "Report post" dialog. onNodeWithText
        // needs exactly one match, so only that button may carry the label at this point.
        rule.onNodeWithText("Report").performClick()
        waitFor("the report sent") { vm.state.value.message?.startsWith("Report sent") == true }
    }

    @Test fun botNameOpensItsProfileWhoseFollowBringsItsStory() {
        val post = vm.state.value.feed.first()
        val bot = post.author!!
        // onFirst, because the bot's name appears on each of its posts.
        rule.onAllNodesWithText(bot.username).onFirst().performClick()
        inDialog("@${bot.username}").assertIsDisplayed()
        // The profile grid fills from botPosts, which loads asynchronously.
        waitFor("its posts in the grid") { vm.state.value.botPosts[bot.id] != null }
        inDialog(post.caption).assertIsDisplayed()

        rule.onNodeWithText("Takip Et").performClick()
        waitFor("the follow") { rule.shows("Takipte") }
        rule.onNodeWithContentDescription("Kapat").performClick()

        // Following gives the bot a story; its bubble is the name in the row that scrolls sideways.
        waitFor("the story") { vm.state.value.stories.isNotEmpty() }
        // Matches nodes whose parent scrolls horizontally. This picks the story bubble rather than
        // the same name on a post.
        val inStoriesRow = hasParent(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
        rule.onNode(hasText(bot.username) and inStoriesRow).performClick()
        inDialog(vm.state.value.stories.first().text).assertIsDisplayed()
        inDialog("Message ${bot.username}").assertIsDisplayed()
    }
}
