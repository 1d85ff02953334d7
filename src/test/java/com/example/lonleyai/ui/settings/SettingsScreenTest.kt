/*
 * Tests for the settings screen, each with a signed-up ViewModel and the stub backend, and
 * SettingsScreen composed in setUp. They check that a language chip saves the profile language,
 * that the connection test reaches the backend, and that deleting the profile takes two
 * confirmations. The confirm helper clicks only clickable nodes inside a dialog, so equal labels
 * elsewhere are ignored.
 */
package com.example.lonleyai.ui.settings

import android.app.Application
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.shows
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
class SettingsScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var backend: StubBackend
    private lateinit var vm: ChaosViewModel
    /**
     * Holds the value passed to onProfileDeleted, and stays null until it runs.
     */
    private var deleted: Int? = null

    @Before fun setUp() {
        backend = startBackend()
        vm = signedUpViewModel("tester", "Tester")
        rule.setContent { SettingsScreen(vm, onBack = {}, onEditProfile = {}, onSwitchProfile = {}, onProfileDeleted = { deleted = it }) }
    }

    @After fun tearDown() = backend.stop()

    /**
     * hasClickAction skips a dialog title that shares the button's label.
     */
    private fun confirm(label: String) =
        rule.onNode(hasText(label) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    @Test fun languageChipSetsTheProfileLanguage() {
        rule.onNodeWithText("Turkish").performScrollTo().performClick()
        waitFor("language saved") { vm.state.value.activeProfile?.language == "Turkish" }
    }

    @Test fun testReachesTheStandIn() {
        rule.onNodeWithText("Test").performScrollTo().performClick()
        // The status code from the backend is shown in the label.
        waitFor("connected") { rule.shows("Connected (200)") }
    }

    /**
     * After the first confirmation the profile is still stored. Only "Yes, Delete Forever" removes
     * it, and that is when the callback gets 0.
     */
    @Test fun deletingTheProfileAsksTwice() {
        rule.onNodeWithText("Remove this profile from this device").performScrollTo().performClick()
        confirm("Delete Profile")
        assertEquals(1, ProfileRepository(app).getAllProfiles().size)
        confirm("Yes, Delete Forever")
        assertEquals(0, deleted)
        assertEquals(0, ProfileRepository(app).getAllProfiles().size)
    }
}
