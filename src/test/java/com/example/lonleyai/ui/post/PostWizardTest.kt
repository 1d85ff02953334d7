/*
 * Tests for the post wizard with a signed-up ViewModel and the stub backend. The wizard is driven
 * only through its Next and Cancel buttons and its single text field. One test takes a
 * caption-only post through the Photo, Caption, Options and Preview steps to sharing, and waits
 * for bot comments in the feed. Others check the caption limits under the spicy start, and that
 * Cancel asks before it throws away a draft.
 */
package com.example.lonleyai.ui.post

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.signedUpViewModel
import com.example.lonleyai.startBackend
import com.example.lonleyai.stubs.StubBackend
import com.example.lonleyai.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostWizardTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var backend: StubBackend
    private lateinit var vm: ChaosViewModel

    @Before fun setUp() {
        backend = startBackend()
        vm = signedUpViewModel("tester", "Tester")
    }

    @After fun tearDown() = backend.stop()

    /**
     * Next is the one button that moves the wizard forward, whatever the step.
     */
    private fun next() = rule.onNodeWithText("Next").performClick()
    /**
     * Targets the only text field on the current step.
     */
    private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextInput(text)

    @Test fun captionOnlyPostGoesThroughTheFourStepsAndGetsBotComments() {
        // Waits for the bots, so that there are bots to comment on the shared post.
        waitFor("profile signed in with bots") { vm.state.value.bots.isNotEmpty() }
        var shared = false
        rule.setContent { PostWizard(vm, PostStart.Blank, onDismiss = {}, onShared = { shared = true }) }
        rule.onNodeWithText(PostStep.Photo.subtitle).assertIsDisplayed()
        // Skips the Photo step without a picture, making the post caption-only.
        next()
        type("My sourdough came out flat again")
        next()
        rule.onNodeWithText(PostStep.Options.subtitle).assertIsDisplayed()
        next()
        rule.onNodeWithText(PostStep.Preview.subtitle).assertIsDisplayed()
        rule.onNodeWithText("Share to Loney AI").performClick()
        waitFor("shared") { shared }
        // firstOrNull with == true keeps the wait going while the feed is empty.
        waitFor("post first in the feed with bot comments") {
            vm.state.value.feed.firstOrNull()
                ?.let { it.caption == "My sourdough came out flat again" && it.comments.isNotEmpty() } == true
        }
    }

    @Test fun captionRules() {
        // Starts on the Caption step with spicy mode switched on.
        rule.setContent { PostWizard(vm, PostStart.Spicy, onDismiss = {}, onShared = {}) }
        // Spicy start: the Caption step, spicy mode on; Next on an empty caption stays with the error.
        waitFor("spicy mode") { vm.state.value.spicyModeEnabled }
        next()
        rule.onNodeWithText("Write something first").assertIsDisplayed()
        rule.onNodeWithText(PostStep.Caption.subtitle).assertIsDisplayed()
        // Input past 300 characters is not taken.
        type("a".repeat(301))
        rule.onNodeWithText("0/300").assertExists()
        type("a".repeat(300))
        type("b")
        rule.onNodeWithText("300/300").assertExists()
    }

    /**
     * Cancel on an empty draft dismisses at once, so dismissed becomes 1. Once text has been
     * typed, Cancel only shows "Discard post?". dismissed stays 1 until Discard raises it to 2.
     */
    @Test fun closingWithADraftAsksToDiscard() {
        var dismissed = 0
        rule.setContent { PostWizard(vm, PostStart.Blank, onDismiss = { dismissed++ }, onShared = {}) }
        rule.onNodeWithText("Cancel").performClick()
        assertEquals(1, dismissed)
        next()
        type("half a thought")
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Discard post?").assertIsDisplayed()
        assertEquals(1, dismissed)
        rule.onNodeWithText("Discard").performClick()
        assertEquals(2, dismissed)
    }
}
