/*
 * Builds the app's root screen: it picks the start route from whether ProfileRepository has an
 * active profile, hosts every screen in one NavHost, and stacks the floating bottom bar, the API
 * busy pill, the banned popup, the post wizard and the message pill over it inside a single Box.
 * The ViewModel state is collected once here and handed to the bar and overlays. The search query,
 * the pending profile action and the wizard start are held locally so that screens and overlays
 * can share them. The current back-stack route decides which chrome appears: immersive routes hide
 * the bar, Explore adds the search field, and Feed installs a press-twice-to-exit handler. Tab
 * switches go through openTab or navigateToFeed, which pop to the start destination with saveState
 * and restoreState, so a tab's state is saved when you leave it and restored when you return.
 */
package com.example.lonleyai.ui

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.lonleyai.data.AppSettings
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.auth.OnboardingScreen
import com.example.lonleyai.ui.components.ApiBusyPill
import com.example.lonleyai.ui.components.FullScreenOverlay
import com.example.lonleyai.ui.components.ProfileAvatar
import com.example.lonleyai.ui.components.ShapePill
import com.example.lonleyai.ui.components.VerseButton
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.dm.DmChatScreen
import com.example.lonleyai.ui.dm.DmInboxScreen
import com.example.lonleyai.ui.explore.ExploreScreen
import com.example.lonleyai.ui.feed.FeedScreen
import com.example.lonleyai.ui.notifications.NotificationsScreen
import com.example.lonleyai.ui.post.CreatePostTab
import com.example.lonleyai.ui.post.PostStart
import com.example.lonleyai.ui.post.PostWizard
import com.example.lonleyai.ui.profile.EditProfileScreen
import com.example.lonleyai.ui.profile.ProfileScreen
import com.example.lonleyai.ui.settings.SettingsScreen
import com.example.lonleyai.ui.theme.LonleyBackground
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary
import com.example.lonleyai.ui.theme.lonleyPurpleLight
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.materials.ExperimentalHazeMaterialsApi
import dev.chrisbanes.haze.materials.HazeMaterials

// Root navigation host: nav graph, bottom bar and app-wide overlays.
@Composable
fun MainNavHost(vm: ChaosViewModel = viewModel()) {
    // The context is used three times: to build the repository, to show the exit toast and to
    // finish the Activity.
    val ctx = LocalContext.current
    // remember keeps one repository instance across recompositions instead of building a new one
    // each time.
    val repo = remember { ProfileRepository(ctx) }
    // With an active profile the graph starts on Feed; without one it starts on Onboarding.
    val start = if (repo.getActiveProfile() != null) Screen.Feed.route else Screen.Onboarding.route
    val nav = rememberNavController()
    val st by vm.state.collectAsState()
    // The MutableState object itself is kept so it can be passed to navigateToFeed, which clears
    // it from a callback. wizardStart is only a delegated view of the same state.
    val wizardStartState = remember { mutableStateOf<PostStart?>(null) }
    var wizardStart by wizardStartState

    var searchQuery by remember { mutableStateOf("") }
    // Settings sets this to "switch" and ProfileScreen receives it. ProfileScreen resets it to
    // null through onActionConsumed, so each request is handed over once.
    var pendingProfileAction by remember { mutableStateOf<String?>(null) }
    // Every entry in st.notifications counts toward the badge, because no read flag is checked
    // here.
    val unreadNotifs = st.notifications.size

    // Reading the entry as state makes every navigation recompose this function, so current,
    // immersive and searchVisible follow the visible screen.
    val entry by nav.currentBackStackEntryAsState()
    // The route is null before the first entry exists. The bar then receives "" and no tab matches
    // it.
    val current = entry?.destination?.route
    // These routes are full-screen flows with their own back navigation, so the bottom bar is
    // hidden while any of them is on top.
    val immersive = current == Screen.Onboarding.route ||
        current == Screen.DmInbox.route ||
        current == Screen.DmChat.route ||
        current == Screen.Settings.route ||
        current == Screen.EditProfile.route
    val showBottomBar = !immersive
    val searchVisible = current == Screen.Explore.route
    // Keyed on searchVisible, this effect reruns on each change. Leaving Explore empties the
    // query, so returning to Explore starts with an empty field and ExploreScreen gets "".
    LaunchedEffect(searchVisible) {
        if (!searchVisible) {
            searchQuery = ""
        }
    }

    // Starting at 0 makes the first press always fall outside the window, so the first press only
    // shows the toast.
    var lastBackPress by remember { mutableLongStateOf(0L) }
    // This handler is enabled only on Feed; other routes keep the default pop. Example: a press at
    // t=10 000 ms stores the time and shows the toast. A press at 11 500 gives 1 500 < 2000 and
    // finishes the Activity. A press at 12 500 instead gives 2 500, which toasts again and
    // restarts the window.
    BackHandler(current == Screen.Feed.route) {
        val now = System.currentTimeMillis()
        // If the context is not an Activity, the safe cast yields null and the second press does
        // nothing.
        if (now - lastBackPress < 2000L) {
            (ctx as? Activity)?.finish()
        } else {
            lastBackPress = now
            Toast.makeText(ctx, "Press back again to exit", Toast.LENGTH_SHORT).show()
        }
    }

    // Settings > reduce motion shortens the screen transitions to nothing.
    val screenMs = if (AppSettings.reduceMotion) 0 else MOTION_SCREEN
    // standardMs times the fade-outs and the feed-to-inbox entry; screenMs times the scales and
    // slides.
    val standardMs = if (AppSettings.reduceMotion) 0 else MOTION_STANDARD

    // One HazeState links the NavHost, which is the blur source, to the bar and the screens that
    // draw blurred effects from it.
    val hazeState = remember { HazeState() }
    // Popping to the start destination with launchSingleTop means switching tabs never piles
    // entries onto the back stack. Reselecting the current tab does not push a duplicate. Feed's
    // activity shortcut also uses this callback, so Notifications opens as a tab.
    val openTab: (Screen) -> Unit = { screen ->
        nav.navigate(screen.route) {
            popUpTo(nav.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    // Later children draw on top: the NavHost, then the black strip, the bar, the busy pill, the
    // banned popup, the wizard and finally the message pill.
    Box(Modifier.fillMaxSize().background(LonleyBackground)) {
        // By default an entering screen fades and scales up from 0.96 over screenMs. An exiting
        // screen fades over standardMs but scales over screenMs, so it is fully transparent about
        // 50 ms before its scale ends (250 vs 300). With reduce motion on, both spans are 0.
        NavHost(
            navController = nav,
            startDestination = start,
            modifier = Modifier.fillMaxSize().hazeSource(hazeState),
            enterTransition = {
                fadeIn(tween(screenMs, easing = FastOutSlowInEasing)) +
                    scaleIn(
                        tween(screenMs, easing = FastOutSlowInEasing),
                        initialScale = 0.96f,
                    )
            },
            exitTransition = {
                fadeOut(tween(standardMs, easing = FastOutSlowInEasing)) +
                    scaleOut(
                        tween(screenMs, easing = FastOutSlowInEasing),
                        targetScale = 0.96f,
                    )
            },
            popEnterTransition = {
                fadeIn(tween(screenMs, easing = FastOutSlowInEasing)) +
                    scaleIn(
                        tween(screenMs, easing = FastOutSlowInEasing),
                        initialScale = 0.96f,
                    )
            },
            popExitTransition = {
                fadeOut(tween(standardMs, easing = FastOutSlowInEasing)) +
                    scaleOut(
                        tween(screenMs, easing = FastOutSlowInEasing),
                        targetScale = 0.96f,
                    )
            },
        ) {
            // Both callbacks replace Onboarding with Feed, popping Onboarding inclusively, so Back
            // from Feed cannot return to onboarding.
            composable(Screen.Onboarding.route) {
                OnboardingScreen(
                    repo = repo,
                    onCreateProfile = { fields ->
                        vm.createProfile(
                            username = fields.username,
                            displayName = fields.displayName,
                            bio = fields.bio,
                            pronouns = fields.pronouns,
                            password = fields.password,
                            language = fields.language,
                            genreTags = fields.genreTags,
                            avatarBytes = fields.avatarBytes,
                            avatarMime = fields.avatarMime,
                            bannerBytes = fields.bannerBytes,
                            bannerMime = fields.bannerMime,
                        )
                        nav.navigate(Screen.Feed.route) {
                            popUpTo(Screen.Onboarding.route) { inclusive = true }
                        }
                    },
                    onSignInExisting = {
                        vm.syncActiveProfile()
                        nav.navigate(Screen.Feed.route) {
                            popUpTo(Screen.Onboarding.route) { inclusive = true }
                        }
                    },
                )
            }

            // DM chats are pushed with a concrete route built from the bot id. The inbox is pushed
            // as a plain screen.
            composable(Screen.Feed.route) {
                FeedScreen(
                    vm = vm,
                    hazeState = hazeState,
                    onOpenDm = { botId ->
                        nav.navigate(Screen.DmChat.route(botId))
                    },
                    onOpenInbox = { nav.navigate(Screen.DmInbox.route) },
                    onOpenActivity = { openTab(Screen.Notifications) },
                )
            }

            // The query typed in the bottom bar's search field arrives here. Pressing the
            // keyboard's search key runs runCharacterSearch from the bar.
            composable(Screen.Explore.route) {
                ExploreScreen(
                    vm = vm,
                    hazeState = hazeState,
                    query = searchQuery,
                    onOpenDm = { botId ->
                        nav.navigate(Screen.DmChat.route(botId))
                    },
                )
            }

            // This tab never opens the wizard itself: onStart sets wizardStart, and the overlay in
            // the outer Box appears. myPosts keeps the first four of the user's posts in feed
            // order. Without an active profile, let yields null and orEmpty passes an empty list.
            composable(Screen.CreatePost.route) {
                // Your own feed posts, at most four.
                val myPosts = st.activeProfile?.username?.let { u -> st.feed.filter { it.isMine(u) } }.orEmpty().take(4)
                CreatePostTab(myPosts = myPosts, onStart = { wizardStart = it })
            }

            // Notifications shares the same DM route builder as Feed and Explore.
            composable(Screen.Notifications.route) {
                NotificationsScreen(
                    vm = vm,
                    hazeState = hazeState,
                    onOpenDm = { botId ->
                        nav.navigate(Screen.DmChat.route(botId))
                    },
                )
            }

            // The pendingAction and onActionConsumed pair is how Settings asks Profile to switch
            // profiles after Settings is popped.
            composable(Screen.Profile.route) {
                ProfileScreen(
                    vm = vm,
                    sharedHazeState = hazeState,
                    onOpenSettings = { nav.navigate(Screen.Settings.route) },
                    onOpenEdit = { nav.navigate(Screen.EditProfile.route) },
                    pendingAction = pendingProfileAction,
                    onActionConsumed = { pendingProfileAction = null },
                )
            }

            composable(Screen.EditProfile.route) {
                // Without an active profile the destination renders nothing, and the bar stays
                // hidden because this route is immersive.
                val p = st.activeProfile ?: return@composable
                // Field edits are sent one at a time through onAutoSave. The full save calls
                // updateProfile and then pops back in the same callback.
                EditProfileScreen(
                    displayName = p.displayName,
                    bio = p.bio,
                    pronouns = p.pronouns,
                    avatarUrl = p.avatarUrl,
                    bannerUrl = p.bannerUrl,
                    username = p.username,
                    onAutoSave = { field, value -> vm.autoSaveProfileField(field, value) },
                    onSave = { dn, bio, pr, av, bn ->
                        vm.updateProfile(dn, bio, pr, av, bn)
                        nav.popBackStack()
                    },
                    onBack = { nav.popBackStack() },
                    onUploadImage = vm::uploadProfileImage
                )
            }

            // In the code shown, Settings is only opened from Profile. A single pop therefore
            // lands on Profile, where the pending "switch" is picked up.
            composable(Screen.Settings.route) {
                SettingsScreen(
                    vm = vm,
                    onBack = { nav.popBackStack() },
                    onEditProfile = { nav.navigate(Screen.EditProfile.route) },
                    onSwitchProfile = {
                        // Remember the requested switch, then go back one level.
                        pendingProfileAction = "switch"
                        nav.popBackStack()
                    },
                    onProfileDeleted = { remaining ->
                        if (remaining == 0) {
                            // Nothing remaining: the onboarding, with every screen behind it popped.
                            nav.navigate(Screen.Onboarding.route) { popUpTo(nav.graph.id) { inclusive = true } }
                        } else {
                            // Otherwise just go up one level.
                            nav.popBackStack()
                        }
                    }
                )
            }


            // Only enter and popExit are overridden here; exit and popEnter fall back to the
            // NavHost defaults. Arriving from a route starting with "feed" scales up from the
            // bottom centre over standardMs.
            composable(
                route = Screen.DmInbox.route,
                enterTransition = {
                    when {
                        // Arrivals from any route starting with "feed" grow from the bottom
                        // centre, scaling from 0.8 to 1 over 250 ms while fading in over 250
                        // ms.
                        initialState.destination.route?.startsWith("feed") == true ->
                            scaleIn(
                                initialScale = 0.8f,
                                transformOrigin = TransformOrigin(0.5f, 1f),
                                animationSpec = tween(standardMs, easing = FastOutSlowInEasing)
                            ) +
                                    fadeIn(tween(standardMs))
                        // Arrivals from a route starting with "dm_chat", and from any other route,
                        // slide in horizontally over screenMs. Their fade uses the default fadeIn
                        // spec rather than a duration from here.
                        initialState.destination.route?.startsWith("dm_chat") == true ->
                            slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(screenMs)) +
                                    fadeIn()
                        else -> slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(screenMs)) +
                                fadeIn()
                    }
                },
                popExitTransition = {
                    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(screenMs)) +
                            fadeOut()
                }
            ) {
                // Opening a chat pushes DmChat on top of the inbox, so Back from the chat returns
                // here.
                DmInboxScreen(
                    vm = vm,
                    hazeState = hazeState,
                    onBack = { nav.popBackStack() },
                    onOpenChat = { botId ->
                        nav.navigate(Screen.DmChat.route(botId))
                    }
                )
            }

            // The route here is the pattern, and DmChat.route(botId) builds the concrete route. If
            // the botId argument is missing, the destination renders nothing.
            composable(
                route = Screen.DmChat.route,
                enterTransition = {
                    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(screenMs)) +
                            fadeIn()
                },
                popExitTransition = {
                    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(screenMs)) +
                            fadeOut()
                }
            ) { back ->
                val botId = back.arguments?.getString("botId") ?: return@composable
                DmChatScreen(
                    vm = vm,
                    hazeState = hazeState,
                    botId = botId,
                    onBack = { nav.popBackStack() }
                )
            }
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
            // avatarInitial takes the first character of the display name if it is not blank, else
            // of the username, else of "". Example: displayName "  " with username "nova" gives
            // "n". take(1) on "" gives "".
            FloatingBottomNav(
                modifier = Modifier.align(Alignment.BottomCenter),
                hazeState = hazeState,
                current = current ?: "",
                unreadNotifs = unreadNotifs,
                avatarUrl = st.activeProfile?.avatarUrl ?: "",
                avatarInitial = (st.activeProfile?.displayName?.takeIf { it.isNotBlank() }
                    ?: st.activeProfile?.username
                    ?: "").take(1),
                searchVisible = searchVisible,
                query = searchQuery,
                onQueryChange = { searchQuery = it },
                isSearching = st.isSearchingCharacter,
                onSearchSubmit = { runCharacterSearch(vm, searchQuery) },
                onSelect = openTab,
            )
        }

        // API activity banner.
        ApiBusyPill()

        // Banned popup
        st.bannedMessage?.let { warning ->
            FullScreenOverlay(onBack = { vm.clearBanned() }) {
                // The popup stays while st.bannedMessage is non-null. Both the OK button and Back
                // call vm.clearBanned.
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
                // The last callback clears the wizard and opens the Feed tab with the same nav
                // options as openTab. The callback before it only clears wizardStart.
                navigateToFeed(nav, wizardStartState)
            })
        }

        // Toast-like message pill just under the status bar; the last text is kept
        // so it stays visible while the pill animates out.
        var messageText by remember { mutableStateOf("") }
        // This assignment runs during composition whenever a message is present. It keeps the old
        // text when the message turns null, so the exit animation still shows it.
        st.message?.let { messageText = it }
        // Each change of st.message cancels the running delay and starts a new one, so a
        // replacement message gets its full 4.5 s. A change to null ends the effect at once.
        LaunchedEffect(st.message) {
            if (st.message != null) {
                kotlinx.coroutines.delay(4500)
                vm.clearMessage()
            }
        }
        // These durations use the constants directly, so unlike the screen transitions they ignore
        // reduce motion. The lambda { -it } starts and ends the slide one full pill height above
        // its resting place.
        AnimatedVisibility(
            visible = st.message != null,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(tween(MOTION_STANDARD)) +
                // Snappy bounce-in drop from the top.
                slideInVertically(
                    spring(dampingRatio = 0.75f, stiffness = 400f),
                ) { -it },
            exit = fadeOut(tween(MOTION_FAST)) + slideOutVertically(tween(MOTION_STANDARD)) { -it },
        ) {
            // The padding before background spaces the pill from the screen edges and status bar.
            // The padding after it spaces the text inside the red pill.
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

/**
 * The order here fixes each tab's slot index. That index drives the pill offset, and the list size
 * sets each slot's width.
 */
private val bottomTabs = listOf(Screen.Feed, Screen.Explore, Screen.CreatePost, Screen.Notifications, Screen.Profile)

/**
 * Durations in milliseconds for tween specs: 150 for quick exits, 250 for fades and colours, 300
 * for screen transitions.
 */
private const val MOTION_FAST = 150

private const val MOTION_STANDARD = 250

private const val MOTION_SCREEN = 300

/** Runs a character search, ignoring blank queries. */
private fun runCharacterSearch(vm: ChaosViewModel, query: String) {
    // Whitespace-only input is skipped. Otherwise the query is trimmed, so "  luna " searches
    // "luna".
    if (query.isNotBlank()) vm.searchCharacters(query.trim())
}

/**
 * Clears the wizard start and navigates to the Feed, popping up to the start destination
 * with its state saved.
 */
private fun navigateToFeed(navController: NavHostController, wizardStart: MutableState<PostStart?>) {
    // The state is cleared before navigating, so the wizard overlay leaves in the same frame the
    // Feed tab is requested.
    wizardStart.value = null
    navController.navigate(Screen.Feed.route) {
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

// Floating bottom navigation bar: blurred glass background, animated selection pill,
// an optional search field above the tabs and the tab icons.
@OptIn(ExperimentalHazeMaterialsApi::class)
@Composable
private fun FloatingBottomNav(
    hazeState: HazeState,
    current: String,
    unreadNotifs: Int,
    avatarUrl: String,
    avatarInitial: String,
    searchVisible: Boolean,
    query: String,
    onQueryChange: (String) -> Unit,
    isSearching: Boolean,
    onSearchSubmit: () -> Unit,
    onSelect: (Screen) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Taps trigger feedback through this only when AppSettings.hapticsEnabled is true.
    val haptics = LocalHapticFeedback.current
    // The index is -1 when current is no tab (an immersive route or ""). That hides the pill
    // further down.
    val selectedIndex = bottomTabs.indexOfFirst { it.route == current }
    // 999 dp rounds the single-row bar into a capsule; 16 dp keeps the taller search-plus-tabs
    // column from looking like a blob.
    val navShape = RoundedCornerShape(if (searchVisible) 16.dp else 999.dp)
    val navFill = Color(0xFF0F0F12)

    // Inset and keyboard padding come first, so the bar rises above the IME while searching. clip
    // precedes hazeEffect and background, so the blur, the 30% fill and the gradient border all
    // stay inside navShape.
    Column(
        modifier = modifier
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 20.dp)
            .padding(top = 10.dp, bottom = 14.dp)
            .fillMaxWidth()
            .clip(navShape)
            .hazeEffect(state = hazeState, style = HazeMaterials.thin(navFill))
            .background(navFill.copy(alpha = 0.3f))
            .border(
                1.dp,
                Brush.verticalGradient(
                    listOf(
                        Color.White.copy(alpha = 0.16f),
                        Color.White.copy(alpha = 0.04f),
                    ),
                ),
                navShape,
            ),
    ) {
        // The search field expands with a spring and collapses with a 150 ms shrink. It shows on
        // Explore only.
        AnimatedVisibility(
            visible = searchVisible,
            enter = fadeIn(animationSpec = tween(MOTION_STANDARD)) +
                expandVertically(animationSpec = spring(dampingRatio = 0.82f, stiffness = 300f)),
            exit = fadeOut(animationSpec = tween(MOTION_FAST)) + shrinkVertically(animationSpec = tween(MOTION_FAST)),
        ) {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // While a search runs, a spinner takes the search icon's 18 dp slot, so the
                    // row does not shift.
                    if (isSearching) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = lonleyPurpleLight,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Icon(Icons.Filled.Search, null, Modifier.size(18.dp), lonleyTextSecondary)
                    }
                    // Each keystroke goes straight up to MainNavHost's searchQuery. The keyboard's
                    // Search action, not typing, starts the lookup.
                    TextField(
                        value = query,
                        onValueChange = onQueryChange,
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        placeholder = { Text("Search posts & users", color = lonleyTextSecondary) },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { onSearchSubmit() }),
                        colors = TextFieldDefaults.colors(
                            focusedTextColor = lonleyTextPrimary,
                            unfocusedTextColor = lonleyTextPrimary,
                            cursorColor = lonleyPurpleLight,
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent,
                        ),
                    )
                    // The clear button exists only for a non-empty query. Tapping it sends ""
                    // through the same onQueryChange.
                    AnimatedVisibility(
                        visible = query.isNotEmpty(),
                        enter = fadeIn(animationSpec = tween(MOTION_FAST)) + scaleIn(initialScale = 0.7f),
                        exit = fadeOut(animationSpec = tween(MOTION_FAST)) + scaleOut(targetScale = 0.7f),
                    ) {
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(CircleShape)
                                .background(Color.White.copy(alpha = 0.10f))
                                .clickable { onQueryChange("") },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(Icons.Filled.Close, "Clear", Modifier.size(16.dp), lonleyTextSecondary)
                        }
                    }
                }
                HorizontalDivider(
                    color = Color.White.copy(alpha = 0.06f),
                    thickness = 1.dp,
                )
            }
        }

        // maxWidth is the bar's inner width, split evenly across the tabs. Example: at 350 dp each
        // slot is 70 dp, so Notifications (index 3) puts the pill at 210 dp.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp),
        ) {
            val itemWidth = maxWidth / bottomTabs.size
            // A -1 index is coerced to 0, so the pill slides to the first slot while its alpha
            // fades to 0 instead of moving off the bar.
            val pillOffset by animateDpAsState(
                targetValue = itemWidth * selectedIndex.coerceAtLeast(0),
                animationSpec = spring(dampingRatio = 0.72f, stiffness = 340f),
                label = "nav_pill_x",
            )
            val pillAlpha by animateFloatAsState(
                targetValue = if (selectedIndex >= 0) 1f else 0f,
                animationSpec = tween(MOTION_STANDARD),
                label = "nav_pill_alpha",
            )
            // The pill is declared before the Row so it draws under the icons. Its 6 dp padding
            // insets it inside its slot.
            Box(
                modifier = Modifier
                    .offset(x = pillOffset)
                    .width(itemWidth)
                    .fillMaxHeight()
                    .padding(6.dp)
                    .alpha(pillAlpha)
                    .clip(ShapePill)
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                Color(0xFF6D28D9),
                                Color(0xFF6366F1),
                            ),
                        ),
                    )
                    .border(
                        1.dp,
                        Color.White.copy(alpha = 0.18f),
                        ShapePill,
                    ),
            )
            // Equal weight(1f) cells match itemWidth, which keeps each icon centred over the
            // pill's slot.
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping the current tab still calls onSelect. openTab's launchSingleTop keeps
                // that from stacking a copy.
                bottomTabs.forEach { tab ->
                    val selected = bottomTabs.indexOf(tab) == selectedIndex
                    NavIcon(
                        selected = selected,
                        onClick = {
                            if (AppSettings.hapticsEnabled) haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            onSelect(tab)
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    ) { tint ->
                        when (tab) {
                            // The profile tab shows the avatar, or avatarInitial without one.
                            Screen.Profile -> ProfileTabIcon(avatarUrl, avatarInitial, selected)
                            // A badge shows the count only when it is above zero; otherwise the
                            // badge slot stays empty.
                            Screen.Notifications -> BadgedBox(
                                badge = {
                                    if (unreadNotifs > 0) {
                                        Badge { Text(unreadNotifs.toString()) }
                                    }
                                },
                            ) {
                                Icon(Icons.Filled.Notifications, "Notifications", tint = tint)
                            }
                            Screen.Explore -> Icon(Icons.Filled.Search, "Explore", tint = tint)
                            Screen.CreatePost -> Icon(Icons.Filled.Add, "Create post", tint = tint)
                            else -> Icon(Icons.Filled.Home, "Feed", tint = tint)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps one tab cell: it scales the cell on press and selection and hands an animated tint to the
 * content lambda, which decides what to draw.
 */
@Composable
private fun NavIcon(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (tint: Color) -> Unit
) {
    // The same source feeds clickable and collectIsPressedAsState, so pressed follows the real
    // touch. With indication null there is no ripple, and the scale is the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()

    // Shrinks while pressed, slightly smaller when not selected
    val scale by animateFloatAsState(
        targetValue = when {
            // Pressed is tested first, so a selected tab also shrinks to 0.82 while held.
            pressed  -> 0.82f
            selected -> 1.0f
            else     -> 0.92f
        },
        animationSpec = spring(
            dampingRatio = 0.55f,
            stiffness    = 380f
        ),
        label = "nav_icon_scale"
    )

    // The tint animates between primary and secondary over 250 ms. ProfileTabIcon ignores it and
    // shows a border instead.
    val tint by animateColorAsState(
        targetValue   = if (selected) LonleyTextPrimary else LonleyTextSecondary,
        animationSpec = tween(MOTION_STANDARD),
        label         = "nav_icon_tint"
    )

    Box(
        modifier = modifier
            .scale(scale)
            .clickable(
                interactionSource = interactionSource,
                indication        = null,
                onClick           = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        content(tint)
    }
}

/**
 * Profile tab icon showing the user's avatar, ringed with a border when selected.
 */
@Composable
internal fun ProfileTabIcon(
    avatarUrl: String,
    initial: String,
    selected: Boolean
) {
    // The box is clipped to a circle before the border is added, so the selected ring follows the
    // 26 dp circle.
    Box(
        modifier = Modifier
            .size(26.dp)
            .clip(CircleShape)
            .then(
                if (selected) {
                    Modifier.border(1.6.dp, LonleyTextPrimary, CircleShape)
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The avatar receives only the initial as its name, with a translucent purple background
        // behind it.
        ProfileAvatar(
            url          = avatarUrl,
            name         = initial,
            size         = 26.dp,
            background   = LonleyPurple.copy(alpha = 0.35f)
        )
    }
}
