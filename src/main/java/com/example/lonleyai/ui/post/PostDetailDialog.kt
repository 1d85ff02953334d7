/*
 * Shows one post as a full-screen scrolling dialog: a close bar, the author row, an optional
 * image, like/comment/DM actions, the caption with hashtags and a button that leads to the
 * comments. The composable keeps no state of its own. Everything it shows is read from the passed
 * Post, and every tap goes to a callback from the caller, so a like or a new comment appears only
 * after the caller supplies an updated Post and the dialog recomposes. A null author hides the
 * profile and DM controls, and the name and handle then fall back to other values.
 */
package com.example.lonleyai.ui.post

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.example.lonleyai.R
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.ui.feed.AuthorBadge
import com.example.lonleyai.ui.theme.lonleyBackground
import com.example.lonleyai.ui.theme.lonleyCard
import com.example.lonleyai.ui.theme.lonleyDivider
import com.example.lonleyai.ui.theme.lonleyPurpleDim
import com.example.lonleyai.ui.theme.lonleyPurpleLight
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary

/**
 * The callbacks only report user intent; opening a profile, sending a DM, toggling a like or
 * navigating to comments are all left to the caller, and onCommentClick is wired to two separate
 * controls.
 */
@Composable
fun PostDetailDialog(
    post: Post,
    onDismiss: () -> Unit,
    onLike: () -> Unit,
    onCommentClick: () -> Unit,
    onBotProfileClick: (BotProfile) -> Unit,
    onDm: (BotProfile) -> Unit,
) {
    // Read on every recomposition rather than remembered, so the heart reflects whatever likedByMe
    // the caller's current Post holds.
    val isLiked = post.likedByMe

    // Turning off the platform default width lets the Box below fill the whole screen instead of a
    // centred dialog-sized window. Back presses and outside taps reach the same onDismiss as the
    // close icon.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(lonleyBackground)
        ) {
            // The whole column scrolls as one unit, because the image alone can take 60% of the
            // screen height and push the comments button below the fold.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                // Top bar
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.cd_close), tint = lonleyTextPrimary)
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // The weight makes the title take all remaining width after the close icon and
                    // spacer.
                    Text(stringResource(R.string.post_detail_title), color = lonleyTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                }

                HorizontalDivider(thickness = 0.5.dp, color = lonleyDivider)

                // Author row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { post.author?.let { onBotProfileClick(it) } }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Avatar: URL varsa göster, yoksa emoji bg
                    if (!post.author?.avatarUrl.isNullOrBlank()) {
                        // Reached only when avatarUrl is neither null nor blank, which also means
                        // author is non-null. That is what lets post.author be dereferenced
                        // without a safe call here.
                        AsyncImage(
                            model = post.author.avatarUrl,
                            contentDescription = stringResource(R.string.cd_avatar),
                            modifier = Modifier
                                .size(44.dp)
                                .clip(CircleShape)
                                .background(lonleyCard),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // Placeholder used when there is no author or its avatarUrl is null or
                        // blank. The emoji depends only on isUserPost, not on whether an author
                        // object exists.
                        Box(
                            modifier = Modifier
                                .size(44.dp)
                                .clip(CircleShape)
                                .background(lonleyPurpleDim),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(if (post.isUserPost) "👤" else "🤖", fontSize = 20.sp)
                        }
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The name falls back in order: the author's displayName, then
                            // authorUsername, then a fixed literal. For example, with author null
                            // and authorUsername "cat", "cat" is shown.
                            Text(post.author?.displayName ?: post.authorUsername ?: "Bilinmeyen", color = lonleyTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.width(6.dp))
                            // The first argument is true only when an author object is present;
                            // the second is always true.
                            AuthorBadge(post.author != null, true)
                        }
                        // Same fallback chain as the name, minus displayName, with "@" prefixed.
                        // An author with username "cat" yields "@cat", and no usernames at all
                        // yields "@unknown".
                        Text(text = "@${post.author?.username ?: post.authorUsername ?: "unknown"}", color = lonleyTextSecondary, fontSize = 12.sp)
                    }
                    // The button duplicates the row's own click target, so tapping either one
                    // opens the profile. Without an author the button is hidden, and the row click
                    // does nothing because of the null-safe let.
                    if (post.author != null) {
                        Button(
                            onClick = { onBotProfileClick(post.author) },
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = lonleyPurpleDim),
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                        ) { Text("Profil", color = lonleyPurpleLight, fontSize = 12.sp) }
                    }
                }

                // Image (if any)
                if (post.imageUrl != null) {
                    // The height is computed from the current configuration: on an 800dp-tall
                    // screen the box is 480dp. Fit keeps the whole image visible inside that box,
                    // with any leftover space showing the card background.
                    AsyncImage(
                        model = post.imageUrl,
                        contentDescription = stringResource(R.string.cd_post_image),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(LocalConfiguration.current.screenHeightDp.dp * 0.6f)
                            .background(lonleyCard),
                        contentScale = ContentScale.Fit
                    )
                }

                // Actions row (like / comment / dm)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only reports the tap. The filled red heart versus the outline comes from
                    // isLiked, so it flips only when the caller passes a Post with a changed
                    // likedByMe.
                    IconButton(onClick = onLike) {
                        Icon(
                            imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                            contentDescription = stringResource(R.string.cd_like),
                            modifier = Modifier.size(26.dp),
                            tint = if (isLiked) Color.Red else lonleyTextPrimary
                        )
                    }
                    // The number is formatted into a string resource from post.likeCount, which
                    // the caller must keep in step with likedByMe.
                    Text(stringResource(R.string.post_likes_count, post.likeCount), color = lonleyTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.width(16.dp))
                    IconButton(onClick = onCommentClick) {
                        Icon(
                            Icons.Outlined.ChatBubbleOutline,
                            contentDescription = stringResource(R.string.cd_comments),
                            modifier = Modifier.size(24.dp),
                            tint = lonleyTextPrimary
                        )
                    }
                    // The count is the size of the comments list carried by the Post, so it
                    // matches what the comments screen shows only if that list is complete.
                    Text(stringResource(R.string.post_comments_count, post.comments.size), color = lonleyTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // The weighted spacer pushes the DM icon to the far right edge of the row.
                    Spacer(modifier = Modifier.weight(1f))
                    // A DM needs a BotProfile to send to, so the icon is omitted entirely when
                    // author is null.
                    if (post.author != null) {
                        IconButton(onClick = { onDm(post.author) }) {
                            Icon(Icons.Outlined.Send, contentDescription = "Mesaj Gönder", modifier = Modifier.size(24.dp), tint = lonleyTextPrimary)
                        }
                    }
                }

                // Caption + hashtags
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    // The caption is rendered as-is, with no truncation, because the surrounding
                    // column scrolls.
                    Text(post.caption, color = lonleyTextPrimary, fontSize = 16.sp, lineHeight = 22.sp)
                    if (post.hashtags.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        // Each tag gets "#" prepended and the tags are joined with single spaces,
                        // for example ["cat", "sun"] becomes "#cat #sun". The block is skipped for
                        // an empty list, so no stray spacer appears.
                        Text(
                            text = post.hashtags.joinToString(" ") { "#$it" },
                            color = lonleyPurpleLight,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // We show a simple CTA to open full comments
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                ) {
                    // A second, larger entry point to onCommentClick besides the comment icon in
                    // the actions row.
                    Button(
                        onClick = onCommentClick,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = lonleyCard)
                    ) {
                        // The label depends on the list size: with 0 comments it invites the first
                        // comment, and with 3 it uses the view-comments string formatted with 3.
                        Text(
                            if (post.comments.isEmpty()) stringResource(R.string.post_add_first_comment) else stringResource(R.string.post_view_comments, post.comments.size),
                            color = lonleyPurpleLight,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                // Extra bottom space so the comments button does not sit flush against the screen
                // edge when scrolled to the end.
                Spacer(modifier = Modifier.height(40.dp))
            }
        }
    }
}
