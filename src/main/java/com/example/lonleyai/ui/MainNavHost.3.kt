package com.example.lonleyai.ui

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.example.lonleyai.ui.theme.lonleyPurpleLight
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.materials.ExperimentalHazeMaterialsApi
import dev.chrisbanes.haze.materials.HazeMaterials
import kotlin.ranges.coerceAtLeast

/**
 * List order sets each tab's slot, and so the pill offset. Adding or removing an entry changes
 * itemWidth for every tab.
 */
private val bottomTabs = listOf(Screen.Feed, Screen.Explore, Screen.CreatePost, Screen.Notifications, Screen.Profile)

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
    val haptics = LocalHapticFeedback.current
    // indexOfFirst gives -1 when the current route matches no tab, such as a screen reached from
    // outside the bar. The pill code below treats -1 as "nothing selected".
    val selectedIndex = bottomTabs.indexOfFirst { it.route == current }
    // A 999dp radius is larger than half the bar height, so the corners clamp to a full capsule.
    // When the search row is shown the bar is taller, and a 16dp radius keeps it a rounded
    // rectangle.
    val navShape = RoundedCornerShape(if (searchVisible) 16.dp else 999.dp)
    val navFill = Color(0xFF0F0F12)

    // The system-bar and keyboard insets are applied before the outer padding, so the bar floats
    // above both. Clipping comes before the blur and the tint, so both stay inside navShape. The
    // border is drawn last, on top of them.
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
        // The search row expands above the tabs, and the bar's shape switches together with it.
        // Exit uses a shorter tween than enter, so closing feels quicker.
        AnimatedVisibility(
            visible = searchVisible,
            enter = fadeIn(animationSpec = tween(250)) +
                expandVertically(animationSpec = spring(dampingRatio = 0.82f, stiffness = 300f)),
            exit = fadeOut(animationSpec = tween(150)) + shrinkVertically(animationSpec = tween(150)),
        ) {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The spinner has the same 18dp size as the search icon, so the text field
                    // does not shift when isSearching toggles.
                    if (isSearching) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = lonleyPurpleLight,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Icon(androidx.compose.material.icons.Icons.Filled.Search, null, Modifier.size(18.dp), lonleyTextSecondary)
                    }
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
                    // The clear button shows only for a non-empty query. It clears by sending ""
                    // through onQueryChange, so the caller's state stays the single source of the
                    // text.
                    AnimatedVisibility(
                        visible = query.isNotEmpty(),
                        enter = fadeIn(animationSpec = tween(150)) + scaleIn(initialScale = 0.7f),
                        exit = fadeOut(animationSpec = tween(150)) + scaleOut(targetScale = 0.7f),
                    ) {
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(androidx.compose.foundation.shape.CircleShape)
                                .background(Color.White.copy(alpha = 0.10f))
                                .clickable { onQueryChange("") },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(androidx.compose.material.icons.Icons.Filled.Close, "Clear", Modifier.size(16.dp), lonleyTextSecondary)
                        }
                    }
                }
                androidx.compose.material3.HorizontalDivider(
                    color = Color.White.copy(alpha = 0.06f),
                    thickness = 1.dp,
                )
            }
        }

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp),
        ) {
            // All tabs share the width equally: a 350dp bar gives 350 / 5 = 70dp per slot, so the
            // pill for index 3 sits at 210dp. The Row items use weight(1f), which keeps every icon
            // slot the same itemWidth, so the pill stays lined up with its icon.
            val itemWidth = maxWidth / bottomTabs.size
            // coerceAtLeast(0) stops an index of -1 from giving a negative offset. With no tab
            // selected, the pill stays on the first slot and only fades out.
            val pillOffset by animateDpAsState(
                targetValue = itemWidth * selectedIndex.coerceAtLeast(0),
                animationSpec = spring(dampingRatio = 0.72f, stiffness = 340f),
                label = "nav_pill_x",
            )
            // The pill fades to 0 rather than being removed, so it keeps its place and animates
            // back in when a tab route becomes current again.
            val pillAlpha by animateFloatAsState(
                targetValue = if (selectedIndex >= 0) 1f else 0f,
                animationSpec = tween(250),
                label = "nav_pill_alpha",
            )
            // The pill is declared before the Row, so it draws underneath the icons.
            Box(
                modifier = Modifier
                    .offset(x = pillOffset)
                    .width(itemWidth)
                    .fillMaxHeight()
                    .padding(6.dp)
                    .alpha(pillAlpha)
                    .clip(RoundedCornerShape(999.dp))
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
                        RoundedCornerShape(999.dp),
                    ),
            )
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Selection compares list positions, so when selectedIndex is -1 no tab is marked
                // selected.
                bottomTabs.forEach { tab ->
                    val selected = bottomTabs.indexOf(tab) == selectedIndex
                    NavIcon(
                        selected = selected,
                        onClick = {
                            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            onSelect(tab)
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    ) { tint ->
                        when (tab) {
                            // The profile tab shows avatarInitial in a ring tinted like the other
                            // icons. The ring is 2dp when selected and 1dp otherwise.
                            Screen.Profile -> Box(
                                modifier = Modifier
                                    .size(26.dp)
                                    .clip(CircleShape)
                                    .background(Color.White.copy(alpha = 0.08f))
                                    .border(if (selected) 2.dp else 1.dp, tint, CircleShape),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(avatarInitial, color = tint)
                            }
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
