package com.example.lonleyai.ui.feed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lonleyai.R
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.engine.AppState
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.post.PostDetailDialog
import com.example.lonleyai.ui.profile.BotProfileDialog
import com.example.lonleyai.ui.theme.lonleyBackground
import com.example.lonleyai.ui.theme.lonleyCard
import com.example.lonleyai.ui.theme.lonleyPurple
import com.example.lonleyai.ui.theme.lonleySurface
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.materials.ExperimentalHazeMaterialsApi
import dev.chrisbanes.haze.materials.HazeMaterials

// Height of the floating translucent top bar. The feed LazyColumn is
// padded by this so content scrolls *under* the bar rather than being
// clipped by it.
private val TOP_BAR_HEIGHT = 52.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedScreen(
    vm: ChaosViewModel,
    hazeState: HazeState,
    onOpenDm: (String) -> Unit,
    onOpenInbox: () -> Unit = {},
    onOpenActivity: () -> Unit = {},
) {
    val state by vm.state.collectAsState()
    // Only the id is kept, so the sheet always shows the post as it is now in allPosts. If that id
    // drops out of allPosts, the sheet disappears but commentPostId keeps its value.
    var commentPostId by remember { mutableStateOf<String?>(null) }
    val activeProfile = state.activeProfile

    // This holds a copy taken when the post was tapped. livePost swaps in the current version by
    // id and falls back to the copy if no loaded list has it.
    var selectedPostDetail by remember { mutableStateOf<Post?>(null) }
    var selectedBotProfile by remember { mutableStateOf<BotProfile?>(null) }
    var storyBotId by remember { mutableStateOf<String?>(null) }

    // ── Scroll-aware visibility for the top-bar icons ────────────────────────
    // Scrolling down hides the icons, scrolling up (or reaching the top)
    // shows them again. Driven by the list's first visible item/offset.
    val listState = rememberLazyListState()
    var iconsVisible by remember { mutableStateOf(true) }

    // Previous index/offset are kept to derive the scroll direction.
    LaunchedEffect(listState) {
        // Starts from (0, 0), so if the list is already scrolled when this effect begins, the
        // first emission reads as a big downward jump and hides the icons.
        var prevIndex = 0
        var prevOffset = 0
        // snapshotFlow emits only when the index/offset pair changes, so a list that sits still
        // causes no work here.
        snapshotFlow {
            listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset
        }.collect { (index, offset) ->
            // Approximate a pixel delta. At index boundaries the offset is
            // reset to 0, so we approximate with a per-index weight.
            val deltaPx = (index - prevIndex) * 1200 + (offset - prevOffset)
            prevIndex = index
            prevOffset = offset
            // The branches are checked in order and each writes iconsVisible only when it would
            // change it, so scrolling does not write the same value again. Hiding needs more than
            // 52 px down, while showing needs only more than 6 px up. Near the top of the list the
            // icons come back even when the move is too small to count.
            when {
                // Scrolling down past threshold: hide
                deltaPx > 52 && iconsVisible -> iconsVisible = false
                // Scrolling up: show immediately (tiny threshold)
                deltaPx < -6 && !iconsVisible -> iconsVisible = true
                // At the very top: always visible
                index == 0 && offset < 4 && !iconsVisible -> iconsVisible = true
            }
        }
    }

    // All posts loaded so far: feed + every fetched bot's wall
    val allPosts = buildList {
        // The feed is added before the bot walls, so when a post appears in both, firstOrNull
        // lookups return the feed's copy. Duplicates are not removed.
        addAll(state.feed)
        state.botPosts.values.forEach { posts -> addAll(posts) }
    }

    // Root Box: list scrolls under a translucent top bar whose icons
    // auto-hide on scroll-down.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(lonleyBackground)
            .statusBarsPadding(),
    ) {
        PullToRefreshBox(
            isRefreshing = state.isLoadingFeed,
            onRefresh = { vm.refreshFeed() },
            modifier = Modifier.fillMaxSize(),
        ) {
            // The skeleton appears only when nothing is loaded yet. During a refresh with posts
            // already present, the list stays on screen.
            if (state.isLoadingFeed && state.feed.isEmpty()) {
                // Shimmer skeleton, shown only on the very first feed load;
                // pull-to-refresh keeps the existing feed on screen.
                Box(
                    Modifier
                        .fillMaxSize()
                        // Reserve the top-bar height so the skeleton doesn't
                        // peek under the floating chrome.
                        .padding(top = TOP_BAR_HEIGHT),
                ) {
                    FeedShimmerSkeleton()
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(
                        top    = TOP_BAR_HEIGHT,
                        // Extra bottom space plus the navigation-bar inset.
                        bottom = 96.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
                    ),
                ) {
                    item(key = "discord", content = ComposableSingletonsFeedScreenKt.discordItem)

                    // Stories row; tapping a story opens the StoryViewerDialog.
                    if (state.stories.isNotEmpty()) {
                        item(key = "stories") {
                            StoriesRow(
                                stories = state.stories,
                                onStoryClick = { storyBotId = it },
                            )
                        }
                    }

                    // Post ids must be unique within state.feed, because LazyColumn rejects
                    // duplicate keys.
                    items(state.feed, key = { it.id }) { post ->
                        FeedPostItem(
                            post = post,
                            activeProfile = activeProfile,
                            onLike     = { vm.toggleLike(post.id) },
                            onComment  = { commentPostId = post.id; vm.loadComments(post.id) },
                            onOpen     = { selectedPostDetail = post },
                            onAuthor   = { author -> selectedBotProfile = author },
                            onMessage  = { author ->
                                vm.sendBotDm(author, "hey")
                                onOpenDm(author.id)
                            },
                            onReport   = { reason -> vm.reportPost(post.id, reason) },
                        )
                    }
                }
            }
        }

        // Top bar — overlays the list; its icons hide during scroll-down
        // and the wordmark scales slightly with them.
        val isGenerating = state.isGeneratingComments
        // A conversation counts as unread when its last message came from a bot. A conversation
        // with no messages never counts.
        val unreadDms = state.dmConversations.values.count { it.messages.lastOrNull()?.fromBot == true }
        FeedTopBar(
            hazeState = hazeState,
            isGenerating = isGenerating,
            unreadDms = unreadDms,
            iconsVisible = iconsVisible,
            onOpenInbox = onOpenInbox,
            onOpenActivity = onOpenActivity,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }

    // ── Post detail modal ──
    selectedPostDetail?.let { detail ->
        val live = livePost(allPosts, detail)
        // Opening the author or a DM clears the detail dialog first, so only one of the two modals
        // is shown at a time.
        PostDetailDialog(
            post = live,
            onDismiss = { selectedPostDetail = null },
            onLike = { vm.toggleLike(live.id) },
            onCommentClick = { commentPostId = live.id; vm.loadComments(live.id) },
            onBotProfileClick = { author ->
                selectedPostDetail = null
                selectedBotProfile = author
            },
            onDm = { author ->
                selectedPostDetail = null
                vm.sendBotDm(author, "hey")
                onOpenDm(author.id)
            },
        )
    }

    // ── Bot profile modal ──
    selectedBotProfile?.let { raw ->
        val bot = liveBot(state, raw)
        // A fetched wall is used even when it is empty. Only when the bot has no entry in botPosts
        // are its posts taken from the feed, and posts with a null author never match there.
        val posts = state.botPosts[bot.id]
            ?: state.feed.filter { it.author?.id == bot.id }
        BotProfileDialog(
            bot = bot,
            posts = posts,
            onDismiss = { selectedBotProfile = null },
            onFollow = { vm.followBack(bot.id) },
            // Lazy-load the bot's wall.
            onLoadPosts = { vm.loadBotPosts(bot.id) },
            onDm = {
                selectedBotProfile = null
                vm.sendBotDm(bot, "hey")
                onOpenDm(bot.id)
            },
            onPostClick = { post ->
                selectedBotProfile = null
                selectedPostDetail = post
            },
        )
    }

    // ── Comment sheet ──
    //
    // Pass the full Post + the active signed-in profile to the sheet.
    // onAddComment takes an optional replyToId; we route it straight to
    // vm.addUserComment.
    val activeCommentPost = allPosts.firstOrNull { it.id == commentPostId }
    // The comment sheet does not close the post detail dialog, so it can open while that dialog is
    // still showing.
    activeCommentPost?.let { post ->
        CommentSheet(
            post          = post,
            activeProfile = activeProfile,
            onAddComment  = { text, replyToId -> vm.addUserComment(post.id, text, replyToId) },
            onDismiss     = { commentPostId = null },
        )
    }

    // ── Story viewer fullscreen ──
    storyBotId?.let { botId ->
        StoryViewerDialog(
            stories   = state.stories,
            botId     = botId,
            onDismiss = { storyBotId = null },
            onMessage = { bot ->
                vm.sendBotDm(bot, "hey")
                onOpenDm(bot.id)
            },
        )
    }
}

// ── Helpers ──────────────────────────────────────────────────────────────────

/** Resolve the live (up-to-date) version of a post from the combined list. */
private fun livePost(allPosts: List<Post>, p: Post): Post =
    allPosts.firstOrNull { it.id == p.id } ?: p

/** Resolve the live (up-to-date) version of a bot from all sources. */
private fun liveBot(state: AppState, b: BotProfile): BotProfile =
    state.bots.firstOrNull { it.id == b.id } ?: b

// ── Translucent top bar ─────────────────────────────────────────────────────
//
// Blurred background via the `haze` library, a wordmark pinned on the left
// that scales with `iconsVisible`, and an icon cluster (activity + inbox) that
// auto-hides on scroll-down.
@OptIn(ExperimentalHazeMaterialsApi::class)
@Composable
private fun FeedTopBar(
    hazeState: HazeState,
    isGenerating: Boolean,
    unreadDms: Int,
    iconsVisible: Boolean,
    onOpenInbox: () -> Unit,
    onOpenActivity: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Shrinks the wordmark to 86% while the icons are hidden and springs back to full size when
    // they return.
    val wordmarkScale by animateFloatAsState(
        targetValue   = if (iconsVisible) 1f else 0.86f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
        label         = "wordmark_scale",
    )
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // This height must stay equal to the LazyColumn's top content padding, or the first item
        // will sit under the bar or leave a gap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(TOP_BAR_HEIGHT),
        ) {
            // Background layer — blur via `haze` with the ultra-thin
            // material tinted black.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .hazeEffect(
                        state    = hazeState,
                        style    = HazeMaterials.ultraThin(Color.Black),
                    ),
            )
            // Content layer — wordmark + icons + Inbox entry point.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Italic bold app-name wordmark.
                Text(
                    text = stringResource(R.string.app_name),
                    modifier = Modifier.graphicsLayer {
                        scaleX = wordmarkScale
                        scaleY = wordmarkScale
                        // Scales from the left edge at mid-height, so the shrinking wordmark stays
                        // pinned to the left padding.
                        transformOrigin = TransformOrigin(0f, 0.5f)
                    },
                    color = lonleyTextPrimary,
                    fontSize = 26.sp,
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp,
                )
                // Pushes the icon cluster to the right end of the bar.
                Spacer(Modifier.weight(1f))
                // Both slides move by half the cluster's own width. Entry uses a spring, while
                // exit is a short 160 ms tween, so hiding finishes faster than showing.
                AnimatedVisibility(
                    visible  = iconsVisible,
                    enter    = fadeIn(tween(180)) + slideInHorizontally(
                        animationSpec = spring(
                            dampingRatio = 0.8f,
                            stiffness    = 400f,
                        ),
                        initialOffsetX = { it / 2 },
                    ),
                    exit     = fadeOut(tween(120)) + slideOutHorizontally(
                        animationSpec = tween(160),
                        targetOffsetX = { it / 2 },
                    ),
                ) {
                    Row(
                        verticalAlignment     = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // Activity opens the notifications tab
                        IconButton(onClick = onOpenActivity, content = ComposableSingletonsFeedScreenKt.activityIcon)
                        // Inbox with unread-DM badge
                        BadgedBox(
                            badge = {
                                if (unreadDms > 0) {
                                    Badge(containerColor = lonleyPurple) {
                                        // Counts above 9 are shown as "9".
                                        Text(unreadDms.coerceAtMost(9).toString())
                                    }
                                }
                            },
                        ) {
                            IconButton(onClick = onOpenInbox, content = ComposableSingletonsFeedScreenKt.messagesIcon)
                        }
                    }
                }
            }
        }
        // 2 dp purple progress bar below the top bar while bot comments
        // are being generated.
        if (isGenerating) {
            // The transparent track means only the moving bar is drawn over the list below the top
            // bar.
            LinearProgressIndicator(
                modifier   = Modifier.fillMaxWidth().height(2.dp),
                color      = lonleyPurple,
                trackColor = Color.Transparent,
            )
        }
    }
}

// ── Shimmer skeleton ─────────────────────────────────────────────────────────
// One card-shaped placeholder per row (avatar + name line + 4:5 image),
// separated by a 20 dp vertical gap; 3 rows. The diagonal sweep runs
// between lonleyCard and lonleySurface.
@Composable
private fun FeedShimmerSkeleton() {
    val infinite = rememberInfiniteTransition(label = "shimmer")
    // offsetX runs from -1 to 2 every 1100 ms and then restarts, with no reverse pass.
    val offsetX by infinite.animateFloat(
        initialValue = -1f,
        targetValue  = 2f,
        animationSpec = infiniteRepeatable(
            animation   = tween(durationMillis = 1100, easing = LinearEasing),
        ),
        label = "shimmer_x",
    )
    // The gradient starts at x = offsetX * 800, so it sweeps from -800 to 1600 px. The band is 400
    // px wide in both directions, which makes it diagonal. Gradient coordinates are local to each
    // shape it fills, so each placeholder shows its own copy of the sweep.
    val brush = Brush.linearGradient(
        colors = listOf(
            lonleyCard,
            lonleySurface,
            lonleyCard,
        ),
        start = Offset(offsetX * 800f, 0f),
        end   = Offset(offsetX * 800f + 400f, 400f),
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Always three rows. The column does not scroll, so on short screens the lower rows are
        // clipped.
        repeat(3) {
            // The bottom padding provides the 20 dp gap between placeholder cards.
            Column(Modifier.fillMaxWidth().padding(bottom = 20.dp)) {
                // Author row: avatar circle + name line
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(brush),
                    )
                    Spacer(Modifier.width(10.dp))
                    Box(
                        Modifier
                            .width(110.dp)
                            .height(12.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(brush),
                    )
                }
                // Full-bleed 4:5 image placeholder
                Box(
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(4f / 5f)
                        .background(brush),
                )
            }
        }
    }
}
