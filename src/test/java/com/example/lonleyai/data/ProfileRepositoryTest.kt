/*
 * Exercises ProfileRepository persistence on the Robolectric context: one instance saves,
 * activates, overwrites and sets a password, then a fresh instance must read it all back, check
 * the password and delete.
 */
package com.example.lonleyai.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.lonleyai.data.model.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileRepositoryTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun savesTwoProfilesSwitchesTheActiveOneAndReadsBothBack() {
        val repo = ProfileRepository(ctx)
        val ada = UserProfile(repo.newProfileId(), "ada", "Ada", "first")
        // Only bob gets a password hash, so verifyPassword below is tested on bob, the active
        // profile.
        val bob = UserProfile(repo.newProfileId(), "bob", "Bob", "second", passwordHash = repo.hashPassword("pw"))
        repo.saveProfile(ada)
        repo.saveProfile(bob)
        repo.setActiveProfile(ada.id)
        repo.setActiveProfile(bob.id)
        // Saving a copy with bob's id replaces the stored entry rather than adding a third, as the
        // two-username list below confirms.
        repo.saveProfile(bob.copy(bio = "edited"))

        // a second repository reads what the first wrote, as the app does after a restart
        val again = ProfileRepository(ctx)
        // The list keeps save order, ada before bob, despite bob being saved twice.
        assertEquals(listOf("ada", "bob"), again.getAllProfiles().map { it.username })
        assertEquals("edited", again.getActiveProfile()?.bio)
        assertTrue(again.verifyPassword(again.getActiveProfile()!!, "pw"))
        assertFalse(again.verifyPassword(again.getActiveProfile()!!, "wrong"))

        // Deleting the active profile also clears the active id, leaving ada stored but not made
        // active.
        again.deleteProfile(bob.id)
        assertEquals(null, again.getActiveProfileId())
        assertEquals(listOf(ada.id), again.getAllProfiles().map { it.id })
    }
}
