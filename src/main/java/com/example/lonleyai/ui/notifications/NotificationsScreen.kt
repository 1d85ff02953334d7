/*
 * Shows the bot notification list from the view model's state and opens overlays from it. When the
 * list is empty, a centered hint replaces the list; the glass top bar is drawn over both. Three
 * remembered selections (a bot, a post, a comment target) decide which of the profile dialog, post
 * detail dialog and comment sheet are on screen. Each overlay looks its item up again in the
 * latest state, so likes, follows and loaded posts appear without reopening it. NotificationRow
 * renders one entry and reports taps back through callbacks, which call the view model or change
 * these selections.
 */
package com.example.lonleyai.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.lonleyai.R
import com.example.lonleyai.data.model.AppNotification
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.components.GLASS_TOP_BAR_HEIGHT
import com.example.lonleyai.ui.components.GlassTopBar
import com.example.lonleyai.ui.components.pressScale
import com.example.lonleyai.ui.feed.CommentSheet
import com.example.lonleyai.ui.post.PostDetailDialog
import com.example.lonleyai.ui.profile.BotProfileDialog
import com.example.lonleyai.ui.theme.LonleyBackground
import com.example.lonleyai.ui.theme.LonleyCard
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary
import com.example.lonleyai.util.relativeTimeText
import dev.chrisbanes.haze.HazeState

// ============================================================
// Notifications screen
// ============================================================

@Composable
fun NotificationsScreen(
    vm: ChaosViewModel,
    hazeState: HazeState,
    onOpenDm: (String) -> Unit,
) {
    // Collecting the state flow recomposes the screen on each new emission, so the list and any
    // open overlay follow the view model.
    val state by vm.state.collectAsState()
    val notifications = state.notifications

    // These selections survive recomposition through remember, but not a configuration change;
    // null means the matching overlay is hidden.
    var selectedBotProfile by remember { mutableStateOf<BotProfile?>(null) }
    var selectedPostDetail by remember { mutableStateOf<Post?>(null) }
    var commentPostId by remember { mutableStateOf<String?>(null) }

    // Status-bar padding covers the list and the top bar alike, so both start below the system
    // bar.
    Box(Modifier.fillMaxSize().background(LonleyBackground).statusBarsPadding()) {
        // An empty list shows only the hint; the header item is part of the non-empty branch.
        if (notifications.isEmpty()) {
            // Empty state — centered in the space below the header
            Box(
                Modifier.fillMaxSize().padding(top = GLASS_TOP_BAR_HEIGHT),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Outlined.NotificationsNone, null, tint = LonleyTextSecondary, modifier = Modifier.size(40.dp))
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.notif_empty_hint),
                        color = LonleyTextSecondary,
                        fontSize = 14.sp
                    )
                }
            }
        } else {
            // The top content padding equals the bar height, so the first item starts under the
            // overlaid bar. The bottom padding adds the navigation-bar inset to a fixed 96dp.
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(
                    top = GLASS_TOP_BAR_HEIGHT,
                    bottom = 96.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                )
            ) {
                // The header is the first list item, so it scrolls with the notifications.
                item(content = ComposableSingletonsNotificationsScreenKt.newHeader)
                // Keying by notification id keeps each row's identity when the list changes. Lazy
                // lists require unique keys, so two notifications with the same id would fail
                // here.
                itemsIndexed(notifications, key = { _, n -> n.id }) { _, notif ->
                    NotificationRow(
                        notif = notif,
                        onBotClick = {
                            selectedBotProfile = notif.bot
                        },
                        onFollowBack = { vm.followBack(notif.bot.id) },
                        onOpenDm = {
                            if (notif is AppNotification.DmNotif) {
                                // The type check smart-casts notif; the row itself only calls this
                                // for DM notifications.
                                onOpenDm(notif.bot.id)
                            }
                        }
                    )
                }
            }
        }
        // The bar is declared last in the Box, so it draws over the list, and the list scrolls
        // under it.
        GlassTopBar(hazeState, stringResource(R.string.notif_title), Modifier.align(Alignment.TopCenter))
    }

    // The dialog stays shown while a bot is selected. Every callback except onFollow clears the
    // selection, so following keeps the dialog open. The bot's fetched wall wins; until it arrives
    // its feed posts are shown, and feed posts whose author is null never match the bot.
    selectedBotProfile?.let { selected ->
        val bot = state.bots.find { it.id == selected.id } ?: selected
        val botPosts = state.botPosts[bot.id] ?: state.feed.filter { it.author?.id == bot.id }
        // For a DM, the greeting is sent before navigating, and the selection is cleared first, so
        // the dialog is gone when the chat opens.
        BotProfileDialog(
            bot = bot,
            posts = botPosts,
            onDismiss = { selectedBotProfile = null },
            onFollow = { vm.followBack(bot.id) },
            onDm     = { selectedBotProfile = null; vm.sendBotDm(bot, "hey"); onOpenDm(bot.id) },
            onPostClick = { post -> selectedBotProfile = null; selectedPostDetail = post },
            onLoadPosts = { vm.loadBotPosts(bot.id) },
        )
    }

    // A tapped post opens as on the feed: its detail, and from there the comment sheet.
    val allPosts = state.feed + state.botPosts.values.flatten()
    // The post is looked up again among feed and bot-wall posts, so a like toggled in the dialog
    // shows at once. The captured post is used only when no match exists.
    selectedPostDetail?.let { detail ->
        val post = allPosts.find { it.id == detail.id } ?: detail
        // Opening an author's profile clears the post, and the profile's onPostClick clears the
        // bot. The two dialogs therefore swap and are never both selected.
        PostDetailDialog(
            post = post,
            onDismiss = { selectedPostDetail = null },
            onLike = { vm.toggleLike(post.id) },
            onCommentClick = { commentPostId = post.id; vm.loadComments(post.id) },
            onBotProfileClick = { author -> selectedPostDetail = null; selectedBotProfile = author },
            onDm = { author -> selectedPostDetail = null; vm.sendBotDm(author, "hey"); onOpenDm(author.id) },
        )
    }
    // The sheet shows only while the id matches a loaded post; a null id never matches. The
    // comment click does not clear the post detail, so the sheet opens on top of the dialog.
    allPosts.find { it.id == commentPostId }?.let { post ->
        CommentSheet(
            post = post,
            activeProfile = state.activeProfile,
            onAddComment = { text, replyToId -> vm.addUserComment(post.id, text, replyToId) },
            onDismiss = { commentPostId = null },
        )
    }

}

// ---- Notification Row ----
@Composable
private fun NotificationRow(
    notif: AppNotification,
    onBotClick: () -> Unit = {},
    onFollowBack: () -> Unit,
    onOpenDm: () -> Unit
) {
    // A tap on a DM notification opens the chat; every other type opens the sender's profile
    // dialog.
    val openFromNotification = {
        when (notif) {
            is AppNotification.DmNotif -> onOpenDm()
            else -> onBotClick()
        }
    }
    // The press effect comes before padding, so the padded area is also tappable and shrinks
    // slightly when pressed.
    Row(
        Modifier
            .fillMaxWidth()
            .pressScale(pressedScale = 0.985f, onClick = openFromNotification)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Avatar
        AsyncImage(
            model = notif.bot.avatarUrl, contentDescription = stringResource(R.string.cd_avatar),
            modifier = Modifier.size(44.dp).clip(CircleShape).background(LonleyCard),
            contentScale = ContentScale.Crop
        )
        // Text
        val actionText = when (notif) {
            is AppNotification.Like -> {
                // For example, if three additional bots also liked the post, the first one's
                // username and the count 3 fill the string's placeholders.
                if (notif.additionalBots.isEmpty()) stringResource(R.string.notif_liked_your_post)
                else stringResource(R.string.notif_and_others_liked_your_post, notif.additionalBots.first().username, notif.additionalBots.size)
            }
            is AppNotification.Follow -> stringResource(R.string.notif_started_following_you)
            is AppNotification.CommentNotif -> stringResource(R.string.notif_commented_colon, notif.commentText)
            is AppNotification.DmNotif -> stringResource(R.string.notif_sent_you_a_message, notif.previewText)
        }
        // The relative time is computed during composition, so it changes only when the row
        // recomposes.
        val time = relativeTimeText(notif.timestamp)
        // One styled string holds the bold username, the action text, then two spaces and a
        // smaller time. Weight 1f gives the text the width left over after the avatar and the
        // right-hand action.
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(color = LonleyTextPrimary, fontWeight = FontWeight.SemiBold)) { append(notif.bot.username) }
                append(" ")
                withStyle(SpanStyle(color = LonleyTextSecondary)) { append(actionText) }
                append("  ")
                withStyle(SpanStyle(color = LonleyTextSecondary, fontSize = 12.sp)) { append(time) }
            },
            fontSize = 13.sp,
            modifier = Modifier.weight(1f)
        )
        // Right action
        when {
            // Branch order matters: a Follow not yet followed back gets the filled button, and the
            // next branch catches every remaining Follow. Comment and DM notifications, and likes
            // with no other bots, get no trailing element.
            notif is AppNotification.Follow && !notif.didFollowBack -> {
                // The purple button calls the view model's followBack with the sender's id, passed
                // in by the screen.
                Button(
                    onClick = onFollowBack,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = LonleyPurple, contentColor = Color.White),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                    content = ComposableSingletonsNotificationsScreenKt.followBackLabel
                )
            }
            // Only followed-back Follow notifications reach this branch; they show an outlined
            // button instead.
            notif is AppNotification.Follow -> {
                OutlinedButton(
                    onClick = {},
                    shape = RoundedCornerShape(8.dp),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                    content = ComposableSingletonsNotificationsScreenKt.followingLabel
                )
            }
            // Only likes that list additional bots show the stacked avatars.
            notif is AppNotification.Like && notif.additionalBots.isNotEmpty() -> {
                // The box is 56dp wide and holds two 28dp avatars. The second is offset 14dp, so
                // they overlap by half.
                Box(Modifier.width(32.dp + 24.dp), contentAlignment = Alignment.TopStart) {
                    // The avatar at index 1 is drawn first, so the one at index 0 draws over it.
                    // getOrNull stops a single additional bot from indexing out of range.
                    AsyncImage(model = notif.additionalBots.getOrNull(1)?.avatarUrl, null,
                        modifier = Modifier.size(28.dp).offset(x = 14.dp).clip(CircleShape).background(LonleyCard),
                        contentScale = ContentScale.Crop)
                    // The first additional bot sits at the left edge, on top of the shifted
                    // avatar.
                    AsyncImage(model = notif.additionalBots.getOrNull(0)?.avatarUrl, null,
                        modifier = Modifier.size(28.dp).clip(CircleShape).background(LonleyCard),
                        contentScale = ContentScale.Crop)
                }
            }
        }
    }
}
