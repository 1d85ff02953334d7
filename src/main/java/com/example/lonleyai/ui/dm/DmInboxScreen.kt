/*
 * Shows the direct-message inbox. DmInboxScreen reads the view model's state and orders its
 * conversations newest first. It then shows either an empty-state message or a lazy list of
 * DmThreadRow items. The glass top bar is drawn last, so it floats over both. Tapping a row passes
 * that conversation's bot id to onOpenChat.
 */
package com.example.lonleyai.ui.dm

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.lonleyai.R
import com.example.lonleyai.data.model.DmConversation
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.components.GLASS_TOP_BAR_HEIGHT
import com.example.lonleyai.ui.components.GlassTopBar
import com.example.lonleyai.ui.components.pressScale
import com.example.lonleyai.ui.theme.LonleyBackground
import com.example.lonleyai.ui.theme.LonleyCard
import com.example.lonleyai.ui.theme.LonleyDivider
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary
import dev.chrisbanes.haze.HazeState

// List of private conversations with bots, sorted by newest message.
@Composable
fun DmInboxScreen(
    vm: ChaosViewModel,
    hazeState: HazeState,
    onBack: () -> Unit = {},
    onOpenChat: (botId: String) -> Unit,
) {
    val state by vm.state.collectAsState()
    // The sort is keyed on the dmConversations map, so it runs again only when that map changes.
    // For example, lastMessageTime values 100, 300 and 200 come out as 300, 200, 100.
    val convs = remember(state.dmConversations) {
        state.dmConversations.values.sortedByDescending { it.lastMessageTime }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LonleyBackground)
            .statusBarsPadding(),
    ) {
        if (convs.isEmpty()) {
            // The top padding equals the bar height, so the message is centred in the space below
            // the overlaid bar rather than in the whole screen.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = GLASS_TOP_BAR_HEIGHT),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = stringResource(R.string.dm_inbox_empty),
                        color = LonleyTextSecondary,
                        fontSize = 14.sp,
                    )
                }
            }
        } else {
            // The top content padding lets the first row start just below the bar while later rows
            // can scroll under it. The bottom padding is 24dp plus the navigation-bar inset, so
            // the last row clears the system bar.
            LazyColumn(
                contentPadding = PaddingValues(
                    top = GLASS_TOP_BAR_HEIGHT,
                    bottom = 24.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                ),
            ) {
                // Keying on conversation id keeps each row's identity when the order changes.
                // LazyColumn throws if two conversations share an id.
                itemsIndexed(convs, key = { _, c -> c.id }) { _, conv ->
                    DmThreadRow(conv = conv, onClick = { onOpenChat(conv.bot.id) })
                }
            }
        }

        // It is declared after the content, so it draws on top and picks up the blurred content
        // beneath it through hazeState.
        GlassTopBar(
            hazeState = hazeState,
            title = stringResource(R.string.dm_title),
            modifier = Modifier.align(Alignment.TopCenter),
            onBack = onBack,
        )
    }
}

/**
 * Draws one conversation as an avatar, username, a one-line preview and an optional dot, with a
 * divider below. The whole row, not just the text, receives onClick through pressScale.
 */
@Composable
private fun DmThreadRow(conv: DmConversation, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .pressScale(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The image is cropped into a 52dp circle. The card-coloured background is painted
            // underneath, so it shows while the image loads or when it is missing.
            AsyncImage(
                model = conv.bot.avatarUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(LonleyCard),
                contentScale = ContentScale.Crop,
            )
            // weight(1f) gives the text column all the width the avatar and dot don't use. This
            // keeps the dot at the end and lets a long preview be cut off with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = conv.bot.username,
                    color = LonleyTextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                val last = conv.messages.lastOrNull()
                if (last != null) {
                    // A bot message is shown as is. The user's own message goes through the
                    // dm_you_prefix format with its text as the argument. A conversation with no
                    // messages shows no preview line.
                    val preview = if (last.fromBot) last.text
                        else stringResource(R.string.dm_you_prefix, last.text)
                    Text(
                        text = preview,
                        color = LonleyTextSecondary,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Small dot when the last message is from the bot.
            val last = conv.messages.lastOrNull()
            // The dot needs both a message and fromBot set to true, so it doesn't appear on an
            // empty conversation or after the user's reply.
            if (last != null && last.fromBot) {
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .background(LonleyPurple, CircleShape),
                )
            }
        }
        // The 16dp inset matches the row's horizontal padding, so the divider lines up with the
        // row content.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            thickness = 0.5.dp,
            color = LonleyDivider,
        )
    }
}
