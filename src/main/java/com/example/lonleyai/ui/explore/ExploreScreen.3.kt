package com.example.lonleyai.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.theme.lonleyPurpleDim
import com.example.lonleyai.ui.theme.lonleyPurpleLight
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary

/**
 * Row offering to find or generate a character from the current search query.
 */
@Composable
private fun SearchRowItem(vm: ChaosViewModel, query: String, state: State<AppState>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(lonleyPurpleDim.copy(alpha = 0.6f))
            .clickable(enabled = !state.value.isSearchingCharacter) {
                vm.searchCharacters(query)
            }
            .heightIn(min = 56.dp)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.AutoAwesome,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = lonleyPurpleLight,
        )
        Spacer(modifier = Modifier.width(12.dp))
        // The weight gives this column the width left after the icon, so a long query is cut to
        // one line with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Find or create “$query”",
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = lonleyTextPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = if (state.value.isSearchingCharacter) "Summoning character…" else "Generate this character with AI",
                fontSize = 12.sp,
                color = lonleyTextSecondary,
            )
        }
    }
}

// Collapses the list back to its initial size, or reveals the next batch without going past the end.
private fun onShowMoreClick(
    expanded: Boolean,
    initialShown: Int,
    showMoreStep: Int,
    filteredBots: List<BotProfile>,
    visibleCount: MutableState<Int>,
) {
    // For example, with 10 bots, 8 visible and a step of 5, the count becomes 10 rather than 13.
    // When expanded, it drops straight back to initialShown, whatever the current count.
    visibleCount.value = if (expanded) initialShown
    else (visibleCount.value + showMoreStep).coerceAtMost(filteredBots.size)
}

private fun loadPostsForBot(vm: ChaosViewModel, bot: BotProfile) {
    vm.loadBotPosts(bot.id)
}

private fun onFollowBack(vm: ChaosViewModel, bot: BotProfile) {
    vm.followBack(bot.id)
}

private fun onMessageBot(
    vm: ChaosViewModel,
    bot: BotProfile,
    onOpenDm: (String) -> Unit,
    selectedBotProfile: MutableState<BotProfile?>,
) {
    // The selected profile is cleared before the greeting is sent and the DM is opened. The post
    // path below follows the same order with its own fixed greeting.
    selectedBotProfile.value = null
    vm.sendBotDm(bot, "Selam!")
    onOpenDm(bot.id)
}

private fun onLikePost(vm: ChaosViewModel, post: Post) {
    vm.toggleLike(post.id)
}

private fun onOpenComments(post: Post, vm: ChaosViewModel, commentPostId: MutableState<String?>) {
    // The target post id is stored before its comments are requested.
    commentPostId.value = post.id
    vm.loadComments(post.id)
}

private fun onMessagePostAuthor(
    vm: ChaosViewModel,
    onOpenDm: (String) -> Unit,
    selectedPostDetail: MutableState<Post?>,
    bot: BotProfile,
) {
    // The post detail selection is cleared first, as in onMessageBot, before the DM opens.
    selectedPostDetail.value = null
    vm.sendBotDm(bot, "hey")
    onOpenDm(bot.id)
}

private fun onSendComment(vm: ChaosViewModel, post: Post, text: String, replyToId: String?) {
    vm.addUserComment(post.id, text, replyToId)
}
