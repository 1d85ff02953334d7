/*
 * Tests ChaosViewModel end to end against a StubBackend started per test, with the real
 * NetworkModule repository and ProfileRepository on the Robolectric application. A view model
 * starts either with no profile (startedVm, then signUp) or with a stored active profile
 * (signedInVm); both wait until loading stops, and mostly until settled() holds, so no start-up
 * load overtakes the action under test. Results are checked in view-model state, through server
 * calls, in the stored profile, or in the StubBackend's private users map read by reflection.
 */
package com.example.lonleyai.engine

import android.app.Application
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.example.lonleyai.data.NetworkModule
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.data.api.UpdateProfileRequest
import com.example.lonleyai.data.model.AppNotification
import com.example.lonleyai.data.model.UserProfile
import com.example.lonleyai.settled
import com.example.lonleyai.startBackend
import com.example.lonleyai.stubs.StubBackend
import com.example.lonleyai.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChaosViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var backend: StubBackend

    @Before fun setUp() { backend = startBackend() }
    @After fun tearDown() = backend.stop()

    /**
     * A getter, so each use asks NetworkModule again; tokenFor on it must see the token the view
     * model's sign-up stored, which signUp relies on.
     */
    private val server get() = NetworkModule.serverRepository(app)

    // A view model whose start-up load (no profile yet) has finished, so the next load is the one
    // under test.
    private fun startedVm() = ChaosViewModel(app).also { vm ->
        waitFor("start-up load") { !vm.state.value.isLoadingFeed }
    }

    private fun ChaosViewModel.signUp(username: String) {
        createProfile(username, "Tester", "bio", "", "")
        // The !! expects createProfile to have set activeProfileId by the time it returns.
        val id = state.value.activeProfileId!!
        // the token is stored in the same main-thread step that starts the profile's feed load
        waitFor("$username registered with a feed") {
            // Requiring both a token and a finished, non-empty feed means the sign-up and its
            // first feed load are done, not just the registration.
            server.tokenFor(id) != null && !state.value.isLoadingFeed && state.value.feed.isNotEmpty() && settled()
        }
    }

    // A profile already stored as active, as after a restart: the view model signs it in and loads.
    private fun signedInVm(): ChaosViewModel {
        ProfileRepository(app).run {
            val p = UserProfile(newProfileId(), "tester", "Tester", "")
            saveProfile(p)
            setActiveProfile(p.id)
        }
        return ChaosViewModel(app).also { vm ->
            waitFor("feed") { !vm.state.value.isLoadingFeed && vm.state.value.feed.isNotEmpty() && settled() }
        }
    }

    // The stand-in keeps its users private; read one through reflection.
    private fun stubUser(username: String): Any {
        // Reads StubBackend's declared field users as a map keyed by username; the !! fails the
        // test at once if that user is missing.
        val users = StubBackend::class.java.getDeclaredField("users").apply { isAccessible = true }.get(backend)
        return (users as Map<*, *>)[username]!!
    }

    /**
     * getDeclaredField only finds fields declared on the object's own class, not inherited ones.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun creatingAProfileRegistersItAndLoadsBotsAndAFeed() {
        val vm = startedVm()
        vm.signUp("newbie")
        assertEquals("newbie", vm.state.value.activeProfile?.username)
        // Only a floor of six bots is checked, so the backend may return more.
        assertTrue(vm.state.value.bots.size >= 6)
    }

    @Test
    fun aPostWithACaptionGetsBotCommentsAndACommentNotification() {
        val vm = signedInVm()
        vm.submitUserPost("golden hour at the beach")
        // The feed's first post is taken as the new one once its caption matches; it must have a
        // comment with an author and a matching CommentNotif, and the toast checked after must be
        // that kind of notification too.
        waitFor("bot comments and a notification") {
            val post = vm.state.value.feed.first()
            post.caption == "golden hour at the beach" && post.comments.any { it.author != null } &&
                vm.state.value.notifications.any { it is AppNotification.CommentNotif && it.postId == post.id }
        }
        assertTrue(vm.state.value.toastNotification is AppNotification.CommentNotif)
    }

    @Test
    fun reactionPollingNeverAddsACommentThatLoadCommentsPutBack() {
        val vm = signedInVm()
        vm.submitUserPost("golden hour at the beach")
        // SystemClock under Robolectric follows the looper clock that waitFor advances 100 ms a
        // round, so the 20_000 below means about 200 rounds of polling.
        val start = SystemClock.uptimeMillis()
        // the user keeps the comment sheet open, which reloads the comments the poll also sees
        waitFor("bot comments over several poll passes") {
            val post = vm.state.value.feed.first()
            // loadComments is called every round, as an open comment sheet would, and the assert
            // inside the condition fails the test at the first duplicate id instead of letting it
            // time out.
            vm.loadComments(post.id)
            val ids = post.comments.map { it.id }
            assertEquals(ids.distinct(), ids)
            // The wait ends only after at least three comments and more than 20_000 ms of looper
            // time, so several polls overlap the reloads.
            ids.size >= 3 && SystemClock.uptimeMillis() - start > 20_000
        }
    }

    @Test
    fun aLikeTogglesAndSurvivesARefresh() {
        val vm = signedInVm()
        val post = vm.state.value.feed.first()
        val pid = vm.state.value.activeProfileId!!
        vm.toggleLike(post.id)
        // toggleLike updates state at once, asserted before any server reply arrives.
        assertTrue(vm.state.value.feed.first { it.id == post.id }.likedByMe)
        // Waiting until the backend's feed shows the like keeps refreshFeed from bringing back a
        // copy from before the like.
        waitFor("like stored") { runBlocking { server.getFeed(pid) }.first { it.id == post.id }.likedByMe }
        vm.refreshFeed()
        waitFor("refresh") { !vm.state.value.isLoadingFeed }
        val again = vm.state.value.feed.first { it.id == post.id }
        assertTrue(again.likedByMe)
        // The count is compared with likeCount captured before the like, so the refresh must show
        // exactly one more.
        assertEquals(post.likeCount + 1, again.likeCount)
    }

    @Test
    fun aDmToABotGetsTheBotsReply() {
        val vm = signedInVm()
        val bot = vm.state.value.bots.first()
        vm.sendUserMessage(bot.id, "hey, how is your day going?")
        // isBotTyping is already true when sendUserMessage returns, before any reply arrives.
        assertTrue(vm.state.value.dmConversations.getValue(bot.id).isBotTyping)
        waitFor("bot reply") { vm.state.value.dmConversations.getValue(bot.id).messages.lastOrNull()?.fromBot == true }
        val convo = vm.state.value.dmConversations.getValue(bot.id)
        assertFalse(convo.isBotTyping)
        // The user's own message is the first one not from the bot, and its text must be stored
        // unchanged.
        assertEquals("hey, how is your day going?", convo.messages.first { !it.fromBot }.text)
    }

    @Test
    fun aNewProfileDmsABotInItsOwnConversation() {
        val vm = startedVm()
        vm.signUp("first")
        val bot = vm.state.value.bots.first()
        vm.sendUserMessage(bot.id, "hello from the first profile")
        waitFor("first reply") { vm.state.value.dmConversations[bot.id]?.messages?.lastOrNull()?.fromBot == true }
        // Signing up a second profile switches the active one; afterwards the same bot id must
        // hold only the second profile's message, so the test fails if the first profile's DM is
        // still there.
        vm.signUp("second")
        vm.sendUserMessage(bot.id, "hello from the second profile")
        waitFor("second reply") { vm.state.value.dmConversations[bot.id]?.messages?.lastOrNull()?.fromBot == true }
        assertEquals(listOf("hello from the second profile"),
            vm.state.value.dmConversations.getValue(bot.id).messages.filter { !it.fromBot }.map { it.text })
    }

    @Test
    fun followingABotBackFlipsItAndBringsItsStory() {
        val vm = signedInVm()
        // first throws NoSuchElementException if every bot already follows back.
        val bot = vm.state.value.bots.first { !it.isFollowingBack }
        vm.followBack(bot.id)
        // followBack flips the flag in state at once; the story and the follower count of one more
        // than before arrive later.
        assertTrue(vm.state.value.bots.first { it.id == bot.id }.isFollowingBack)
        waitFor("story") { vm.state.value.stories.any { it.bot.id == bot.id } }
        assertEquals(bot.followerCount + 1, vm.state.value.bots.first { it.id == bot.id }.followerCount)
    }

    @Test
    fun searchingANameFindsOrMakesThatBot() {
        val vm = signedInVm()
        val known = vm.state.value.bots.size
        vm.searchCharacters("Toxic Hater")
        // isSearchingCharacter is already true when searchCharacters returns.
        assertTrue(vm.state.value.isSearchingCharacter)
        waitFor("found") { !vm.state.value.isSearchingCharacter }
        // A name matching a known bot leaves the bot count unchanged, while a new name must add a
        // bot with that display name and clear the search flag.
        assertEquals(known, vm.state.value.bots.size)
        vm.searchCharacters("Sherlock Holmes")
        waitFor("made") { vm.state.value.bots.any { it.displayName == "Sherlock Holmes" } }
        assertFalse(vm.state.value.isSearchingCharacter)
    }

    @Test
    fun languageAndProfileEditsReachTheStandIn() {
        val vm = signedInVm()
        vm.setLanguage("Turkish")
        // The bio's surrounding spaces must be trimmed, as the stored profile read at the end
        // shows.
        vm.updateProfile("Tess", " likes sunsets ", "she/her", "", "")
        waitFor("language and profile") {
            // language and profile are read from the backend's user record; profile can be null
            // before any update arrives, hence the nullable cast.
            stubUser("tester").field("language") == "Turkish" &&
                (stubUser("tester").field("profile") as UpdateProfileRequest?)?.displayName == "Tess"
        }
        // autoSaveProfileField changes one field; the final read checks all four stored values, so
        // the earlier edits must survive it.
        vm.autoSaveProfileField("pronouns", "they/them")
        waitFor("one field") { (stubUser("tester").field("profile") as UpdateProfileRequest).pronouns == "they/them" }
        val saved = ProfileRepository(app).getActiveProfile()!!
        assertEquals(listOf("Tess", "likes sunsets", "they/them", "Turkish"),
            listOf(saved.displayName, saved.bio, saved.pronouns, saved.language))
    }

    @Test
    fun deletingTheOnlyProfileLeavesNoneActive() {
        val vm = signedInVm()
        // deleteProfile's Int result must be 0 when the deleted profile was the only one, and both
        // the state and the repository must then have no active id.
        assertEquals(0, vm.deleteProfile(vm.state.value.activeProfileId!!))
        assertNull(vm.state.value.activeProfileId)
        assertTrue(vm.state.value.profiles.isEmpty())
        assertNull(ProfileRepository(app).getActiveProfileId())
    }

    @Test
    fun aStoredProfileWithoutAnActiveIdIsMadeActiveAndStored() {
        val repo = ProfileRepository(app)
        val p = UserProfile(repo.newProfileId(), "tester", "Tester", "")
        repo.saveProfile(p)
        // No setActiveProfile call is made: the constructor must pick the lone stored profile and
        // write its id back, and both are checked right after construction with no wait.
        val vm = ChaosViewModel(app)
        assertEquals(p.id, vm.state.value.activeProfileId)
        assertEquals(p.id, repo.getActiveProfileId())
    }
}
