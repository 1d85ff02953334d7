/*
 * Renders the explore screen: a header, a two-tab bar, and either a paged, filterable list of AI
 * bot profiles or a list of activity notifications. All data comes from the view model's state
 * flow, collected once at the top. Profile, post-detail and comment overlays are drawn after the
 * main column and driven by MutableState holders. Those holders are passed to the private helpers,
 * so a tap in the list, a dialog or a notification row writes the same state the screen reads back
 * on recomposition. Each user action ends in one view-model call, sometimes after clearing an open
 * dialog and before navigating to a DM.
 */
package com.example.lonleyai.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.lonleyai.data.model.AppNotification
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.PersonaType
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.engine.AppState
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.auth.GenrePickerStep
import com.example.lonleyai.ui.components.SkeletonRows
import com.example.lonleyai.ui.components.VerseButton
import com.example.lonleyai.ui.components.VerseButtonVariant
import com.example.lonleyai.ui.components.pressScale
import com.example.lonleyai.ui.feed.CommentSheet
import com.example.lonleyai.ui.post.PostDetailDialog
import com.example.lonleyai.ui.profile.BotProfileDialog
import com.example.lonleyai.ui.theme.LonleyBackground
import com.example.lonleyai.ui.theme.LonleyCard
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyPurpleDim
import com.example.lonleyai.ui.theme.LonleyPurpleLight
import com.example.lonleyai.ui.theme.LonleySurface
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary
import com.example.lonleyai.ui.theme.lonleyCard
import com.example.lonleyai.ui.theme.lonleyPurpleDim
import com.example.lonleyai.ui.theme.lonleyPurpleLight
import com.example.lonleyai.ui.theme.lonleySurface
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.materials.HazeMaterials

/**
 * Maps each persona to the Turkish label shown on bot cards and activity rows. The when has no
 * else branch, so a new PersonaType constant fails to compile here until it gets a label.
 */
fun PersonaType.toTrString(): String = when (this) {
    PersonaType.FAN            -> "Hayran"
    PersonaType.HATER          -> "Hater / Eleştirmen"
    PersonaType.CLOUT_CHASER   -> "Viral Avcısı"
    PersonaType.SECRET_ADMIRER -> "Gizli Hayran"
    PersonaType.WEIRD_BOT      -> "Kaotik / Gizemli"
}

/**
 * Gives each persona a fixed colour. BotCard uses it for the avatar ring, the badge text and, at
 * 15% alpha, the badge background. ActivityRow uses it for the badge text. Like toTrString, it
 * must cover every constant.
 */
fun PersonaType.badgeColor(): Color = when (this) {
    PersonaType.FAN            -> Color(0xFFFF5722)
    PersonaType.HATER          -> Color(0xFFE91E63)
    PersonaType.CLOUT_CHASER   -> Color(0xFFFFC107)
    PersonaType.SECRET_ADMIRER -> Color(0xFFE040FB)
    PersonaType.WEIRD_BOT      -> Color(0xFF00E5FF)
}

/**
 * Takes the search text from the caller rather than owning a search field. onOpenDm receives a bot
 * id and is called after a greeting DM has been sent, or straight from a DM notification.
 */
@Composable
fun ExploreScreen(vm: ChaosViewModel, hazeState: HazeState, query: String = "", onOpenDm: (String) -> Unit) {
    // Both the State object and its delegated value are kept, because exploreBotList and
    // SearchRowItem take the State and read .value themselves.
    val stateHolder = vm.state.collectAsState()
    val state     by stateHolder
    // The query is trimmed once here, so a query of only spaces counts as empty: no search row
    // appears, paging applies and every bot passes the text test.
    val q = query.trim()
    val bots      = state.bots
    val notifications = state.notifications
    // The tab index lives only in this composable. Only 0 and 1 are ever assigned: any value other
    // than 0 falls to the notifications branch.
    var selectedTab by remember { mutableStateOf(0) }   // 0 = Bots, 1 = Notifications
    // initialShown is both the first page size and the threshold above which the show-more item
    // appears. showMoreStep is how many extra bots each tap reveals.
    val initialShown = 8
    val showMoreStep = 12
    // The MutableState objects are kept alongside their delegates so helpers such as
    // exploreBotList and onMessageBot can read and write the same state.
    val visibleCountState = remember { mutableStateOf(initialShown) }
    var visibleCount by visibleCountState
    // Detay paneli state'leri
    val selectedBotProfileState = remember { mutableStateOf<BotProfile?>(null) }
    var selectedBotProfile  by selectedBotProfileState
    val selectedPostDetailState = remember { mutableStateOf<Post?>(null) }
    var selectedPostDetail  by selectedPostDetailState
    val commentPostIdState = remember { mutableStateOf<String?>(null) }
    var commentPostId       by commentPostIdState
    // Türe göre filtreleme (boş = hepsi)
    var genreFilters        by remember { mutableStateOf<Set<String>>(emptySet()) }

    // The genre test is an OR across the selected genres, and it is ANDed with the text test.
    // Example: with filters {"x","y"}, a bot tagged ["y"] passes the genre test. With query "zz"
    // it is kept only if its display name, username, bio or any tag contains "zz", ignoring case.
    val filteredBots = bots.filter { bot ->
        val matchesGenre = genreFilters.isEmpty() || bot.tags.any { tag -> tag in genreFilters }
        val matchesQuery = q.isEmpty() ||
            bot.displayName.contains(q, ignoreCase = true) ||
            bot.username.contains(q, ignoreCase = true) ||
            bot.bio.contains(q, ignoreCase = true) ||
            bot.tags.any { tag -> tag.contains(q, ignoreCase = true) }
        matchesGenre && matchesQuery
    }

    // The effect is keyed on q and genreFilters, so any change to either restarts it and drops
    // paging back to eight. On first composition it sets the value it already has. A change in the
    // bot list alone does not reset paging.
    LaunchedEffect(q, genreFilters) {
        visibleCount = initialShown
    }

    Column(
        modifier = Modifier.fillMaxSize().background(LonleyBackground)
    ) {
        // The header row uses hazeEffect to draw an ultra-thin blurred material from content
        // registered on the caller-owned hazeState.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .hazeEffect(hazeState, HazeMaterials.ultraThin(Color.Black))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Icon(Icons.Default.AutoAwesome, null, tint = LonleyPurple, modifier = Modifier.size(20.dp))
                    Text("Keşfet & Etkileşim", color = LonleyTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                }
                Text(
                    "Bot profilleri ve son hareketler",
                    color    = LonleyTextSecondary,
                    fontSize = 12.sp
                )
            }
            Box(
                modifier = Modifier
                    .background(LonleyPurpleDim, RoundedCornerShape(12.dp))
                    .padding(horizontal = 10.dp, vertical = 5.dp)
            ) {
                // The count uses state.bots, the unfiltered list, so search and genre filters
                // don't change it. The tab label below uses the same list.
                Text("${bots.size} / 20 AI", color = LonleyPurpleLight, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }

        // ── Tab Bar ──────────────────────────────────────────────────────────
        TabRow(
            selectedTabIndex = selectedTab,
            containerColor   = LonleyBackground,
            contentColor     = LonleyPurple,
            divider          = {}
        ) {
            Tab(
                selected = selectedTab == 0,
                onClick  = { selectedTab = 0 },
                text     = { 
                    Text("AI Karakterler (${bots.size})", 
                        color = if (selectedTab == 0) LonleyPurpleLight else LonleyTextSecondary,
                        fontSize = 13.sp, fontWeight = if (selectedTab == 0) FontWeight.Bold else FontWeight.Normal)
                }
            )
            Tab(
                selected = selectedTab == 1,
                onClick  = { selectedTab = 1 },
                text     = {
                    BadgedBox(
                        badge = {
                            if (notifications.isNotEmpty()) {
                                // No badge is drawn when the list is empty, and the count is
                                // capped, so 150 notifications show "99".
                                Badge { Text(notifications.size.coerceAtMost(99).toString()) }
                            }
                        }
                    ) {
                        Text("Etkileşimler",
                            color = if (selectedTab == 1) LonleyPurpleLight else LonleyTextSecondary,
                            fontSize = 13.sp, fontWeight = if (selectedTab == 1) FontWeight.Bold else FontWeight.Normal)
                    }
                }
            )
        }

        // ── Tab içeriği ──────────────────────────────────────────────────────
        if (selectedTab == 0) {
            // The skeleton shows whenever the bot list is empty, so an empty list and one still
            // loading look the same. The genre chips stay hidden until at least one bot exists.
            if (bots.isEmpty()) {
                SkeletonRows(count = 7, modifier = Modifier.padding(top = 8.dp))
            } else {
                // Tür filtresi chip satırı
                Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    // Each toggle builds a new set instead of changing the old one. The new value
                    // is what lets Compose see the change and restart the paging reset keyed on
                    // genreFilters.
                    GenrePickerStep(
                        selected = genreFilters,
                        onToggle = { tag ->
                            genreFilters = if (tag in genreFilters) genreFilters - tag else genreFilters + tag
                        },
                        collapsible = true
                    )
                }
                LazyColumn(
                    modifier        = Modifier.fillMaxSize(),
                    contentPadding  = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                // State holders go in instead of plain values so taps inside the list can write
                // visibleCount and the selected profile. The DM callback goes through
                // onMessageBot, which also closes an open profile dialog before navigating.
                exploreBotList(
                    q = q,
                    filteredBots = filteredBots,
                    initialShown = initialShown,
                    vm = vm,
                    state = stateHolder,
                    visibleCountState = visibleCountState,
                    onOpenDm = { bot -> onMessageBot(vm, bot, onOpenDm, selectedBotProfileState) },
                    selectedBotProfileState = selectedBotProfileState,
                    showMoreStep = showMoreStep,
                )
                }
            }
        } else {
            // Etkileşim bildirimleri listesi
            if (notifications.isEmpty()) {
                // This centred placeholder replaces the list only when there are no notifications
                // at all.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Bolt, null, tint = LonleyTextSecondary, modifier = Modifier.size(36.dp))
                        Spacer(Modifier.height(8.dp))
                        Text("Henüz yeni bir etkileşim yok", color = LonleyTextSecondary, fontSize = 13.sp)
                    }
                }
            } else {
                LazyColumn(
                    modifier         = Modifier.fillMaxSize(),
                    contentPadding   = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    // Rows are keyed by notification id, and LazyColumn rejects duplicate keys, so
                    // ids must be unique within the list. Every action uses the notification's
                    // bot: a row tap opens its profile dialog, the button follows back, the icon
                    // opens its DM.
                    itemsIndexed(notifications, key = { _, n -> n.id }) { _, n ->
                        ActivityRow(
                            notif = n,
                            onBotClick = { selectedBotProfile = n.bot },
                            onFollowBack = { onFollowBack(vm, n.bot) },
                            onOpenDm = { onOpenDm(n.bot.id) },
                        )
                    }
                    // Alt boşluk
                    item { Spacer(Modifier.height(80.dp)) }
                }
            }
        }
    }

    // ── Bot Profil Pop-up'ı (tablar üzerine gelir) ───────────────────────
    selectedBotProfile?.let { profile ->
        val freshProfile = bots.find { it.id == profile.id } ?: profile
        // The dialog re-reads the bot from current state by id, so follow state reflects later
        // actions. If the bot is no longer listed, the stored snapshot is used. Posts come from
        // the per-bot cache first, otherwise from feed posts whose author id matches; a post with
        // a null author never matches.
        val botPostList = state.botPosts[freshProfile.id]
            ?: state.feed.filter { it.author?.id == freshProfile.id }
        // The dialogs are drawn after the Column, so they sit above either tab. Opening a post
        // clears the profile first, so these handlers never leave both dialogs open. The trailing
        // lambda asks the view model to load this bot's posts into state.botPosts.
        BotProfileDialog(
            bot            = freshProfile,
            posts          = botPostList,
            onDismiss      = { selectedBotProfile = null },
            onFollow       = { onFollowBack(vm, freshProfile) },
            onDm           = { onMessageBot(vm, freshProfile, onOpenDm, selectedBotProfileState) },
            onPostClick    = { p ->
                selectedBotProfile = null
                selectedPostDetail = p
            }
        ) { loadPostsForBot(vm, freshProfile) }
    }

    // ── Gönderi Pop-up'ı ─────────────────────────────────────────────────
    val allPosts = state.feed + state.botPosts.values.flatten()
    // allPosts lists feed posts first and then every cached bot list. Since find returns the first
    // match, the feed copy wins when a post appears in both. If the post is in neither, the stored
    // snapshot is shown.
    selectedPostDetail?.let { post ->
        val freshPost = allPosts.find { it.id == post.id } ?: post
        // Like and comment act on the fresh copy. Opening the author's profile closes this dialog
        // first, mirroring the profile dialog's post click.
        PostDetailDialog(
            post          = freshPost,
            onDismiss     = { selectedPostDetail = null },
            onLike        = { onLikePost(vm, freshPost) },
            onCommentClick = { onOpenComments(freshPost, vm, commentPostIdState) },
            onBotProfileClick = { bot ->
                selectedPostDetail = null
                selectedBotProfile = bot
            },
            onDm          = { bot -> onMessagePostAuthor(vm, onOpenDm, selectedPostDetailState, bot) }
        )
    }

    // ── Yorum Sheet'i ───────────────────────────────────────────────────
    val commentPost = allPosts.find { it.id == commentPostId }
    // The sheet depends only on the stored id. It appears once onOpenComments sets the id and the
    // post is found in allPosts, and it disappears on dismiss or if the post leaves both lists.
    if (commentPost != null) {
        CommentSheet(
            post = commentPost,
            activeProfile = state.activeProfile,
            onAddComment  = { text, replyToId -> onSendComment(vm, commentPost, text, replyToId) },
            onDismiss     = { commentPostId = null }
        )
    }
}

private fun exploreState(stateDelegate: State<AppState>): AppState = stateDelegate.value

private fun selectedTab(selectedTabState: MutableState<Int>): Int = selectedTabState.value

private fun setSelectedTab(selectedTabState: MutableState<Int>, value: Int) {
    selectedTabState.value = value
}

/**
 * Reads the holder at the moment of the call. In exploreBotList that is when the lazy content is
 * built, and in the show-more item it is when that item composes.
 */
private fun visibleCount(visibleCountState: MutableState<Int>): Int = visibleCountState.value

private fun setVisibleCount(visibleCountState: MutableState<Int>, value: Int) {
    visibleCountState.value = value
}

private fun selectedBotProfile(selectedBotProfileState: MutableState<BotProfile?>): BotProfile? =
    selectedBotProfileState.value

/**
 * Writes the shared holder, so ExploreScreen's delegate sees the profile on the next recomposition
 * and shows BotProfileDialog. BotCard taps in exploreBotList call it.
 */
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
    // The search row leads the list under the fixed key "create" and exists only for a non-empty
    // query.
    if (q.isNotEmpty()) {
        item(key = "create") {
            SearchRowItem(vm, q, state)
        }
    }
    // Paging example: with 30 matching bots and a count of 8, eight cards show while browsing.
    // While searching, all matching bots are listed at once and no show-more item is added.
    val searching = q.isNotEmpty()
    // Paging only applies while not searching.
    val shown = if (!searching) filteredBots.take(visibleCount(visibleCountState)) else filteredBots
    // The "no match" text appears only while browsing. While searching, an empty result leaves
    // just the search row, which offers to generate the character.
    if (filteredBots.isEmpty() && !searching) {
        item(key = "empty") {
            Text("No bots match these filters.")
        }
    }
    // Cards are keyed by bot id, and animateItem lets them animate in, out and between positions
    // as filters or paging change the list.
    itemsIndexed(shown, key = { _, b -> b.id }) { _, bot ->
        BotCard(
            Modifier.animateItem(),
            bot,
            onCardClick = { setSelectedBotProfile(selectedBotProfileState, bot) },
            onFollow = { onFollowBack(vm, bot) },
            onDm = { onOpenDm(bot) },
        )
    }
    // The show-more item exists only while browsing, and only when more bots pass the filters than
    // initialShown. For example, 8 bots give no button and 9 give "Show more (1)".
    if (!searching && filteredBots.size > initialShown) {
        item(key = "show_more") {
            // Worked example with 25 bots: at a count of 8 the label reads "Show more (17)". At 20
            // it reads "Show more (5)". At 25, expanded is true and the label becomes "Show less".
            val more = filteredBots.size - visibleCount(visibleCountState)
            val expanded = visibleCount(visibleCountState) >= filteredBots.size
            // The click lambda is remembered per expanded state and list, so it is rebuilt
            // whenever either changes. The current count is read through the holder only when the
            // click happens.
            VerseButton(
                if (expanded) "Show less" else "Show more ($more)",
                remember(expanded, filteredBots) {
                    {
                        onShowMoreClick(expanded, initialShown, showMoreStep, filteredBots, visibleCountState)
                    }
                },
                Modifier.animateItem(),
                VerseButtonVariant.Secondary,
            )
        }
    }
    // The last item is an 80 dp spacer, so the final card or button can scroll above the bottom
    // edge.
    item {
        Spacer(Modifier.height(80.dp))
    }
}

@Composable
private fun SearchRowItem(vm: ChaosViewModel, query: String, state: State<AppState>) {
    // The row is disabled while isSearchingCharacter is true, so taps during a running search
    // don't call searchCharacters again. The subtitle switches to a progress message for the same
    // period.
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
        // The weight gives the text column the width left after the icon, so a long query is cut
        // to one ellipsized line.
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
    // Example with 25 bots and a step of 12: the count goes from 8 to 20, then from 32 down to 25
    // by the clamp. Once expanded, the next tap returns it to 8.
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
    // The profile dialog is cleared first so it is gone when navigation happens. Then a fixed
    // greeting is sent, and only after that is the caller told to open the DM for this bot id.
    // Every tap sends another greeting.
    selectedBotProfile.value = null
    vm.sendBotDm(bot, "Selam!")
    onOpenDm(bot.id)
}

private fun onLikePost(vm: ChaosViewModel, post: Post) {
    vm.toggleLike(post.id)
}

private fun onOpenComments(post: Post, vm: ChaosViewModel, commentPostId: MutableState<String?>) {
    // The id is set before loading, so the sheet opens as soon as the post is found in allPosts,
    // while comments for that id are requested.
    commentPostId.value = post.id
    vm.loadComments(post.id)
}

private fun onMessagePostAuthor(
    vm: ChaosViewModel,
    onOpenDm: (String) -> Unit,
    selectedPostDetail: MutableState<Post?>,
    bot: BotProfile,
) {
    // This follows onMessageBot's order, but it closes the post-detail dialog instead and sends a
    // different fixed greeting.
    selectedPostDetail.value = null
    vm.sendBotDm(bot, "hey")
    onOpenDm(bot.id)
}

private fun onSendComment(vm: ChaosViewModel, post: Post, text: String, replyToId: String?) {
    vm.addUserComment(post.id, text, replyToId)
}

@Composable
private fun BotCard(
    modifier: Modifier = Modifier,
    bot: BotProfile,
    onCardClick: () -> Unit = {},
    onFollow: () -> Unit,
    onDm: () -> Unit,
) {
    // pressScale handles taps on the whole card and opens the profile. The follow and DM
    // IconButtons take their own taps, so those don't open the dialog.
    Card(
        modifier  = modifier.fillMaxWidth().pressScale(onClick = { onCardClick() }),
        colors    = CardDefaults.cardColors(containerColor = lonleyCard),
        shape     = RoundedCornerShape(16.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // A blank URL falls back to a same-size circle with a robot icon, so cards line up
                // whether or not an avatar exists. Only the real image gets the persona-coloured
                // ring.
                if (bot.avatarUrl.isNotBlank()) {
                    AsyncImage(
                        model              = bot.avatarUrl,
                        contentDescription = bot.username,
                        modifier           = Modifier
                            .size(54.dp)
                            .clip(CircleShape)
                            .border(1.5.dp, bot.personaType.badgeColor(), CircleShape),
                        contentScale       = ContentScale.Crop
                    )
                } else {
                    Box(
                        modifier         = Modifier
                            .size(54.dp)
                            .clip(CircleShape)
                            .background(lonleyPurpleDim),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Outlined.SmartToy, null,
                            tint     = lonleyTextSecondary,
                            modifier = Modifier.size(24.dp))
                    }
                }

                // Orta: isim + username + badge
                Column(modifier = Modifier.weight(1f)) {
                    Row(
                        verticalAlignment    = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            bot.displayName,
                            color      = lonleyTextPrimary,
                            fontSize   = 15.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines   = 1,
                            overflow   = TextOverflow.Ellipsis
                        )
                        // The verified icon is shown only when isVerified is true.
                        if (bot.isVerified) {
                            Icon(Icons.Default.Verified, "Doğrulanmış",
                                tint     = Color(0xFF3897F0),
                                modifier = Modifier.size(15.dp))
                        }
                    }
                    Text("@${bot.username}",
                        color    = lonleyTextSecondary,
                        fontSize = 12.sp)
                    Spacer(Modifier.height(4.dp))
                    Box(
                        modifier = Modifier
                            .background(
                                bot.personaType.badgeColor().copy(alpha = 0.15f),
                                RoundedCornerShape(6.dp)
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            bot.personaType.toTrString(),
                            color      = bot.personaType.badgeColor(),
                            fontSize   = 10.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // Sağ: Follow + DM
                Row(
                    horizontalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // Follow
                    IconButton(onClick = onFollow, modifier = Modifier.size(48.dp)) {
                        // isFollowingBack switches the background, icon, content description and
                        // tint together. onFollow is wired the same way in both states.
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(
                                    if (bot.isFollowingBack) lonleyPurpleDim else lonleySurface
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                if (bot.isFollowingBack) Icons.Default.Check
                                else Icons.Default.PersonAdd,
                                contentDescription = if (bot.isFollowingBack) "Takibi bırak" else "Takip et",
                                tint     = if (bot.isFollowingBack) lonleyPurpleLight else lonleyTextPrimary,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    }

                    // DM
                    IconButton(onClick = onDm, modifier = Modifier.size(48.dp)) {
                        Icon(Icons.AutoMirrored.Outlined.Chat, "DM",
                            tint     = lonleyTextSecondary,
                            modifier = Modifier.size(18.dp))
                    }
                }
            }

            // When the bio is blank, the whole block is skipped, spacer included, so cards without
            // a bio are shorter. Long bios stop at two lines.
            if (bot.bio.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(bot.bio,
                    color    = lonleyTextSecondary,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

// Draws one row of the activity list: the bot's avatar, its name and badge,
// the notification text, and a trailing follow button or direct-message button.
@Composable
private fun ActivityRow(
    modifier: Modifier = Modifier,
    notif: AppNotification,
    onBotClick: () -> Unit,
    onFollowBack: () -> Unit,
    onOpenDm: () -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            // Dokunma tüm satıra bağlı; pressScale basıldığında küçülme geri bildirimi verir.
            .pressScale(pressedScale = 0.985f, onClick = { onBotClick() })
            .padding(horizontal = 8.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Unlike BotCard, there is no blank-URL fallback here. The LonleyCard background under the
        // image fills the circle whenever no image is drawn.
        AsyncImage(
            model = notif.bot.avatarUrl,
            contentDescription = notif.bot.username,
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(LonleyCard),
            contentScale = ContentScale.Crop,
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = notif.bot.username,
                    color = LonleyTextPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = notif.bot.personaType.toTrString(),
                    color = notif.bot.personaType.badgeColor(),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(2.dp))
            // This when is used as a value and has no else, so every AppNotification subtype needs
            // a branch here. Comment and DM previews are quoted inline and cut by the two-line
            // limit below.
            val actionText = when (notif) {
                is AppNotification.Follow -> "seni takip etmeye başladı"
                is AppNotification.Like -> "gönderini beğendi"
                is AppNotification.CommentNotif -> "yorum yaptı: \"${notif.commentText}\""
                is AppNotification.DmNotif -> "özel mesaj gönderdi: \"${notif.previewText}\""
            }
            Text(
                text = actionText,
                color = LonleyTextSecondary,
                fontSize = 12.sp,
                // Metin uzunsa 2 satıra kadar sar; sığmıyorsa elipsleme yap.
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Only Follow and DmNotif notifications get a trailing control. Like and comment rows end
        // with the text, and tapping them still opens the bot's profile through the row's
        // pressScale.
        when (notif) {
            is AppNotification.Follow -> {
                // The button calls onFollowBack whatever the value of didFollowBack. Only its
                // colour and label depend on it. The 48 dp minimum height keeps it as tall as the
                // DM IconButton.
                Button(
                    onClick = onFollowBack,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (notif.didFollowBack) LonleySurface else LonleyPurple,
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                    modifier = Modifier.heightIn(min = 48.dp),
                ) {
                    Text(
                        text = if (notif.didFollowBack) "Takipte" else "Geri Takip",
                        // Geri takip yapıldıysa koyu zeminde ikincil metin rengi kullanılır.
                        color = if (notif.didFollowBack) LonleyTextSecondary else Color.White,
                        fontSize = 11.sp,
                    )
                }
            }
            is AppNotification.DmNotif -> {
                IconButton(
                    onClick = onOpenDm,
                    modifier = Modifier.size(48.dp),
                ) {
                    Icon(
                        Icons.Default.ChatBubbleOutline,
                        contentDescription = "Özel mesaj gönder",
                        tint = LonleyPurple,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
            else -> { /* Like, Comment için aksiyon yok */ }
        }
    }
}
