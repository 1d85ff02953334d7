package com.example.lonleyai.ui

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.components.ApiBusyPill
import com.example.lonleyai.ui.components.FullScreenOverlay
import com.example.lonleyai.ui.components.VerseButton
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.post.CreatePostTab
import com.example.lonleyai.ui.post.PostStart
import com.example.lonleyai.ui.post.PostWizard
import com.example.lonleyai.ui.theme.LonleyBackground
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

// Root navigation host: nav graph, bottom bar and app-wide overlays.
@Composable
fun MainNavHost(vm: ChaosViewModel = viewModel()) {
    val ctx = LocalContext.current
    // Remembered so the repository is built once rather than on each recomposition.
    val repo = remember { ProfileRepository(ctx) }
    // Routes to Feed when an active profile is stored, and to Onboarding otherwise.
    val start = if (repo.getActiveProfile() != null) Screen.Feed.route else Screen.Onboarding.route
    val nav = rememberNavController()
    val st by vm.state.collectAsState()
    var wizardStart by remember { mutableStateOf<PostStart?>(null) }

    var searchQuery by remember { mutableStateOf("") }
    var pendingProfileAction by remember { mutableStateOf<Any?>(null) }
    // The badge count is the full size of the notifications list.
    val unreadNotifs = st.notifications.size

    val entry by nav.currentBackStackEntryAsState()
    val current = entry?.destination?.route
    val immersive = current == Screen.Onboarding.route ||
        current == Screen.DmInbox.route ||
        current == Screen.DmChat.route ||
        current == Screen.Settings.route ||
        current == Screen.EditProfile.route
    // Onboarding, DM inbox, DM chat, Settings and Edit Profile hide the bottom bar.
    val showBottomBar = !immersive
    val searchVisible = current == Screen.Explore.route
    // Leaving Explore clears the query, so returning to Explore starts with an empty search.
    LaunchedEffect(searchVisible) {
        if (!searchVisible) {
            searchQuery = ""
        }
    }

    var lastBackPress by remember { mutableLongStateOf(0L) }
    // This handler is enabled only on Feed. On every other route, back falls through to the normal
    // back stack pop.
    BackHandler(current == Screen.Feed.route) {
        val now = System.currentTimeMillis()
        // Two presses within 2000 ms close the app. lastBackPress starts at 0, so the first press
        // always shows the toast. A second press 1500 ms later finishes the activity; one 2500 ms
        // later shows the toast again and restarts the window.
        if (now - lastBackPress < 2000L) {
            (ctx as? Activity)?.finish()
        } else {
            lastBackPress = now
            Toast.makeText(ctx, "Press back again to exit", Toast.LENGTH_SHORT).show()
        }
    }

    val hazeState = remember { HazeState() }

    // Later children draw on top. From bottom to top, the stack is screens, then bottom bar, then
    // API pill, banned popup, post wizard, and finally the message pill.
    Box(Modifier.fillMaxSize().background(LonleyBackground)) {
        NavHost(
            navController = nav,
            startDestination = start,
            modifier = Modifier.fillMaxSize().hazeSource(hazeState),
            enterTransition = {
                fadeIn(tween(MOTION_SCREEN, easing = FastOutSlowInEasing)) +
                    scaleIn(
                        tween(MOTION_SCREEN, easing = FastOutSlowInEasing),
                        initialScale = 0.96f,
                    )
            },
            exitTransition = {
                fadeOut(tween(MOTION_STANDARD, easing = FastOutSlowInEasing)) +
                    scaleOut(
                        tween(MOTION_SCREEN, easing = FastOutSlowInEasing),
                        targetScale = 0.96f,
                    )
            },
            popEnterTransition = {
                fadeIn(tween(MOTION_SCREEN, easing = FastOutSlowInEasing)) +
                    scaleIn(
                        tween(MOTION_SCREEN, easing = FastOutSlowInEasing),
                        initialScale = 0.96f,
                    )
            },
            popExitTransition = {
                fadeOut(tween(MOTION_STANDARD, easing = FastOutSlowInEasing)) +
                    scaleOut(
                        tween(MOTION_SCREEN, easing = FastOutSlowInEasing),
                        targetScale = 0.96f,
                    )
            },
        ) {
            composable(Screen.Onboarding.route) { onboardingContent(repo, vm, nav, this, it) }
            composable(Screen.Feed.route) { feedContent(vm, hazeState, nav, this, it) }
            composable(Screen.Explore.route) { exploreContent(vm, hazeState, nav, searchQuery, this, it) }
            composable(Screen.CreatePost.route) {
                // Your own feed posts, at most four.
                val myPosts = st.feed.filter { it.isMine(st.activeProfile?.username) }.take(4)
                // A non-null wizardStart opens the post wizard overlay below.
                CreatePostTab(myPosts = myPosts, onRun = { wizardStart = it })
            }
            composable(Screen.Notifications.route) { notificationsContent(vm, hazeState, nav, this, it) }
            composable(Screen.Profile.route) { profileContent(vm, hazeState, nav, pendingProfileAction, this, it) }
            composable(Screen.EditProfile.route) { editProfileContent(vm, nav, st, this, it) }
            composable(Screen.Settings.route) { settingsContent(vm, nav, ctx, pendingProfileAction, this, it) }
            composable(Screen.DmInbox.route) { dmInboxContent(vm, hazeState, nav, this, it) }
            composable("dm_chat/{botId}") { dmChatContent(vm, hazeState, nav, this, it) }
        }

        // Black strip behind the system navigation bar.
        Box(
            Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .windowInsetsBottomHeight(WindowInsets.navigationBars)
                .background(Color.Black),
        )

        if (showBottomBar) {
            FloatingBottomNav(
                modifier = Modifier.align(Alignment.BottomCenter),
                hazeState = hazeState,
                current = current,
                unreadNotifs = unreadNotifs,
                avatarUrl = st.activeProfile?.avatarUrl,
                displayName = st.activeProfile?.displayName?.takeIf { it.isNotBlank() }
                    ?: st.activeProfile?.username
                    ?: "",
                searchVisible = searchVisible,
                searchQuery = searchQuery,
                onSearchChange = { searchQuery = it },
                searchingCharacter = st.isSearchingCharacter,
                onSearchClear = { onSearchDismissed(vm, setSearchQuery = { searchQuery = it }) },
                onNavigate = { screen ->
                    nav.navigate(screen.route) {
                        // Tab switches pop back to the start destination, saving the state of the
                        // popped screens. restoreState brings a tab's saved stack back when it is
                        // reselected, and launchSingleTop stops a repeated tap from stacking a
                        // second copy. Without these, every tab switch would grow the back stack.
                        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
            )
        }

        // Banner de actividad de la API.
        ApiBusyPill()

        // Banned popup
        st.bannedMessage?.let { warning ->
            FullScreenOverlay(onDismiss = { vm.clearBanned() }) {
                Column(
                    Modifier.fillMaxSize().padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    Text("Account banned", color = LonleyTextPrimary, style = VerseType.title)
                    Spacer(Modifier.height(12.dp))
                    Text(warning, color = LonleyTextSecondary, style = VerseType.body)
                    Spacer(Modifier.height(24.dp))
                    VerseButton(text = "OK", onClick = { vm.clearBanned() })
                }
            }
        }

        // Inline post wizard over the app.
        wizardStart?.let { ws ->
            PostWizard(vm, ws, { wizardStart = null }, {
                onWizardDismissed(nav, setWizardStart = { wizardStart = it })
            })
        }

        // Toast-like message pill just under the status bar; the last text is kept
        // so it stays visible while the pill animates out.
        var messageText by remember { mutableStateOf("") }
        // This is set during composition and is never reset to empty. It keeps showing the last
        // message while the pill's exit animation runs after st.message becomes null.
        st.message?.let { messageText = it }
        // The timer is keyed on the message. A new message cancels the old 4500 ms timer and
        // starts a fresh one, so each message stays up for the full time.
        LaunchedEffect(st.message) {
            if (st.message != null) {
                kotlinx.coroutines.delay(4500)
                vm.clearMessage()
            }
        }
        AnimatedVisibility(
            visible = st.message != null,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(tween(MOTION_STANDARD)) +
                // Snappy bounce-in drop from the top.
                slideInVertically(
                    spring(dampingRatio = 0.75f, stiffness = 400f),
                ) { -it },
            exit = fadeOut(tween(150)) + slideOutVertically(tween(MOTION_STANDARD)) { -it },
        ) {
            Text(
                text = messageText,
                color = Color.White,
                fontSize = 14.sp,
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(start = 16.dp, end = 16.dp, top = 10.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xE6B3261E))
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            )
        }
    }
}

private val bottomTabs = listOf(Screen.Feed, Screen.Explore, Screen.CreatePost, Screen.Notifications, Screen.Profile)

private const val MOTION_FAST = 150

private const val MOTION_STANDARD = 250

private const val MOTION_SCREEN = 300
