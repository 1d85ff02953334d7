package com.example.lonleyai.ui

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.auth.OnboardingScreen
import com.example.lonleyai.ui.explore.ExploreScreen
import com.example.lonleyai.ui.feed.FeedScreen
import com.example.lonleyai.ui.notifications.NotificationsScreen
import com.example.lonleyai.ui.profile.ProfileScreen
import dev.chrisbanes.haze.HazeState

@Composable
fun MainNavHost(vm: ChaosViewModel, repo: ProfileRepository) {
    val context = LocalContext.current
    val navController = rememberNavController()
    // One HazeState is shared by the feed, explore, notification and profile screens.
    val hazeState = remember { HazeState() }
    var searchQuery by remember { mutableStateOf("") }
    var pendingProfileAction by remember { mutableStateOf<String?>(null) }
    // This is observed as state so the handler's enabled flag is recomputed on every navigation.
    val navBack by navController.currentBackStackEntryAsState()
    var lastBackPress by remember { mutableLongStateOf(0L) }

    // On the feed, a second back press within two seconds sends the app to the background
    BackHandler(enabled = navBack?.destination?.route == Screen.Feed.route) {
        // When the context is not an Activity, a second press does nothing; the timestamp is only
        // updated on the toast branch.
        val now = System.currentTimeMillis()
        // lastBackPress starts at 0, so the first press always falls into the toast branch. With a
        // first press at 10000 ms and a second at 11500 ms, the 1500 ms gap is under 2000, so the
        // task moves back. A gap of 2000 ms or more restarts the window.
        if (now - lastBackPress < 2000L) {
            (context as? Activity)?.moveTaskToBack(true)
        } else {
            lastBackPress = now
            Toast.makeText(context, "Tap back again to exit", Toast.LENGTH_SHORT).show()
        }
    }

    NavHost(
        navController = navController,
        startDestination = Screen.Onboarding.route,
        modifier = Modifier.fillMaxSize(),
    ) {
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
                    navController.navigate(Screen.Feed.route) {
                        // Removing onboarding from the back stack makes the feed the root, so back
                        // on the feed reaches the exit handler instead of returning to sign-up.
                        popUpTo(Screen.Onboarding.route) { inclusive = true }
                    }
                },
                onSignInExisting = {
                    vm.syncActiveProfile()
                    navController.navigate(Screen.Feed.route) {
                        // The same inclusive pop as for a new profile, so both sign-in paths leave
                        // the feed as the root.
                        popUpTo(Screen.Onboarding.route) { inclusive = true }
                    }
                },
            )
        }

        composable(Screen.Feed.route) {
            FeedScreen(
                vm = vm,
                sharedHazeState = hazeState,
                onOpenBotDm = { botId ->
                    navController.navigate(Screen.DmChat.route(botId))
                },
                onOpenDms = { navController.navigate(Screen.DmInbox.route) },
            )
        }

        composable(Screen.Explore.route) {
            val s = searchQuery
            ExploreScreen(
                vm = vm,
                sharedHazeState = hazeState,
                searchQuery = s,
                onOpenBotDm = { botId ->
                    navController.navigate(Screen.DmChat.route(botId))
                },
            )
        }

        composable(Screen.Notifications.route) {
            NotificationsScreen(
                vm = vm,
                sharedHazeState = hazeState,
                onOpenBotDm = { botId ->
                    navController.navigate(Screen.DmChat.route(botId))
                },
            )
        }

        composable(Screen.Profile.route) {
            val s = pendingProfileAction
            ProfileScreen(
                vm = vm,
                sharedHazeState = hazeState,
                onOpenSettings = { navController.navigate(Screen.Settings.route) },
                onOpenEdit = { navController.navigate(Screen.EditProfile.route) },
                pendingAction = s,
                onActionConsumed = { pendingProfileAction = null },
            )
        }
    }
}
