/*
 * Shows one bot's profile as a full-screen dialog whose whole content is a single three-column
 * lazy grid. The grid holds a header item spanning the full row, followed by either a full-row
 * placeholder or one square tile per post. The caller owns all the data: the bot and its posts
 * come in as parameters, and the posts are requested through onLoadPosts when the bot changes.
 * Follow, message, tile taps and close are passed back as callbacks, and no state is kept here.
 */
package com.example.lonleyai.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.ui.components.ProfileAvatar
import com.example.lonleyai.ui.feed.AuthorBadge
import com.example.lonleyai.ui.theme.lonleyBackground
import com.example.lonleyai.ui.theme.lonleyCard
import com.example.lonleyai.ui.theme.lonleyPurple
import com.example.lonleyai.ui.theme.lonleyPurpleDim
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary

/**
 * Full-screen profile of a bot: avatar, names, bio, follower count, the follow and message
 * buttons, and its posts in a three-column grid. The bot's posts are requested through
 * [onLoadPosts] each time the dialog opens for a bot.
 */
@Composable
fun BotProfileDialog(
    bot: BotProfile,
    posts: List<Post>,
    onDismiss: () -> Unit,
    onFollow: () -> Unit,
    onDm: () -> Unit,
    onPostClick: (Post) -> Unit,
    onLoadPosts: () -> Unit = {},
) {
    // Keyed on the bot id, this runs when the dialog first enters composition and again whenever a
    // different bot is shown. It does not run when the posts or other bot fields change, so a
    // posts update from the caller does not start another request. The default is a no-op, which
    // leaves the posts list as given.
    LaunchedEffect(bot.id) { onLoadPosts() }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The header sits inside the grid rather than above it, so header and tiles scroll
        // together as one page. statusBarsPadding keeps the close button below the status bar.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .fillMaxSize()
                .background(lonleyBackground)
                .statusBarsPadding(),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Header
            item(span = { GridItemSpan(maxLineSpan) }) {
                // The enclosing item spans all three columns through maxLineSpan, so this column
                // gets the full grid width.
                Column(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        // The close icon sits alone at the right end of its row.
                        IconButton(onClick = onDismiss, content = ComposableSingletonsBotProfileDialog.closeIcon)
                    }
                    ProfileAvatar(url = bot.avatarUrl, name = bot.displayName, size = 84.dp, background = lonleyPurpleDim)
                    Spacer(Modifier.height(12.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(bot.displayName, color = lonleyTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(6.dp))
                        AuthorBadge(true, false)
                    }
                    Text("@${bot.username}", color = lonleyTextSecondary, fontSize = 13.sp)
                    // A bio of only whitespace counts as blank, so neither the text nor its spacer
                    // is shown.
                    if (bot.bio.isNotBlank()) {
                        Spacer(Modifier.height(8.dp))
                        Text(bot.bio, color = lonleyTextPrimary, fontSize = 14.sp, lineHeight = 19.sp)
                    }
                    Spacer(Modifier.height(8.dp))
                    // The follower count appears as the raw number followed by a fixed label, with
                    // no grouping or abbreviation.
                    Text("${bot.followerCount} takipçi", color = lonleyTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(12.dp))
                    // Both buttons take weight 1f, so they split the row width equally.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // isFollowingBack is true while the user follows this bot.
                        Button(
                            onClick = onFollow,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = if (bot.isFollowingBack) lonleyCard else lonleyPurple),
                        ) {
                            // Label and container color both depend on isFollowingBack. Pressing
                            // follow changes them only once the caller passes back an updated bot.
                            Text(
                                if (bot.isFollowingBack) "Takipte" else "Takip Et",
                                color = lonleyTextPrimary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        // Tapping only calls onDm; the dialog stays open unless the caller closes
                        // it.
                        Button(
                            onClick = onDm,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = lonleyCard),
                            content = ComposableSingletonsBotProfileDialog.sendMessageButtonContent,
                        )
                    }
                }
            }

            // An empty list shows a single placeholder across all three columns in place of the
            // tiles. Otherwise tiles are keyed by post id, so ids must be unique within the list
            // or the lazy grid fails.
            if (posts.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsBotProfileDialog.noPostsPlaceholder)
            } else {
                // A post without an image shows the start of its caption instead.
                items(posts, key = { it.id }) { post ->
                    Box(
                        modifier = Modifier
                            .aspectRatio(1f)
                            .background(lonleyCard)
                            .clickable { onPostClick(post) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // aspectRatio(1f) makes each tile a square one column wide. The image is
                        // cropped to fill it and uses the caption as its content description.
                        if (post.imageUrl != null) {
                            AsyncImage(
                                model = post.imageUrl,
                                contentDescription = post.caption,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        } else {
                            // Up to four lines of the caption fit inside the square, cut with an
                            // ellipsis.
                            Text(
                                post.caption,
                                color = lonleyTextPrimary,
                                fontSize = 11.sp,
                                maxLines = 4,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(6.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
