/*
 * Shows bot stories in two steps: StoriesRow reduces a story list to one tappable avatar per bot
 * and reports the tapped bot's id, and StoryViewerDialog takes the same list and that id, keeps
 * only that bot's stories and steps through them one tap at a time. Neither composable owns the
 * story list. The caller passes the list in, chooses which bot the viewer shows through botId, and
 * hears about closing through onDismiss and about messaging through onMessage.
 */
package com.example.lonleyai.ui.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.example.lonleyai.R
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.Story
import com.example.lonleyai.ui.components.ProfileAvatar
import com.example.lonleyai.ui.components.RingedProfileAvatar
import com.example.lonleyai.ui.theme.lonleyTextPrimary

/** One ringed avatar per bot with stories, in the order of its first story. */
@Composable
fun StoriesRow(
    stories: List<Story>,
    onStoryClick: (botId: String) -> Unit,
) {
    // distinctBy keeps the first bot seen for each id, so stories [A1, B1, A2] give avatars A then
    // B. It also keeps the item keys below unique, which the lazy row requires.
    val bots = stories.map { it.bot }.distinctBy { it.id }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keying by bot id lets Compose keep each item's state with its bot when the list changes
        // order.
        items(bots, key = { it.id }) { bot ->
            Column(
                modifier = Modifier
                    .width(68.dp)
                    .clickable { onStoryClick(bot.id) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                RingedProfileAvatar(url = bot.avatarUrl, name = bot.displayName, size = 64.dp)
                Spacer(Modifier.height(4.dp))
                // Long usernames are cut to one line with an ellipsis, so every 68dp column keeps
                // the same height.
                Text(
                    text = bot.username,
                    color = lonleyTextPrimary,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Full-screen viewer of one bot's stories: its image (if any) behind its text, the bot at the top
 * with the close icon, and a button to message the bot. A tap shows the next story; a tap on the
 * last one closes the viewer.
 */
@Composable
fun StoryViewerDialog(
    stories: List<Story>,
    botId: String,
    onDismiss: () -> Unit,
    onMessage: (BotProfile) -> Unit,
) {
    // Stories keep their order from the input list, and the filter runs again on every
    // recomposition, so a new list is picked up at once.
    val botStories = stories.filter { it.bot.id == botId }
    // Because botId is the remember key, the position goes back to the first story whenever botId
    // changes. It survives recompositions for the same bot.
    var index by remember(botId) { mutableIntStateOf(0) }
    // If this bot has no stories, or the index points past a list that has since shrunk, the
    // function returns before the Dialog. Then nothing is shown and onDismiss is not called.
    val story = botStories.getOrNull(index) ?: return

    // Turning off the platform default width lets the dialog span the whole screen instead of a
    // narrow centered window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // A tap anywhere steps forward. With three stories, taps move the index from 0 to 1 to 2,
        // and the fourth tap dismisses; there is no way back to an earlier story.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable { if (index < botStories.lastIndex) index++ else onDismiss() },
        ) {
            // Without an image, the black background alone sits behind the text. When there is
            // one, it is drawn first, so the text and controls appear over it.
            if (story.imageUrl != null) {
                AsyncImage(
                    model = story.imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // Centered with padding, so long text wraps inside the screen edges.
            Text(
                text = story.text,
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(24.dp),
            )
            // Bot and close icon
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ProfileAvatar(url = story.bot.avatarUrl, name = story.bot.displayName, size = 32.dp)
                Spacer(Modifier.width(8.dp))
                Text(
                    text = story.bot.username,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // Closes the viewer directly, whichever story is showing.
                IconButton(onClick = onDismiss, content = ComposableSingletonsStoryViewerKt.closeIcon)
            }
            // Aligned to the bottom edge and padded past the navigation bar so the bar does not
            // cover it. The translucent white keeps the story visible behind it.
            Button(
                onClick = { onMessage(story.bot) },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(16.dp)
                    .fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color.White.copy(alpha = 0.15f)),
            ) {
                // The username is passed as the format argument of the string resource.
                Text(stringResource(R.string.story_message_user, story.bot.username), color = Color.White)
            }
        }
    }
}
