/*
 * Drives MainActivity under Robolectric and the Compose test rule against a StubBackend started
 * before each test and stopped after it. A test either launches with no stored profile, which
 * lands on onboarding, or uses launchSignedIn, which stores an active profile first and blocks
 * until the feed is loaded and settled. Tests then click nodes found by text or content
 * description and check on-screen text, the ChaosViewModel state reached through
 * ViewModelProvider, or whether back presses finish the activity.
 */
package com.example.lonleyai

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.data.model.UserProfile
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.stubs.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * An empty compose rule hosts no activity of its own; it finds the Compose content of whatever
     * ActivityScenario launches, so each test launches its own.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var backend: StubBackend

    @Before fun setUp() { backend = startBackend() }
    @After fun tearDown() = backend.stop()

    private fun ActivityScenario<MainActivity>.vm(): ChaosViewModel {
        var vm: ChaosViewModel? = null
        // ViewModelProvider on the activity returns the instance the activity's screens use, so
        // the test reads and changes the app's own state; onActivity runs the block before
        // returning, so vm is set before the !!.
        onActivity { vm = ViewModelProvider(it)[ChaosViewModel::class.java] }
        return vm!!
    }

    // A profile stored as active, as after an earlier sign-up: the app starts on the feed.
    private fun launchSignedIn(): ActivityScenario<MainActivity> {
        // Writing the profile through ProfileRepository before launch makes the activity find an
        // active profile at start-up instead of showing onboarding.
        ProfileRepository(RuntimeEnvironment.getApplication()).run {
            val p = UserProfile(newProfileId(), "tester", "Tester", "")
            saveProfile(p)
            setActiveProfile(p.id)
        }
        return ActivityScenario.launch(MainActivity::class.java).also { sc ->
            val vm = sc.vm()
            // settled() is needed too: a feed that just became non-empty may still have loads in
            // flight that would change state under the test.
            waitFor("the feed") { vm.state.value.feed.isNotEmpty() && settled() }
        }
    }

    @Test fun withNoProfileOnboardingRegistersAndLandsOnTheFeed() {
        val sc = ActivityScenario.launch(MainActivity::class.java)
        // The field is found by its visible text and scrolled into view before typing, since
        // onboarding may not fit on the Robolectric screen.
        rule.onNodeWithText("username").performScrollTo().performTextInput("ada")
        rule.onNodeWithText("Hesap Oluştur").performScrollTo().performClick()
        val vm = sc.vm()
        // Waiting for settled() after registration keeps the feed caption check from racing a load
        // still in flight.
        waitFor("the bots' posts") { vm.state.value.feed.isNotEmpty() && settled() }
        assertEquals("ada", vm.state.value.activeProfile?.username)
        rule.onNodeWithText(vm.state.value.feed.first().caption, substring = true).assertExists()
    }

    @Test fun eachBottomTabOpensItsScreen() {
        launchSignedIn()
        rule.onNodeWithContentDescription("Explore").performClick()
        rule.onNodeWithText("Keşfet & Etkileşim").assertExists()
        rule.onNodeWithContentDescription("Create post").performClick()
        rule.onNodeWithText("Create a post").assertExists()
        rule.onNodeWithContentDescription("Notifications").performClick()
        rule.onNodeWithText("Activity").assertExists()
        // Matching exactly T together with a click action singles out one clickable node, after
        // which the @tester handle must be shown.
        rule.onNode(hasText("T") and hasClickAction()).performClick()
        rule.onNodeWithText("@tester").assertExists()
        rule.onNodeWithContentDescription("Feed").performClick()
        // The Messages button is what the other tests treat as the sign that the feed screen is
        // shown.
        rule.onNodeWithContentDescription("Messages").assertExists()
    }

    @Test fun theInboxOpensFromTheFeedAndAChatFromTheInbox() {
        val sc = launchSignedIn()
        val vm = sc.vm()
        val bot = vm.state.value.bots.first()
        vm.sendUserMessage(bot.id, "hello there")
        // Waiting for the bot's reply and settled() before navigating keeps the inbox from opening
        // while the conversation is still changing.
        waitFor("the bot's reply") { vm.state.value.dmConversations[bot.id]?.messages?.lastOrNull()?.fromBot == true && settled() }
        rule.onNodeWithContentDescription("Messages").performClick()
        rule.onNodeWithText(bot.username).performClick()
        rule.onNodeWithText("hello there").assertExists()
    }

    @Test fun backTwiceOnTheFeedFinishesTheActivity() {
        val sc = launchSignedIn()
        rule.onNodeWithContentDescription("Messages").assertExists()
        // finishing starts true, so the first assert also fails if onActivity never ran the block;
        // the first back press on the feed must leave the activity running and only the second may
        // finish it.
        var finishing = true
        sc.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
        assertFalse(finishing)
        sc.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
        assertTrue(finishing)
    }

    @Test fun deletingTheLastProfileReturnsToTheOnboarding() {
        val sc = launchSignedIn()
        rule.onNode(hasText("T") and hasClickAction()).performClick()
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Delete Profile").performScrollTo().performClick()
        // Once the dialog opens two nodes read Delete Profile; restricting to a clickable one
        // inside a dialog presses the dialog's button rather than the settings entry.
        rule.onNode(hasText("Delete Profile") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        rule.onNodeWithText("Yes, Delete Forever").performClick()
        // After deletion onboarding must be back and the feed's Messages button gone.
        rule.onNodeWithText("username").assertExists()
        rule.onNodeWithContentDescription("Messages").assertDoesNotExist()
        // Here finishing starts false, so the assert passes only if a single back press on
        // onboarding finishes the activity, unlike the feed's two.
        var finishing = false
        sc.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
        assertTrue(finishing)
    }
}
