package com.example.lonleyai.ui.explore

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.PersonaType
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.auth.GenrePickerStep
import com.example.lonleyai.ui.components.SkeletonRows
import com.example.lonleyai.ui.feed.CommentSheet
import com.example.lonleyai.ui.post.PostDetailDialog
import com.example.lonleyai.ui.profile.BotProfileDialog
import com.example.lonleyai.ui.theme.LonleyBackground
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyPurpleDim
import com.example.lonleyai.ui.theme.LonleyPurpleLight
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.materials.HazeMaterials

/**
 * This when has no else branch, so adding a PersonaType stops compilation until a label is added
 * here.
 */
fun PersonaType.toTrString(): String = when (this) {
    PersonaType.FAN            -> "Hayran"
    PersonaType.HATER          -> "Hater / Eleştirmen"
    PersonaType.CLOUT_CHASER   -> "Viral Avcısı"
    PersonaType.SECRET_ADMIRER -> "Gizli Hayran"
    PersonaType.WEIRD_BOT      -> "Kaotik / Gizemli"
}

/**
 * The colors are ARGB with a fully opaque 0xFF alpha. Like the labels, a new PersonaType must be
 * added here before the code compiles.
 */
fun PersonaType.badgeColor(): Color = when (this) {
    PersonaType.FAN            -> Color(0xFFFF5722)
    PersonaType.HATER          -> Color(0xFFE91E63)
    PersonaType.CLOUT_CHASER   -> Color(0xFFFFC107)
    PersonaType.SECRET_ADMIRER -> Color(0xFFE040FB)
    PersonaType.WEIRD_BOT      -> Color(0xFF00E5FF)
}

@Composable
fun ExploreScreen(vm: ChaosViewModel, hazeState: HazeState, query: String = "", onOpenDm: (String) -> Unit) {
    val state     by vm.state.collectAsState()
    val q = query.trim()
    val bots      = state.bots
    val notifications = state.notifications
    // The index must follow the order of the Tab entries in the TabRow below.
    var selectedTab by remember { mutableStateOf(0) }   // 0 = Bots, 1 = Notifications
    val initialShown = 8
    val showMoreStep = 12
    // The MutableState objects are kept alongside their delegates so helpers such as
    // buildExploreList and openBotDm can read and write the same state.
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

    // A bot must pass both checks. An empty genre set lets every bot through, and otherwise one
    // shared tag is enough, so the chips OR together. A blank query also matches all bots;
    // otherwise it is a case-insensitive substring search over name, username, bio and tags.
    val filteredBots = bots.filter { bot ->
        val matchesGenre = genreFilters.isEmpty() || bot.tags.any { tag -> tag in genreFilters }
        val matchesQuery = q.isEmpty() ||
            bot.displayName.contains(q, ignoreCase = true) ||
            bot.username.contains(q, ignoreCase = true) ||
            bot.bio.contains(q, ignoreCase = true) ||
            bot.tags.any { tag -> tag.contains(q, ignoreCase = true) }
        matchesGenre && matchesQuery
    }

    // Paging goes back to the first 8 rows whenever the query or genre set changes. Because it is
    // keyed on the trimmed query, adding or removing surrounding spaces does not reset it.
    LaunchedEffect(q, genreFilters) {
        visibleCount = initialShown
    }

    Column(
        modifier = Modifier.fillMaxSize().background(LonleyBackground)
    ) {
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
                // This pill shows the full roster size, not the filtered count.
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
                                // The badge count is capped, so 150 notifications show as "99".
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
            // Skeleton rows show only while the roster itself is empty. If filters leave zero
            // bots, the chips and the list are still shown.
            if (bots.isEmpty()) {
                SkeletonRows(count = 7, modifier = Modifier.padding(top = 8.dp))
            } else {
                // Tür filtresi chip satırı
                Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    GenrePickerStep(
                        selected = genreFilters,
                        onToggle = { tag ->
                            genreFilters = if (tag in genreFilters) genreFilters - tag else genreFilters + tag
                        },
                        showFillSlotsButton = true
                    )
                }
                LazyColumn(
                    modifier        = Modifier.fillMaxSize(),
                    contentPadding  = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                // visibleCount starts at initialShown (8) and is passed as state so the list can
                // grow it by showMoreStep. For example, 8 becomes 20, then 32.
                buildExploreList(
                    query = q,
                    filteredBots = filteredBots,
                    initialShown = initialShown,
                    vm = vm,
                    state = state,
                    visibleCount = visibleCountState,
                    onOpenDm = onOpenDm,
                    selectedBotProfile = selectedBotProfileState,
                    showMoreStep = showMoreStep,
                )
                }
            }
        } else {
            // Etkileşim bildirimleri listesi
            if (notifications.isEmpty()) {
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
                    // Items are keyed by notification id so rows keep their identity when entries
                    // are inserted. Ids must be unique, because duplicate keys make LazyColumn
                    // throw.
                    itemsIndexed(notifications, key = { _, n -> n.id }) { index, n ->
                        exploreNotificationItem(
                            list = notifications,
                            vm = vm,
                            onOpenDm = onOpenDm,
                            selectedBotProfile = selectedBotProfileState,
                            index = index,
                            n = n,
                        )
                    }
                    // Alt boşluk
                    item { Spacer(Modifier.height(0.dp)) }
                }
            }
        }
    }

    // ── Bot Profil Pop-up'ı (tablar üzerine gelir) ───────────────────────
    selectedBotProfile?.let { profile ->
        val freshProfile = bots.find { it.id == profile.id } ?: profile
        // Cached bot posts win when an entry exists, even an empty one. The feed fallback skips
        // posts whose author is null.
        val botPostList = state.botPosts[freshProfile.id]
            ?: state.feed.filter { it.author?.id == freshProfile.id }
        BotProfileDialog(
            bot            = freshProfile,
            posts          = botPostList,
            onDismiss      = { selectedBotProfile = null },
            onAction       = { botProfileAction(vm, freshProfile) },
            onOpenDm       = { openBotDm(vm, freshProfile, onOpenDm, selectedBotProfileState) },
            onPostDetail   = { p ->
                selectedBotProfile = null
                selectedPostDetail = p
            }
        ) { botProfileSecondaryAction(vm, freshProfile) }
    }

    // ── Gönderi Pop-up'ı ─────────────────────────────────────────────────
    val allPosts = state.feed + state.botPosts.values.flatten()
    selectedPostDetail?.let { post ->
        val freshPost = allPosts.find { it.id == post.id } ?: post
        PostDetailDialog(
            post          = freshPost,
            onDismiss     = { selectedPostDetail = null },
            onLike        = { postAction(vm, freshPost) },
            onComment     = { openPostComments(freshPost, vm, commentPostIdState) },
            onOpenDm      = { bot ->
                selectedPostDetail = null
                selectedBotProfile = bot
            },
            onBotLike     = { bot -> postBotAction(vm, onOpenDm, selectedPostDetailState, bot) }
        )
    }

    // ── Yorum Sheet'i ───────────────────────────────────────────────────
    val commentPost = allPosts.find { it.id == commentPostId }
    if (commentPost != null) {
        CommentSheet(
            post = commentPost,
            activeProfile = state.activeProfile,
            onPostComment = { text, kind -> submitComment(vm, commentPost, text, kind) },
            onDismiss     = { commentPostId = null }
        )
    }
}
