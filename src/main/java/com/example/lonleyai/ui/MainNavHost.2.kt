package com.example.lonleyai.ui

import android.app.Activity
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.TransformOrigin
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.dm.DmChatScreen
import com.example.lonleyai.ui.dm.DmInboxScreen
import com.example.lonleyai.ui.profile.EditProfileScreen
import com.example.lonleyai.ui.settings.SettingsScreen
import dev.chrisbanes.haze.HazeState

/**
 * Opting in is required because SharedTransitionLayout is an experimental API.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun MainNavHost(
    navController: NavHostController,
    vm: ChaosViewModel,
    onboardingComplete: Boolean
) {
    // A single HazeState is shared by the DM inbox and chat screens and kept across
    // recompositions.
    val hazeState = remember { HazeState() }
    val context = androidx.compose.ui.platform.LocalContext.current
    val state by vm.uiState.collectAsState()
    // The start destination is chosen from the flag on each composition. Onboarding is shown first
    // until it is complete.
    val startDestination = if (onboardingComplete) Screen.Feed.route else Screen.Onboarding.route
    var searchQuery by remember { mutableStateOf("") }
    val searchActive = remember { mutableStateOf(false) }
    val isTransitioning = remember { mutableStateOf(false) }
    // Settings sets this to "switch" before popping, so the request outlives the Settings
    // destination.
    var pendingProfileAction by remember { mutableStateOf<String?>(null) }

    SharedTransitionLayout {
        // Expose the SharedTransitionScope so screens can call Modifier.sharedBounds / sharedElement
        CompositionLocalProvider(LocalSharedTransitionScope provides this) {
            // Routes without their own transitions fall back to these fades.
            NavHost(
                navController = navController,
                startDestination = startDestination,
                enterTransition = { fadeIn(animationSpec = DefaultAnimationSpec) },
                exitTransition = { fadeOut(animationSpec = DefaultAnimationSpec) },
                popEnterTransition = { fadeIn(animationSpec = DefaultAnimationSpec) },
                popExitTransition = { fadeOut(animationSpec = DefaultAnimationSpec) },
            ) {
                composable(Screen.EditProfile.route) {
                    // With no active profile this destination composes nothing, so the screen
                    // stays empty until a profile exists.
                    val p = state.activeProfile ?: return@composable
                    // onSave writes every field and then pops. onAutoSave saves one field at a
                    // time without leaving the screen.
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
                            navController.popBackStack()
                        },
                        onBack = { navController.popBackStack() }
                    )
                }

                composable(Screen.Settings.route) {
                    SettingsScreen(
                        vm = vm,
                        onBack = { navController.popBackStack() },
                        onEditProfile = { navController.navigate(Screen.EditProfile.route) },
                        onSwitchProfile = {
                            // Remember the requested switch, then go back one level.
                            pendingProfileAction = "switch"
                            navController.popBackStack()
                        },
                        onClearData = { remaining ->
                            if (remaining == 0) {
                                // Nothing remaining: recreate the activity.
                                (context as? Activity)?.recreate()
                            } else {
                                // Otherwise just go up one level.
                                navController.popBackStack()
                            }
                        }
                    )
                }


                composable(
                    route = Screen.DmInbox.route,
                    enterTransition = {
                        when {
                            // Arrivals from any route starting with "feed" grow from the bottom
                            // centre, scaling from 0.8 to 1 over 250 ms while fading in over 200
                            // ms.
                            initialState.destination.route?.startsWith("feed") == true ->
                                scaleIn(
                                    initialScale = 0.8f,
                                    transformOrigin = TransformOrigin(0.5f, 1f),
                                    animationSpec = tween(250, easing = FastOutSlowInEasing)
                                ) +
                                        fadeIn(tween(200))
                            // Returning from a chat slides in the same way as the fallback branch
                            // below.
                            initialState.destination.route?.startsWith("dm_chat") == true ->
                                slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right) +
                                        fadeIn()
                            else -> slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right) +
                                    fadeIn()
                        }
                    },
                    popExitTransition = {
                        slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left) +
                                fadeOut()
                    }
                ) {
                    // onOpenChat builds the chat route from the selected bot id, and DmChat reads
                    // it back as "botId".
                    DmInboxScreen(
                        vm = vm,
                        hazeState = hazeState,
                        onBack = { navController.popBackStack() },
                        onOpenChat = { botId ->
                            navController.navigate(Screen.DmChat.route(botId))
                        }
                    )
                }

                // If the "botId" argument is absent, this destination composes nothing rather than
                // opening a chat.
                composable(
                    route = Screen.DmChat.route,
                    enterTransition = {
                        slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right) +
                                fadeIn()
                    },
                    popExitTransition = {
                        slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left) +
                                fadeOut()
                    }
                ) { back ->
                    val botId = back.arguments?.getString("botId") ?: return@composable
                    DmChatScreen(
                        vm = vm,
                        hazeState = hazeState,
                        botId = botId,
                        onBack = { navController.popBackStack() }
                    )
                }
            }
        }
    }
}

/** Runs a character search, ignoring blank queries. */
private fun runCharacterSearch(vm: ChaosViewModel, query: String) {
    // Blank or whitespace-only queries never reach the view model, and the rest are trimmed first,
    // so "  cat " is searched as "cat".
    if (query.isNotBlank()) vm.searchCharacters(query.trim())
}

/**
 * Clears the wizard start and navigates to the Feed, popping up to the start destination
 * with its state saved.
 */
private fun navigateToFeed(navController: NavHostController, wizardStart: MutableState<PostStart?>) {
    // The wizard start is cleared before navigating, so it is already null when Feed is shown.
    wizardStart.value = null
    navController.navigate(Screen.Feed.route) {
        // Pops everything above the start destination and saves its state. With launchSingleTop,
        // repeated calls never stack a second Feed, and restoreState brings back the state Feed
        // saved when it was last popped this way.
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
