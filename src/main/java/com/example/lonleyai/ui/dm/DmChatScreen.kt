/*
 * Renders a direct-message conversation with one bot, driven entirely by the view model's state
 * flow and the given botId. The screen collects vm.state, looks up the conversation in
 * dmConversations, and draws a blurred header, a scrolling message list with an optional typing
 * row, and an input bar that hands trimmed text to vm.sendUserMessage. Scrolling reacts to the
 * message count and the typing flag: the first scroll jumps and later ones animate. MessageBubble
 * draws each message, aligned and shaped by who sent it.
 */
package com.example.lonleyai.ui.dm

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.lonleyai.data.model.DmMessage
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.theme.lonleyBackground
import com.example.lonleyai.ui.theme.lonleyCard
import com.example.lonleyai.ui.theme.lonleyDivider
import com.example.lonleyai.ui.theme.lonleyPurple
import com.example.lonleyai.ui.theme.lonleySurface
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.materials.HazeMaterials

/**
 * The header blur reads from hazeState, so it can only show content that is registered as a haze
 * source with that same state object.
 */
@Composable
fun DmChatScreen(
    vm: ChaosViewModel,
    hazeState: HazeState,
    botId: String,
    onBack: () -> Unit,
) {
    val state by vm.state.collectAsState()
    // conv is null when no conversation exists for botId; the header then shows "..." with no
    // persona line, and the list is empty.
    val conv = state.dmConversations[botId]
    val bot = conv?.bot
    var input by remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    val msgCount = conv?.messages?.size ?: 0
    val typing = conv?.isBotTyping == true
    // Index of the last list row, counting the typing row when present: with 5 messages and the
    // bot typing it is 5, without typing 4, and with no messages and no typing it is -1, so no
    // scroll happens.
    val lastIndex = msgCount + (if (typing) 1 else 0) - 1
    // Remembered across recompositions, so only the very first scroll after entering the screen
    // skips the animation.
    var firstScroll by remember { mutableStateOf(true) }
    // Keyed on count and typing only, so the effect reruns when a message is added or removed or
    // typing toggles, but not when an existing message's text changes; a rerun cancels any
    // animation still in progress.
    LaunchedEffect(msgCount, typing) {
        if (lastIndex >= 0) {
            if (firstScroll) { listState.scrollToItem(lastIndex); firstScroll = false }
            else listState.animateScrollToItem(lastIndex)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(lonleyBackground)
            .imePadding()
    ) {
        // Header — frosted glass
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .hazeEffect(hazeState, HazeMaterials.ultraThin(Color.Black))
                .padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, content = ComposableSingletonsDmChatScreenKt.backIcon)
            AsyncImage(
                model = bot?.avatarUrl,
                contentDescription = bot?.username?.let { "$it avatar" },
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(lonleyCard),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(10.dp))
            Column {
                Text(
                    text = bot?.username ?: "...",
                    color = lonleyTextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Turns the persona enum constant into readable text, for example a constant named
                // SAD_POET becomes "sad poet"; it stays blank while the bot is unknown.
                Text(
                    text = bot?.personaType?.name?.lowercase()?.replace('_', ' ') ?: "",
                    color = lonleyPurple,
                    fontSize = 11.sp,
                )
            }
        }

        // weight(1f) gives the list whatever height the header and input bar leave, and the
        // column's imePadding shrinks that space when the keyboard opens.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Items are keyed by message id, so ids must be unique within a conversation;
            // LazyColumn throws on duplicate keys.
            items(conv?.messages ?: emptyList(), key = { it.id }) { msg ->
                MessageBubble(msg)
            }
            // The typing row is appended after all messages, which is why lastIndex adds one while
            // typing is true.
            if (typing) {
                item(content = ComposableSingletonsDmChatScreenKt.typingIndicator)
            }
        }

        HorizontalDivider(color = lonleyDivider)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(lonleySurface)
                .navigationBarsPadding()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The field grows to three lines and then scrolls its content internally.
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = ComposableSingletonsDmChatScreenKt.messageHint,
                singleLine = false,
                maxLines = 3,
                shape = RoundedCornerShape(24.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = lonleyTextPrimary,
                    unfocusedTextColor = lonleyTextPrimary,
                    focusedContainerColor = lonleyCard,
                    unfocusedContainerColor = lonleyCard,
                    cursorColor = lonleyPurple,
                    focusedBorderColor = lonleyPurple,
                    unfocusedBorderColor = lonleyDivider,
                ),
            )
            // Blank or whitespace-only input is ignored; otherwise the trimmed text is sent and
            // the field is cleared right after the call. The button is dimmed to 40% alpha while
            // the input is blank.
            IconButton(
                onClick = {
                    if (input.isNotBlank()) {
                        vm.sendUserMessage(botId, input.trim())
                        input = ""
                    }
                },
                modifier = Modifier
                    .size(44.dp)
                    .background(
                        if (input.isBlank()) lonleyPurple.copy(alpha = 0.4f) else lonleyPurple,
                        CircleShape,
                    ),
                content = ComposableSingletonsDmChatScreenKt.sendIcon,
            )
        }
    }
}

/**
 * Bot messages sit on the left on a card background with a sharp bottom-start corner; the user's
 * messages sit on the right in purple with a sharp bottom-end corner, giving each bubble a tail
 * toward its sender.
 */
@Composable
private fun MessageBubble(msg: DmMessage) {
    val isBot = msg.fromBot
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isBot) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .widthIn(max = 280.dp)
                .background(
                    color = if (isBot) lonleyCard else lonleyPurple,
                    shape = RoundedCornerShape(
                        topStart = 18.dp, topEnd = 18.dp,
                        bottomEnd = if (isBot) 18.dp else 4.dp,
                        bottomStart = if (isBot) 4.dp else 18.dp,
                    ),
                )
                .padding(horizontal = 14.dp, vertical = 10.dp),
        ) {
            Text(
                text = msg.text,
                color = lonleyTextPrimary,
                fontSize = 14.sp,
            )
        }
    }
}
