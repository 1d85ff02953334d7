/*
 * Shows the active profile from the view model's state and lets the user switch between stored
 * profiles or create a new one. All data is read from vm.state as one collected snapshot. The
 * screen itself only tracks which overlay is open: the switcher, the create sheet, or the unlock
 * dialog for a chosen protected profile. A switch goes from the switcher, through unlock when the
 * profile has a password, to vm.switchToProfile. Settings can also open the switcher from outside
 * through pendingAction.
 */
package com.example.lonleyai.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.example.lonleyai.R
import com.example.lonleyai.data.model.UserProfile
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.components.GLASS_TOP_BAR_HEIGHT
import com.example.lonleyai.ui.components.GlassTopBar
import com.example.lonleyai.ui.components.InlineShelf
import com.example.lonleyai.ui.components.ProfileAvatar
import com.example.lonleyai.ui.components.RingedProfileAvatar
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseButton
import com.example.lonleyai.ui.components.VerseButtonSize
import com.example.lonleyai.ui.components.VerseButtonVariant
import com.example.lonleyai.ui.components.VerseListItem
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.components.imageAlignment
import com.example.lonleyai.ui.components.imageModel
import com.example.lonleyai.ui.theme.LonleyBackground
import com.example.lonleyai.ui.theme.LonleyCard
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleySurface
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary
import dev.chrisbanes.haze.HazeState

/**
 * The active profile: banner, ringed avatar, names, pronouns, bio and the user's own posts, with
 * buttons to edit it and to open the settings. The profile switcher lists every profile on this
 * device; a protected one is unlocked first, and "New Profile" opens [CreateProfileSheet].
 */
@Composable
fun ProfileScreen(
    vm: ChaosViewModel,
    sharedHazeState: HazeState,
    onOpenSettings: () -> Unit,
    onOpenEdit: () -> Unit,
    pendingAction: String?,
    onActionConsumed: () -> Unit,
) {
    // collectAsState recomposes the screen on each new state, so the profile, posts and profile
    // list below all come from the same snapshot.
    val state by vm.state.collectAsState()
    val profile = state.activeProfile
    // Posts are taken from the loaded feed, not fetched here, and only those that isMine reports
    // for the active username are kept. With no active profile the list is empty.
    val myPosts = profile?.let { p -> state.feed.filter { it.isMine(p.username) } }.orEmpty()

    // The switcher's handlers never leave two overlays open. A pick closes the switcher before
    // setting unlockTarget, and New Profile closes it before showing the create sheet.
    var showSwitcher by remember { mutableStateOf(false) }
    var showCreate by remember { mutableStateOf(false) }
    // Non-null while the password dialog is up. It holds the profile that will be switched to once
    // unlocked.
    var unlockTarget by remember { mutableStateOf<UserProfile?>(null) }

    // Settings asks for the switcher by leaving "switch" here before it pops back.
    LaunchedEffect(pendingAction) {
        // Only the value switch is acted on. Because the effect is keyed on pendingAction, it runs
        // again only when the value changes, so the same value twice in a row without a change
        // between opens the switcher once.
        if (pendingAction == "switch") {
            showSwitcher = true
            onActionConsumed()
        }
    }

    // The top bar is drawn after the column in this Box, so it lies over the scrolling content.
    // The column's top padding of GLASS_TOP_BAR_HEIGHT keeps its first content below the bar when
    // scrolled to the top.
    Box(Modifier.fillMaxSize().background(LonleyBackground).statusBarsPadding()) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(top = GLASS_TOP_BAR_HEIGHT, bottom = Spacing.navClearance),
        ) {
            // Banner, with the avatar overlapping its lower edge.
            Box(Modifier.fillMaxWidth().height(170.dp)) {
                // The box is 170dp tall but the banner only 130dp. The 88dp avatar, aligned to the
                // bottom, starts 82dp down, so 48dp of it overlaps the banner and 40dp hangs
                // below. Without a banner URL, a plain card-colored block of the same height keeps
                // that layout.
                val banner = profile?.bannerUrl.orEmpty()
                if (banner.isNotBlank()) AsyncImage(
                    model = imageModel(banner),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().height(130.dp),
                    alignment = imageAlignment(banner),
                    contentScale = ContentScale.Crop,
                ) else Box(Modifier.fillMaxWidth().height(130.dp).background(LonleyCard))
                // The name falls back to the username when the display name is blank, and both
                // become empty when no profile is active.
                RingedProfileAvatar(
                    url = profile?.avatarUrl,
                    name = profile?.displayName.orEmpty().ifBlank { profile?.username.orEmpty() },
                    size = 88.dp,
                    modifier = Modifier.align(Alignment.BottomStart).offset(x = Spacing.screenH),
                )
            }
            Column(Modifier.padding(horizontal = Spacing.screenH, vertical = Spacing.md)) {
                // With no active profile these texts are empty, and the handle reads just @.
                Text(profile?.displayName.orEmpty(), color = LonleyTextPrimary, style = VerseType.title)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("@${profile?.username.orEmpty()}", color = LonleyTextSecondary, style = VerseType.bodyS)
                    // Pronouns appear after a separator only when not blank.
                    profile?.pronouns?.takeIf { it.isNotBlank() }?.let {
                        Text(" · $it", color = LonleyTextSecondary, style = VerseType.bodyS)
                    }
                }
                // The bio and its spacer are both skipped when the bio is blank, so no empty gap
                // is left.
                profile?.bio?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(Spacing.sm))
                    Text(it, color = LonleyTextPrimary, style = VerseType.body)
                }
                Spacer(Modifier.height(Spacing.lg))
                // Both buttons take equal weight with fillWidth false, so they split the row in
                // halves.
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    VerseButton(
                        text = "Edit Profile",
                        onClick = onOpenEdit,
                        modifier = Modifier.weight(1f),
                        variant = VerseButtonVariant.Secondary,
                        size = VerseButtonSize.Medium,
                        fillWidth = false,
                    )
                    VerseButton(
                        text = "Settings",
                        onClick = onOpenSettings,
                        modifier = Modifier.weight(1f),
                        variant = VerseButtonVariant.Secondary,
                        size = VerseButtonSize.Medium,
                        fillWidth = false,
                    )
                }
            }
            // isEmpty is true whenever myPosts is empty, including when no profile is active.
            InlineShelf(
                title = stringResource(R.string.post_your_posts),
                isEmpty = myPosts.isEmpty(),
                emptyText = "Nothing posted yet",
            ) {
                // Three tiles a row: the photo when the post has one, otherwise its caption.
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // chunked(3) splits the posts into rows of three, with the last row possibly
                    // shorter: seven posts give rows of 3, 3 and 1.
                    myPosts.chunked(3).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Each tile takes weight 1f and is kept square by aspectRatio(1f).
                            row.forEach { post ->
                                Box(
                                    Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(6.dp)).background(LonleyCard),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // A null imageUrl and a blank one both fall back to the
                                    // caption, cut to four lines.
                                    if (!post.imageUrl.isNullOrBlank()) AsyncImage(
                                        model = post.imageUrl,
                                        contentDescription = stringResource(R.string.cd_post_image),
                                        modifier = Modifier.fillMaxSize(),
                                        contentScale = ContentScale.Crop,
                                    ) else Text(
                                        post.caption,
                                        color = LonleyTextPrimary,
                                        style = VerseType.caption,
                                        maxLines = 4,
                                        overflow = TextOverflow.Ellipsis,
                                        modifier = Modifier.padding(6.dp),
                                    )
                                }
                            }
                            // Spacers with the same weight fill out a short row. A row with one
                            // post gets two spacers, so its tile stays a third of the width
                            // instead of stretching across.
                            repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
            }
        }
        // The title is the active username, or empty when there is none.
        GlassTopBar(
            hazeState = sharedHazeState,
            title = profile?.username.orEmpty(),
            modifier = Modifier.align(Alignment.TopCenter),
            actions = {
                IconButton(onClick = { showSwitcher = true }) {
                    // Opens the switcher directly, the same as a pending switch action.
                    Icon(Icons.Default.SwapHoriz, "Switch profile", tint = LonleyTextPrimary)
                }
            },
        )
    }

    // The switcher closes on every pick. Picking the profile that is already active does nothing
    // more. A protected profile goes through the unlock dialog first, and any other profile is
    // switched to at once.
    if (showSwitcher) {
        ProfileSwitcher(
            profiles = state.profiles,
            activeId = state.activeProfileId,
            onPick = { p ->
                showSwitcher = false
                if (p.id != state.activeProfileId) {
                    if (p.hasPassword) unlockTarget = p else vm.switchToProfile(p)
                }
            },
            onNewProfile = { showSwitcher = false; showCreate = true },
            onDismiss = { showSwitcher = false },
        )
    }
    // onVerify hands the entered value to verifyProfilePassword. Only onSuccess clears the target
    // and switches; dismissing clears it and stays on the current profile.
    unlockTarget?.let { p ->
        UnlockProfileDialog(
            profile = p,
            onVerify = { vm.verifyProfilePassword(p, it) },
            onSuccess = { unlockTarget = null; vm.switchToProfile(p) },
            onDismiss = { unlockTarget = null },
        )
    }
    // The sheet's interest tags are passed on as genreTags, and the optional avatar and banner
    // bytes go to createProfile with their MIME types. Closing the sheet after creating is left to
    // its own onDismiss.
    if (showCreate) {
        CreateProfileSheet(
            onDismiss = { showCreate = false },
            onCreateProfile = { username, displayName, bio, pronouns, password, interestTags, avatarBytes, avatarMime, bannerBytes, bannerMime ->
                vm.createProfile(
                    username = username,
                    displayName = displayName,
                    bio = bio,
                    pronouns = pronouns,
                    password = password,
                    genreTags = interestTags,
                    avatarBytes = avatarBytes,
                    avatarMime = avatarMime,
                    bannerBytes = bannerBytes,
                    bannerMime = bannerMime,
                )
            },
        )
    }
}

/**
 * A plain dialog listing the profiles in the order given, each drawn by DeviceProfileItem,
 * followed by a row for a new profile. It keeps no state and only reports the pick.
 */
@Composable
private fun ProfileSwitcher(
    profiles: List<UserProfile>,
    activeId: String?,
    onPick: (UserProfile) -> Unit,
    onNewProfile: () -> Unit,
    onDismiss: () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().background(LonleySurface, RoundedCornerShape(20.dp)).padding(Spacing.lg),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            Text("Switch Profile", color = LonleyTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // activeId may be null, and then no row is checked.
            profiles.forEach { p ->
                DeviceProfileItem(p, checked = p.id == activeId, checkLabel = "Active", onClick = { onPick(p) })
            }
            // Always the last row, after every stored profile.
            VerseListItem(
                title = "New Profile",
                leading = { Icon(Icons.Default.Add, null, tint = LonleyPurple) },
                onClick = onNewProfile,
            )
        }
    }
}

/** A profile stored on this device: a check named [checkLabel] when [checked], else a lock if it has a password. */
@Composable
internal fun DeviceProfileItem(p: UserProfile, checked: Boolean, checkLabel: String, onClick: () -> Unit) {
    // The avatar name falls back to the username when the display name is blank.
    VerseListItem(
        title = "@${p.username}",
        subtitle = p.displayName,
        leading = { ProfileAvatar(url = p.avatarUrl, name = p.displayName.ifBlank { p.username }, size = 38.dp) },
        trailing = {
            when {
                // The check wins over the lock, so the active profile shows the check even when it
                // has a password. A profile that is neither checked nor protected shows no
                // trailing icon.
                checked -> Icon(Icons.Default.CheckCircle, checkLabel, tint = LonleyPurple, modifier = Modifier.size(18.dp))
                p.hasPassword -> Icon(Icons.Default.Lock, "Password protected", tint = LonleyTextSecondary, modifier = Modifier.size(16.dp))
            }
        },
        onClick = onClick,
    )
}
