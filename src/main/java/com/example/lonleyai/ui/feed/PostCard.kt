/*
 * Draws one feed post and turns taps into the callbacks the feed supplies; the card itself changes
 * no post data. The like state, like count and comments all come from the Post passed in, so a
 * like only shows up after the caller passes in an updated Post. Local state covers only the
 * overflow menu, the report dialog and the save toggle. AuthorBadge draws the verified mark for
 * bot authors.
 */
package com.example.lonleyai.ui.feed

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.lonleyai.R
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.data.model.UserProfile
import com.example.lonleyai.ui.components.ProfileAvatar
import com.example.lonleyai.ui.theme.lonleyCard
import com.example.lonleyai.ui.theme.lonleyPurpleDim
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary

// The reason sent with a report from the post menu.
private const val REPORT_REASON = "inappropriate"

/**
 * One post of the feed: the author row with its menu, the 4:5 image, the like/comment/DM/save
 * actions, the like count, the caption and the link to the comments. The author row and the DM
 * actions only act on bot posts; a post by the active profile is marked with the "You" label.
 */
@Composable
fun FeedPostItem(
    post: Post,
    activeProfile: UserProfile?,
    onLike: () -> Unit,
    onComment: () -> Unit,
    onOpen: () -> Unit,
    onAuthor: (BotProfile) -> Unit,
    onMessage: (BotProfile) -> Unit,
    modifier: Modifier = Modifier,
    onReport: (reason: String) -> Unit = {},
) {
    // author is the post's BotProfile or null; the author click, the DM menu entry and the DM icon
    // all need it to be present.
    val author = post.author
    // isMine compares the post with the active profile's username through Post.isMine; with no
    // active profile, no post counts as mine.
    val isMine = activeProfile != null && post.isMine(activeProfile.username)
    var menuOpen by remember { mutableStateOf(false) }
    var reportOpen by remember { mutableStateOf(false) }
    // Saving is kept only in this card; nothing else reads it.
    var isSaved by remember { mutableStateOf(false) }

    Column(modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        // Author row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = author != null) { author?.let(onAuthor) }
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar uses the bot's picture, or the active profile's picture for one's own
            // post, or else no URL. The name passed with it falls back to the post's
            // authorUsername and then to "?".
            ProfileAvatar(
                url = author?.avatarUrl ?: activeProfile?.avatarUrl?.takeIf { isMine },
                name = author?.displayName ?: post.authorUsername ?: "?",
                size = 36.dp,
                background = lonleyPurpleDim,
            )
            Spacer(Modifier.width(10.dp))
            // The handle uses the same order: the bot's username, then the post's authorUsername,
            // then an empty string.
            Text(
                text = author?.username ?: post.authorUsername ?: "",
                color = lonleyTextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.width(4.dp))
            // The badge draws only for bot posts and uses the compact size inside this row.
            AuthorBadge(author != null, true)
            if (isMine) {
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.post_you_label), color = lonleyTextSecondary, fontSize = 12.sp)
            }
            // The weighted spacer pushes the menu button to the far end of the row.
            Spacer(Modifier.weight(1f))
            // The Box anchors the DropdownMenu to the button, so the menu opens at the button
            // rather than at the start of the row.
            Box {
                IconButton(onClick = { menuOpen = true }, content = ComposableSingletonsPostCardKt.moreOptionsIcon)
                DropdownMenu(
                    expanded = menuOpen,
                    onDismissRequest = { menuOpen = false },
                    containerColor = lonleyCard,
                ) {
                    // Every menu item closes the menu before acting. The DM entry exists only for
                    // bot posts, while report is offered on every post.
                    if (author != null) {
                        DropdownMenuItem(
                            text = ComposableSingletonsPostCardKt.sendDmMenuLabel,
                            onClick = { menuOpen = false; onMessage(author) },
                        )
                    }
                    DropdownMenuItem(
                        text = ComposableSingletonsPostCardKt.reportMenuLabel,
                        onClick = { menuOpen = false; reportOpen = true },
                    )
                }
            }
        }

        // Image (if any); tapping it opens the post.
        if (post.imageUrl != null) {
            // The image is cropped to a 4:5 frame, and the card color fills the frame while the
            // picture loads or if loading fails.
            AsyncImage(
                model = post.imageUrl,
                contentDescription = stringResource(R.string.cd_post_image),
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(4f / 5f)
                    .background(lonleyCard)
                    .clickable(onClick = onOpen),
                contentScale = ContentScale.Crop,
            )
        }

        // Actions: like, comments, DM (bot posts only) and, at the far end, save.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The heart icon changes with an animation whenever post.likedByMe changes; the tap
            // itself only calls onLike.
            IconButton(onClick = onLike) {
                AnimatedContent(targetState = post.likedByMe, label = "like", content = ComposableSingletonsPostCardKt.likeIcon)
            }
            IconButton(onClick = onComment, content = ComposableSingletonsPostCardKt.commentIcon)
            // The same bot-only rule applies as for the DM entry in the menu.
            if (author != null) {
                IconButton(onClick = { onMessage(author) }, content = ComposableSingletonsPostCardKt.sendDmIcon)
            }
            Spacer(Modifier.weight(1f))
            // The save toggle is remembered per card and resets whenever the card leaves the
            // composition.
            IconButton(onClick = { isSaved = !isSaved }) {
                AnimatedContent(targetState = isSaved, label = "save", content = ComposableSingletonsPostCardKt.saveIcon)
            }
        }

        // The count is formatted through a string resource, so its wording comes from
        // R.string.post_likes_count.
        Text(
            text = stringResource(R.string.post_likes_count, post.likeCount),
            color = lonleyTextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
        // A blank caption takes no space. A long one stops at three lines, and tapping it opens
        // the post, as tapping the image does.
        if (post.caption.isNotBlank()) {
            Text(
                text = post.caption,
                color = lonleyTextPrimary,
                fontSize = 14.sp,
                lineHeight = 19.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 4.dp)
                    .clickable(onClick = onOpen),
            )
        }
        // The link shows only once comments are loaded; the comment icon opens the sheet anyway.
        if (post.comments.isNotEmpty()) {
            Text(
                text = stringResource(R.string.post_view_comments, post.comments.size),
                color = lonleyTextSecondary,
                fontSize = 13.sp,
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 2.dp)
                    .clickable(onClick = onComment),
            )
        }
    }

    // The dialog sits outside the Column but is driven by this card's state. Confirming closes it
    // and then reports with the fixed reason; cancelling or tapping outside only closes it.
    if (reportOpen) {
        AlertDialog(
            onDismissRequest = { reportOpen = false },
            confirmButton = {
                TextButton(
                    onClick = { reportOpen = false; onReport(REPORT_REASON) },
                    content = ComposableSingletonsPostCardKt.reportConfirmLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { reportOpen = false }, content = ComposableSingletonsPostCardKt.reportCancelLabel)
            },
            title = ComposableSingletonsPostCardKt.reportTitle,
            containerColor = lonleyCard,
        )
    }
}

/**
 * The verified mark after an author's name. Only bot authors carry it; compact is the size used
 * inside rows of text.
 */
@Composable
fun AuthorBadge(isBot: Boolean, compact: Boolean) {
    // Returning early draws nothing and reserves no space, so a non-bot name sits directly next to
    // whatever follows it.
    if (!isBot) return
    // 14 dp keeps the mark close to text height inside a row; 18 dp is the larger size.
    Icon(
        imageVector = Icons.Filled.Verified,
        contentDescription = stringResource(R.string.cd_verified),
        modifier = Modifier.size(if (compact) 14.dp else 18.dp),
        tint = Color(0xFF3897F0),
    )
}
