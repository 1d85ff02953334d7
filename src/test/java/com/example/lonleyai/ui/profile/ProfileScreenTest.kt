/*
 * Tests for the profile screens against the stub backend, using a fresh ViewModel. One test
 * unlocks a password-protected profile from the switcher that ProfileScreen opens for the pending
 * "switch" action. The other edits the bio and checks that autosave writes it to the local
 * ProfileRepository at once and to the stub backend's user record later. That record is private to
 * the backend, so it is read through reflection.
 */
package com.example.lonleyai.ui.profile

import android.app.Application
import androidx.compose.runtime.remember
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.settled
import com.example.lonleyai.startBackend
import com.example.lonleyai.stubs.StubBackend
import com.example.lonleyai.waitFor
import dev.chrisbanes.haze.HazeState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var backend: StubBackend
    private lateinit var vm: ChaosViewModel

    @Before fun setUp() {
        backend = startBackend()
        vm = ChaosViewModel(app)
    }

    @After fun tearDown() = backend.stop()

    /**
     * ana has the password "secret" and bo has none. bo, created last, starts out active. One
     * wrong password leaves 4 tries and does not switch the profile.
     */
    @Test fun switcherFromSettingsUnlocksAProtectedProfile() {
        vm.createProfile("ana", "Ana", "", "", "secret")
        vm.createProfile("bo", "Bo", "", "", "")
        var consumed = false
        rule.setContent {
            ProfileScreen(vm, remember { HazeState() }, onOpenSettings = {}, onOpenEdit = {},
                pendingAction = "switch", onActionConsumed = { consumed = true })
        }
        rule.onNodeWithText("@ana").performClick()
        rule.onNodeWithText("Enter room password").performTextInput("wrong")
        rule.onNodeWithText("Unlock").performClick()
        rule.onNodeWithText("Wrong password (4 tries left)").assertIsDisplayed()
        assertEquals("bo", vm.state.value.activeProfile?.username)
        rule.onNodeWithText("Enter room password").performTextInput("secret")
        rule.onNodeWithText("Unlock").performClick()
        waitFor("ana active") { vm.state.value.activeProfile?.username == "ana" }
        // Checked only after the switch, so the pending action is reported as used by this point.
        assertTrue(consumed)
    }

    @Test fun editingTheBioAutosavesToTheStoreAndTheStandIn() {
        vm.createProfile("tester", "Tester", "old bio", "", "")
        // The id is kept so that the profile can be found again in the repository.
        val id = vm.state.value.activeProfileId!!
        // Also waits for settled(), so that start-up work is done before the editor is composed.
        waitFor("signed in") { vm.state.value.bots.isNotEmpty() && settled() }
        val p = vm.state.value.activeProfile!!
        rule.setContent {
            EditProfileScreen(p.displayName, p.bio, p.pronouns, p.avatarUrl, p.bannerUrl, p.username,
                onAutoSave = vm::autoSaveProfileField, onSave = { _, _, _, _, _ -> }, onBack = {},
                onUploadImage = vm::uploadProfileImage)
        }
        // The input goes in front of the existing text, so "new " plus "old bio" gives "new old
        // bio". The local store is read without waiting, while the backend needs waitFor.
        rule.onNodeWithText("old bio").performTextInput("new ")
        assertEquals("new old bio", ProfileRepository(app).getAllProfiles().single { it.id == id }.bio)
        waitFor("the bio on the stand-in") { standInProfile("tester")?.field("bio") == "new old bio" }
    }

    // The stand-in keeps its users private; read one's last profile update through reflection.
    private fun standInProfile(username: String): Any? {
        // Reads the backend's private users map, keyed by username. Each value holds its last
        // profile in a field named "profile".
        val users = StubBackend::class.java.getDeclaredField("users").apply { isAccessible = true }.get(backend)
        return (users as Map<*, *>)[username]?.field("profile")
    }

    /**
     * getDeclaredField looks only at the object's own class, so inherited fields are not found.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
}
