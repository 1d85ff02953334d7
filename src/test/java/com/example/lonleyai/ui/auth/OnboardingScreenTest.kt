/*
 * Robolectric Compose tests for the onboarding screen, each run against a stub backend that is
 * started before the test and stopped after it. Fields are found by their placeholder text,
 * scrolled into view and typed into. The tests check what the form hands to its onCreateProfile
 * callback, when the create button stays disabled, and that signing in to a profile already on the
 * device checks its password. The ViewModel and ProfileRepository are built from the same
 * Application context, so profiles the ViewModel creates are the ones the screen offers for
 * sign-in.
 */
package com.example.lonleyai.ui.auth

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.startBackend
import com.example.lonleyai.stubs.StubBackend
import com.example.lonleyai.ui.profile.CreateProfileSheet
import com.example.lonleyai.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Assigned in setUp before every test and stopped in tearDown, so each test gets its own
     * running backend.
     */
    private lateinit var backend: StubBackend

    @Before fun setUp() { backend = startBackend() }
    @After fun tearDown() = backend.stop()

    /**
     * Scrolls before typing so that fields further down the form can be reached.
     */
    private fun type(placeholder: String, text: String) =
        rule.onNodeWithText(placeholder).performScrollTo().performTextInput(text)

    /**
     * The typed username "Ada Love" is expected back as "ada_love", lowercased with the space
     * turned into an underscore. The chip labelled "Anime" is expected as the tag "anime", and the
     * language as "Turkish".
     */
    @Test fun formHandsWhatWasTypedToOnCreateProfile() {
        var fields: RegisterFields? = null
        rule.setContent { OnboardingScreen(ProfileRepository(app), onCreateProfile = { fields = it }, onSignInExisting = {}) }
        type("username", "Ada Love")
        type("name - optional", "Ada")
        type("bio - optional", "counting engines")
        type("pronouns - optional", "she/her")
        type("password - optional", "pw")
        type("confirm password", "pw")
        // Scrolling to the genres brings the language row above them into view as well.
        rule.onNodeWithText("Anime").performScrollTo().performClick()
        rule.onNodeWithText("Turkish").performClick()
        rule.onNodeWithText("Hesap Oluştur").performScrollTo().performClick()
        // fields stays null until the callback runs, so the !! fails the test if the click never
        // reached onCreateProfile.
        val f = fields!!
        assertEquals(
            listOf("ada_love", "Ada", "counting engines", "she/her", "pw", "Turkish", listOf("anime")),
            listOf(f.username, f.displayName, f.bio, f.pronouns, f.password, f.language, f.genreTags),
        )
    }

    /**
     * With no username the button is off. A username alone turns it on, because the password is
     * optional. A password with an empty confirmation no longer matches, so the button goes off
     * again. The same username rule is then checked on CreateProfileSheet, whose button reads
     * "Create Profile".
     */
    @Test fun createStaysOffWithoutAUsernameOrWithUnmatchedPasswords() {
        var sheet by mutableStateOf(false)
        rule.setContent {
            if (sheet) CreateProfileSheet(onDismiss = {}, onCreateProfile = { _, _, _, _, _, _, _, _, _, _ -> })
            else OnboardingScreen(ProfileRepository(app), onCreateProfile = {}, onSignInExisting = {})
        }
        // Finds the button by its Turkish label.
        val create = rule.onNodeWithText("Hesap Oluştur")
        create.performScrollTo().assertIsNotEnabled()
        type("username", "ada")
        create.assertIsEnabled()
        type("password - optional", "pw")
        create.assertIsNotEnabled()

        // Flipping this state swaps the composition from the onboarding screen to the sheet. The
        // create node found above is not used after this.
        sheet = true
        rule.onNodeWithText("Create Profile").performScrollTo().assertIsNotEnabled()
        type("username", "ada")
        rule.onNodeWithText("Create Profile").assertIsEnabled()
    }

    /**
     * ana is created with the password "secret" and bo with none. The assertion below shows that
     * bo, created last, is the active profile. A wrong password keeps bo active and shows an
     * error. The right one makes ana active once onSignInExisting has synced the ViewModel, which
     * the test waits for.
     */
    @Test fun signingInToADeviceProfileChecksItsPassword() {
        val vm = ChaosViewModel(app)
        vm.createProfile("ana", "Ana", "", "", "secret")
        vm.createProfile("bo", "Bo", "", "", "")
        rule.setContent { OnboardingScreen(ProfileRepository(app), onCreateProfile = {}, onSignInExisting = { vm.syncActiveProfile() }) }
        rule.onNodeWithText("Hesabım Var, Giriş Yap").performScrollTo().performClick()
        rule.onNodeWithText("@ana").performClick()
        type("password", "wrong")
        rule.onNodeWithText("Giriş Yap").performScrollTo().performClick()
        rule.onNodeWithText("Wrong password").assertIsDisplayed()
        assertEquals("bo", vm.state.value.activeProfile?.username)
        type("password", "secret")
        rule.onNodeWithText("Giriş Yap").performClick()
        waitFor("ana signed in") { vm.state.value.activeProfile?.username == "ana" }
    }
}
