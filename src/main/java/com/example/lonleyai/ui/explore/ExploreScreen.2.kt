package com.example.lonleyai.ui.explore

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.engine.AppState
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.components.VerseButton
import com.example.lonleyai.ui.components.VerseButtonVariant

private fun exploreState(stateDelegate: State<AppState>): AppState = stateDelegate.value

private fun selectedTab(selectedTabState: MutableState<Int>): Int = selectedTabState.value

private fun setSelectedTab(selectedTabState: MutableState<Int>, value: Int) {
    selectedTabState.value = value
}

private fun visibleCount(visibleCountState: MutableState<Int>): Int = visibleCountState.value

private fun setVisibleCount(visibleCountState: MutableState<Int>, value: Int) {
    visibleCountState.value = value
}

private fun selectedBotProfile(selectedBotProfileState: MutableState<BotProfile?>): BotProfile? =
    selectedBotProfileState.value

internal fun setSelectedBotProfile(selectedBotProfileState: MutableState<BotProfile?>, profile: BotProfile?) {
    selectedBotProfileState.value = profile
}

private fun selectedPostDetail(selectedPostDetailState: MutableState<Post?>): Post? =
    selectedPostDetailState.value

private fun setSelectedPostDetail(selectedPostDetailState: MutableState<Post?>, post: Post?) {
    selectedPostDetailState.value = post
}

private fun commentPostId(commentPostIdState: MutableState<String?>): String? = commentPostIdState.value

private fun setCommentPostId(commentPostIdState: MutableState<String?>, id: String?) {
    commentPostIdState.value = id
}

private fun genreFilters(genreFiltersState: MutableState<Set<String>>): Set<String> = genreFiltersState.value

private fun setGenreFilters(genreFiltersState: MutableState<Set<String>>, filters: Set<String>) {
    genreFiltersState.value = filters
}

// Fills the explore list: search result entry, paged bot list, show-more control and footer.
private fun LazyListScope.exploreBotList(
    q: String,
    filteredBots: List<BotProfile>,
    initialShown: Int,
    vm: ChaosViewModel,
    state: State<AppState>,
    visibleCountState: MutableState<Int>,
    onOpenDm: (BotProfile) -> Unit,
    selectedBotProfileState: MutableState<BotProfile?>,
    showMoreStep: Int,
) {
    if (q.isNotEmpty()) {
        item(key = "create") {
            searchResultItem(vm, q, state)
        }
    }
    val searching = q.isNotEmpty()
    // Paging only applies while not searching.
    val shown = if (!searching) filteredBots.take(visibleCount(visibleCountState)) else filteredBots
    // While searching, the "create" entry stands in for an empty result, so the message is
    // suppressed.
    if (filteredBots.isEmpty() && !searching) {
        item(key = "empty") {
            Text("No bots match these filters.")
        }
    }
    // Bot ids are the item keys, so they must be unique within the list; Compose rejects duplicate
    // keys, and animateItem relies on stable keys.
    itemsIndexed(shown, key = { _, b -> b.id }) { _, bot ->
        VerseButton(
            bot.name,
            { setSelectedBotProfile(selectedBotProfileState, bot) },
            Modifier.animateItem(),
        )
        // Each bot item holds two buttons, both animated with the item.
        VerseButton(
            "Message",
            { onOpenDm(bot) },
            Modifier.animateItem(),
            VerseButtonVariant.Secondary,
        )
    }
    // The control appears only when there are more bots than the initial page; with initialShown
    // 10 and 8 bots, nothing is added.
    if (!searching && filteredBots.size > initialShown) {
        item(key = "show_more") {
            // With 23 bots and 10 visible the label reads "Show more (13)"; once visibleCount
            // reaches the list size, "Show less" appears instead and this count is not shown.
            val more = filteredBots.size - visibleCount(visibleCountState)
            val expanded = visibleCount(visibleCountState) >= filteredBots.size
            // The click lambda is remembered per expanded flag and list, so it is rebuilt when
            // either changes and never toggles with a stale state.
            VerseButton(
                if (expanded) "Show less" else "Show more ($more)",
                remember(expanded, filteredBots) {
                    {
                        toggleVisibleCount(expanded, initialShown, showMoreStep, filteredBots, visibleCountState)
                    }
                },
                Modifier.animateItem(),
                VerseButtonVariant.Secondary,
            )
        }
    }
    item {
        Spacer(Modifier.height(80.dp))
    }
}
