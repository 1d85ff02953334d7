/*
 * Builds the post composer. CreatePostTab reports the chosen PostStart through onStart, and
 * PostWizard uses a PostStart to pick its first step. PostWizard owns the step, caption and picked
 * image Uri as saveable state and passes those MutableStates down to the overlay, the animated
 * step content and the bottom bar, which read and write them directly. Spicy mode is not local: it
 * lives in ChaosViewModel's AppState and changes only through toggleSpicyMode. Next moves by enum
 * ordinal and will not leave Caption while the caption is blank. On the last step, shareWizardPost
 * reads and downscales any photo on the IO dispatcher, then calls submitUserPost and onShared.
 */
package com.example.lonleyai.ui.post

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.lonleyai.R
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.engine.AppState
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.components.FullScreenOverlay
import com.example.lonleyai.ui.components.InlineShelf
import com.example.lonleyai.ui.components.ProfileAvatar
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseButton
import com.example.lonleyai.ui.components.VerseButtonVariant
import com.example.lonleyai.ui.components.VerseCard
import com.example.lonleyai.ui.components.VerseConfirmDialog
import com.example.lonleyai.ui.components.VerseScreenHeader
import com.example.lonleyai.ui.components.VerseSwitch
import com.example.lonleyai.ui.components.VerseTextField
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.components.pressScale
import com.example.lonleyai.ui.components.textMuted
import com.example.lonleyai.ui.components.verseScreenBg
import com.example.lonleyai.ui.feed.FeedPostItem
import com.example.lonleyai.ui.theme.LonleyCard
import com.example.lonleyai.ui.theme.LonleyDivider
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyPurpleLight
import com.example.lonleyai.ui.theme.LonleyRed
import com.example.lonleyai.ui.theme.LonleySurface
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary
import com.example.lonleyai.ui.theme.lonleyPurple
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary
import com.example.lonleyai.util.ImageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Limits caption length in two places: onChange in WizardStep rejects any edit longer than this,
 * and StepCaption's counter shows it. For example, pasting text into a 290-character caption that
 * would make it 310 characters leaves the caption at 290.
 */
private const val CHAR_LIMIT = 300

/**
 * The post composer: a full-screen wizard (Photo → Caption → Options → Preview) mounted via [FullScreenOverlay].
 * Discard-on-dismiss confirms before tearing down a draft.
 */
@Composable
fun PostWizard(
    vm: ChaosViewModel,
    start: PostStart,
    onDismiss: () -> Unit,
    onShared: () -> Unit
) {
    // Kept as a State object rather than a plain value, so the overlay and each step read
    // state.value themselves and recompose when AppState changes.
    val state = vm.state.collectAsState()
    // Held here so shareWizardPost can use it for the Toast and for ImageUtil after the coroutine
    // suspends.
    val context = LocalContext.current

    // start-step pre-select: Photo (general FAB) lands on Photo; Spicy (spicy FAB) lands on Caption with spicy mode
    // forced on by LaunchedEffect. rememberSaveable so a config change (theme flip / rotation) never resets the step.
    val step = rememberSaveable { mutableStateOf(if (start == PostStart.Spicy) PostStep.Caption else PostStep.Photo) }
    // String/Uri are natively bundle-saveable; caption and image take no `saver` arg.
    val caption = rememberSaveable { mutableStateOf("") }
    // Null means a text-only post. Remove and a failed photo read both set it back to null.
    val pickedImageUri = rememberSaveable { mutableStateOf<Uri?>(null) }
    // Plain remember, unlike step, caption and image, so a rotation closes the discard dialog and
    // clears the caption error.
    val showDiscard = remember { mutableStateOf(false) }
    val captionError = remember { mutableStateOf(false) }

    // Photo picker. Keeps the chosen Uri; a cancelled pick leaves the current one untouched.
    val pickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri -> if (uri != null) pickedImageUri.value = uri }
    // Shared by the Photo start and the Photo step so both open the same image-only picker.
    val launchPicker: () -> Unit = {
        pickerLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }

    // start-step side-effect: Spicy enables spicy mode; Photo fires the picker. Keyed on Unit so one-shot.
    LaunchedEffect(Unit) {
        // The mode is toggled only when it is currently off, so a Spicy start leaves spicy mode on
        // whether or not it was already enabled.
        if (start == PostStart.Spicy && !state.value.spicyModeEnabled) {
            vm.toggleSpicyMode()
        }
        // A Blank start matches neither branch. It lands on the Photo step without opening the
        // picker.
        if (start == PostStart.Photo) {
            launchPicker()
        }
    }

    // Whitespace alone is not a draft. With caption "   " and no photo, isNotBlank is false, so
    // Cancel closes at once without the dialog.
    val hasDraft = caption.value.isNotBlank() || pickedImageUri.value != null
    // Both the system back gesture and the header's Cancel text close through this lambda, so both
    // get the same draft check.
    val requestClose: () -> Unit = {
        if (hasDraft) showDiscard.value = true else onDismiss()
    }

    // The dialog is composed only while the flag is set. Dismissing it just hides it and keeps the
    // draft and the current step.
    if (showDiscard.value) {
        VerseConfirmDialog(
            title = stringResource(R.string.post_discard_title),
            text = stringResource(R.string.post_discard_text),
            confirmLabel = "Discard",
            onConfirm = { confirmDiscard(onDismiss, showDiscard) },
            onDismiss = { showDiscard.value = false },
            isDanger = true
        )
    }

    // System back is routed to requestClose, not to the previous step. Stepping back is done by
    // the header arrow or the Back button.
    FullScreenOverlay(
        onBack = requestClose
    ) {
        // Arguments are passed by position, so their order must match PostWizardOverlay's
        // parameter list.
        PostWizardOverlay(step, caption, pickedImageUri, context, vm, onShared, requestClose, launchPicker, captionError, state)
    }
}

/**
 * Slide direction comes from enum ordinal, so it depends on PostStep being declared Photo,
 * Caption, Options, Preview. Moving forward on a 400px-wide screen, the new step enters from +100px and the
 * old one leaves toward -100px; going back mirrors this. The exit (150ms) is shorter than the
 * enter (250ms), so the outgoing step clears first.
 */
private val StepTransition: AnimatedContentTransitionScope<PostStep>.() -> ContentTransform = {
    val forward = targetState.ordinal > initialState.ordinal
    fadeIn(tween(250, easing = FastOutSlowInEasing)) +
        slideInHorizontally(tween(250, easing = FastOutSlowInEasing)) { w -> if (forward) w / 4 else -w / 4 } togetherWith
        fadeOut(tween(150)) +
        slideOutHorizontally(tween(150)) { w -> if (forward) -w / 4 else w / 4 }
}

/**
 * Submits the post. A picked photo is read and downscaled off the main thread first; if it can't be read
 * (or is empty) the user is told, the photo is dropped and nothing is shared.
 */
private suspend fun shareWizardPost(
    context: Context,
    vm: ChaosViewModel,
    onShared: () -> Unit,
    pickedImageUri: MutableState<Uri?>,
    caption: MutableState<String>
) {
    // The Uri is read once, before the suspension, so the branch below works on a single value.
    val uri = pickedImageUri.value
    if (uri != null) {
        // ImageUtil gives null for a photo it cannot open or decode, so that counts as an
        // unreadable photo.
        val encoded = withContext(Dispatchers.IO) { ImageUtil.loadDownscaled(context, uri, 1280) }
        // A decoded result with zero bytes is handled the same as a failed read.
        if (encoded == null || encoded.bytes.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.post_photo_read_error), Toast.LENGTH_SHORT).show()
            // Clearing the Uri keeps the wizard open on Preview with the photo gone. A second
            // Share then takes the else branch and posts the caption as text only.
            pickedImageUri.value = null
            // Returning here skips onShared, so the caller is not told the post was shared.
            return
        }
        // The caption is trimmed only at submit, so "  hi\n" is sent as "hi", while the preview
        // showed the untrimmed text.
        vm.submitUserPost(caption.value.trim(), encoded.bytes, encoded.mimeType)
    } else {
        vm.submitUserPost(caption.value.trim())
    }
    onShared()
}

/** Confirming the discard dialog: hides it and dismisses the sheet. */
private fun confirmDiscard(onDismiss: () -> Unit, showDiscard: MutableState<Boolean>) {
    // The flag is reset before onDismiss runs, so the dialog is gone by the time the caller tears
    // the sheet down.
    showDiscard.value = false
    onDismiss()
}

/**
 * The wizard's full-screen overlay content: header, the animated step
 * content and the bottom bar.
 */
@Composable
private fun BoxScope.PostWizardOverlay(
    step: MutableState<PostStep>,
    caption: MutableState<String>,
    pickedImageUri: MutableState<Uri?>,
    context: Context,
    vm: ChaosViewModel,
    onShared: () -> Unit,
    requestClose: () -> Unit,
    launchPicker: () -> Unit,
    captionError: MutableState<Boolean>,
    state: State<AppState>
) {
    // Read once per recomposition, only to drive the bottom bar's busy state.
    val appState = state.value
    // This scope belongs to the overlay's composition. If the overlay leaves composition, a share
    // still reading the image is cancelled with it.
    val scope = rememberCoroutineScope()
    Box(
        Modifier
            .fillMaxSize()
            .background(verseScreenBg),
        contentAlignment = Alignment.TopStart
    ) {
        // imePadding keeps the bottom bar above the keyboard while the caption is typed. In the
        // header, the subtitle gets the step's ordinal plus one and the step count, so Caption
        // (ordinal 1) passes 2 and 4. On the first step the back action is null.
        Column(
            Modifier
                .fillMaxSize()
                .imePadding(),
            verticalArrangement = Arrangement.Top
        ) {
            // Header — "Cancel" is the close affordance; back steps the wizard.
            VerseScreenHeader(
                subtitle = stringResource(
                    R.string.post_step_fmt,
                    step.value.ordinal + 1,
                    PostStep.entries.size
                ),
                title = step.value.label,
                onBack = if (step.value.ordinal > 0) ({ step.value = PostStep.entries[step.value.ordinal - 1] }) else null,
                actions = {
                    Text(
                        "Cancel",
                        color = lonleyTextSecondary,
                        style = VerseType.body,
                        modifier = Modifier
                            .pressScale(onClick = requestClose)
                            .padding(Spacing.sm)
                    )
                }
            )
            // The content lambda draws targetStep, not step.value, so while steps cross-fade the
            // outgoing step keeps its own content. weight(1f) gives the steps all the height
            // between the header and the bottom bar.
            AnimatedContent(
                targetState = step.value,
                transitionSpec = StepTransition,
                modifier = Modifier.weight(1f),
                label = "post_step"
            ) { targetStep ->
                WizardStep(
                    launchPicker = launchPicker,
                    pickedImageUri = pickedImageUri,
                    caption = caption,
                    vm = vm,
                    captionError = captionError,
                    state = state,
                    animatedScope = this,
                    step = targetStep
                )
            }
            // On the first step isFirst hides Back, so onPrev never runs at ordinal 0, where
            // subtracting one would be out of range.
            BottomBar(
                isFirst = step.value.ordinal == 0,
                isLast = step.value == PostStep.entries.last(),
                busy = appState.isUploadingImage,
                onPrev = { step.value = PostStep.entries[step.value.ordinal - 1] },
                onNext = {
                    when {
                        // The blank check comes first. On Caption with an empty caption, Next only
                        // raises the error flag and the step stays put. Typing a character clears
                        // the flag in onChange.
                        step.value == PostStep.Caption && caption.value.isBlank() ->
                            captionError.value = true
                        // On the last step Next starts the share and leaves the step unchanged. If
                        // the share succeeds, the caller's onShared decides what happens next.
                        step.value == PostStep.entries.last() ->
                            scope.launch { shareWizardPost(context, vm, onShared, pickedImageUri, caption) }
                        else ->
                            step.value = PostStep.entries[step.value.ordinal + 1]
                    }
                }
            )
        }
    }
}

// Draws the content of one wizard step inside the animated step container.
@Composable
internal fun WizardStep(
    launchPicker: () -> Unit,
    pickedImageUri: MutableState<Uri?>,
    caption: MutableState<String>,
    vm: ChaosViewModel,
    captionError: MutableState<Boolean>,
    state: State<AppState>,
    animatedScope: AnimatedContentScope,
    step: PostStep
) {
    // Step content
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Spacing.screenH),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // One branch per PostStep, and the when covers every entry. Each branch reads AppState at
        // draw time, so username and spicy mode reflect the latest view-model state.
        when (step) {
            // The remove lambda is remembered per MutableState, so StepPhoto gets the same
            // instance on each recomposition.
            PostStep.Photo -> StepPhoto(
                uri       = pickedImageUri.value,
                onPick    = launchPicker,
                onRemove  = remember(pickedImageUri) { { pickedImageUri.value = null } }
            )
            // The error shows only while the flag is set and the caption is still blank. When
            // there is no active profile the name falls back to "you".
            PostStep.Caption -> StepCaption(
                caption    = caption.value,
                error      = captionError.value && caption.value.isBlank(),
                onChange   = remember(caption) { { v: String ->
                    // Captions are capped at 300 characters; longer input is ignored.
                    if (v.length <= CHAR_LIMIT) { caption.value = v; captionError.value = false }
                }},
                username   = state.value.activeProfile?.username ?: "you",
                avatarUrl  = state.value.activeProfile?.avatarUrl ?: "",
                imageUri   = pickedImageUri.value,
                spicy      = state.value.spicyModeEnabled
            )
            // The switch shows AppState's spicy value, not a local copy, so it stays in step with
            // the value a Spicy start set.
            PostStep.Options -> StepOptions(
                spicy     = state.value.spicyModeEnabled,
                onToggleSpicy = remember(vm) { { vm.toggleSpicyMode() } }
            )
            // Gets the same values as the caption step's live preview, but shows the caption
            // without the placeholder text.
            PostStep.Preview -> StepPreview(
                username  = state.value.activeProfile?.username ?: "you",
                avatarUrl = state.value.activeProfile?.avatarUrl ?: "",
                caption   = caption.value,
                imageUri  = pickedImageUri.value,
                spicy     = state.value.spicyModeEnabled
            )
        }

        // Trailing space so the end of a step can scroll clear of the bottom bar.
        Spacer(Modifier.height(Spacing.xxl))
    }
}

// Create-post tab: a scrolling column with the heading, three mode buttons and a shelf
// listing the user's own posts.
@Composable
fun CreatePostTab(myPosts: List<Post>, onStart: (PostStart) -> Unit) {
    // statusBarsPadding keeps the heading below the status bar. The bottom padding uses
    // Spacing.navClearance so the last shelf can scroll above whatever that clearance is sized
    // for.
    Column(Modifier.fillMaxSize().background(verseScreenBg).statusBarsPadding()
        .verticalScroll(rememberScrollState()).padding(bottom = Spacing.navClearance)) {
        Column(Modifier.padding(Spacing.xxl), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.post_create_title), style = VerseType.title, color = lonleyTextPrimary)
            Spacer(Modifier.height(Spacing.sm))
            Text(stringResource(R.string.post_create_subtitle), style = VerseType.body, color = lonleyTextSecondary)
            Spacer(Modifier.height(Spacing.xxl))
            // Each click lambda is remembered per onStart, so the three cards keep stable
            // callbacks until the caller passes a new onStart.
            ModeButton(Icons.Default.Edit, "Start Blank", "Build your post step by step", onClick = remember(onStart) { { onStart(PostStart.Blank) } })
            ModeButton(Icons.Default.AddPhotoAlternate, "Photo Post", "Start by picking a picture", onClick = remember(onStart) { { onStart(PostStart.Photo) } })
            ModeButton(Icons.Default.LocalFireDepartment, "Spicy Post", "Write a caption and let the bots go harder", onClick = remember(onStart) { { onStart(PostStart.Spicy) } })
        }

        // With an empty list, isEmpty is true and emptyText is passed alongside the row.
        InlineShelf(
            title = stringResource(R.string.post_your_posts),
            isEmpty = myPosts.isEmpty(),
            emptyText = "Nothing posted yet"
        ) {
            // Each card is fixed at 300dp wide, with no active profile and do-nothing callbacks,
            // so the shelf only shows posts and taps do nothing.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keys come from post ids, so ids must be unique within myPosts: LazyRow throws on
                // a duplicate key. Keys also let a card keep its state when the list is reordered.
                items(myPosts, key = { it.id }) { post ->
                    FeedPostItem(
                        post = post,
                        activeProfile = null,
                        onLike = {}, onComment = {}, onOpen = {}, onAuthor = {}, onMessage = {},
                        modifier = Modifier.width(300.dp)
                    )
                }
            }
        }
    }
}

/**
 * One start option drawn as a full-width card. The whole card is the click target, and the title
 * doubles as the icon's content description.
 */
@Composable
private fun ModeButton(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    VerseCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = Spacing.md),
        onClick = onClick,
        contentPadding = PaddingValues(Spacing.lg),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = title, tint = LonleyPurpleLight, modifier = Modifier.size(28.dp))
            Column {
                Text(title, style = VerseType.header, color = LonleyTextPrimary)
                Text(subtitle, style = VerseType.caption, color = LonleyTextSecondary, modifier = Modifier.padding(top = 2.dp))
            }
        }
    }
}

/**
 * Emits two Texts with no container of its own, so they stack inside whatever Column the caller
 * provides.
 */
@Composable
private fun StepHeading(step: PostStep) {
    Text(step.label, style = VerseType.title.copy(fontSize = 20.sp), color = LonleyTextPrimary)
    Text(step.subtitle, style = VerseType.bodyS, color = LonleyTextSecondary, modifier = Modifier.padding(top = Spacing.xs))
}

/**
 * The 220dp box opens the picker on tap whether or not a photo is set, so tapping the image also
 * replaces it.
 */
@Composable
private fun StepPhoto(uri: Uri?, onPick: () -> Unit, onRemove: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = Spacing.xxl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        StepHeading(PostStep.Photo)
        Spacer(Modifier.height(Spacing.xxl))

        // Picker area with smooth state transition.
        Box(
            modifier = Modifier
                .size(220.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(LonleyCard)
                .border(2.dp, LonleyPurple.copy(alpha = 0.3f), RoundedCornerShape(20.dp))
                .pressScale(onClick = onPick),
            contentAlignment = Alignment.Center,
        ) {
            // The target is a Boolean, so replacing one photo with another swaps the image without
            // a transition. Only going between no photo and a photo animates. After Remove, the
            // outgoing content still gets hasPhoto = true but reads the current null uri, so it
            // fades out showing the placeholder.
            AnimatedContent(
                targetState = uri != null,
                label = "photo_state",
                transitionSpec = {
                    (fadeIn(tween(250)) + scaleIn(tween(250), initialScale = 0.9f)) togetherWith
                        fadeOut(tween(150))
                },
            ) { hasPhoto ->
                if (hasPhoto && uri != null) {
                    AsyncImage(
                        model = uri,
                        contentDescription = "Selected photo",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            imageVector = Icons.Default.AddAPhoto,
                            contentDescription = "Add photo",
                            modifier = Modifier.size(40.dp),
                            tint = LonleyTextSecondary,
                        )
                        Spacer(Modifier.height(Spacing.sm))
                        Text(
                            stringResource(R.string.post_tap_add_photo),
                            color = LonleyTextSecondary,
                            style = VerseType.caption,
                        )
                    }
                }
            }
        }

        // Shown only while a photo is set. "Change photo" reuses the same picker, and a cancelled
        // pick keeps the current Uri.
        AnimatedVisibility(
            visible = uri != null,
            enter = fadeIn(tween(250)) + expandVertically(tween(250)),
            exit = fadeOut(tween(150)) + shrinkVertically(tween(150)),
        ) {
            Row(
                modifier = Modifier.padding(top = Spacing.md),
                horizontalArrangement = Arrangement.spacedBy(Spacing.lg),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "Change photo",
                    color = LonleyPurpleLight,
                    style = VerseType.caption.copy(fontWeight = FontWeight.SemiBold),
                    modifier = Modifier.pressScale(onClick = onPick),
                )
                Text(
                    text = "Remove",
                    color = LonleyRed,
                    style = VerseType.caption.copy(fontWeight = FontWeight.SemiBold),
                    modifier = Modifier.pressScale(onClick = onRemove),
                )
            }
        }
    }
}

// Caption step: the caption field, its character counter and a live preview
// card of the post.
@Composable
private fun StepCaption(
    caption: String,
    error: Boolean,
    onChange: (String) -> Unit,
    username: String,
    avatarUrl: String,
    imageUri: Uri?,
    spicy: Boolean,
) {
    // Shows the caption field and counter above the same preview card that Preview uses, so the
    // user can see the post while typing.
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = Spacing.xxl),
        horizontalAlignment = Alignment.Start,
    ) {
        StepHeading(PostStep.Caption)
        Spacer(Modifier.height(Spacing.xxl))

        // The field grows from 4 to 8 lines before it scrolls internally. The supporting text
        // appears only together with the error colour.
        VerseTextField(
            value = caption,
            onValueChange = onChange,
            placeholder = stringResource(id = R.string.post_caption_hint),
            modifier = Modifier.fillMaxWidth(),
            singleLine = false,
            minLines = 4,
            maxLines = 8,
            isError = error,
            supportingText = if (error) "Write something first" else null,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        )
        Spacer(Modifier.height(Spacing.sm))
        // length counts UTF-16 code units, the same measure onChange checks. For example, 42 typed
        // characters show "42/300".
        Text(
            text = "${caption.length}/$CHAR_LIMIT",
            style = VerseType.caption,
            color = textMuted,
            textAlign = TextAlign.End,
            modifier = Modifier.fillMaxWidth(),
        )

        // Live preview — a read-through of what this will look like in the feed.
        Spacer(Modifier.height(Spacing.lg))
        Text(
            text = stringResource(id = R.string.post_live_preview),
            style = VerseType.bodyS.copy(fontWeight = FontWeight.SemiBold),
            color = lonleyTextSecondary,
        )
        Spacer(Modifier.height(Spacing.sm))
        // A blank caption is replaced here with placeholder text, so the card always shows a
        // caption line while typing.
        PostPreviewCard(username, avatarUrl, caption.ifBlank { "Your caption shows up here…" }, imageUri, spicy)
    }
}

@Composable
private fun StepOptions(spicy: Boolean, onToggleSpicy: () -> Unit) {
    // The spicy row shows AppState's flag. The icon, its tint and the subtitle all switch together
    // on that one Boolean.
    Column(modifier = Modifier.fillMaxWidth().padding(top = Spacing.xxl)) {
        StepHeading(PostStep.Options)
        Spacer(Modifier.height(Spacing.xxl))
        VerseCard(Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = if (spicy) Icons.Filled.Whatshot else Icons.Filled.LocalFireDepartment,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = if (spicy) Color(0xFFFF6B35) else LonleyTextSecondary,
                )
                Spacer(Modifier.width(Spacing.md))
                Column(modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.post_spicy_mode), color = LonleyTextPrimary, style = VerseType.body)
                    Text(
                        text = if (spicy) "On: bots go harder" else "Off: normal roast intensity",
                        modifier = Modifier.padding(top = 2.dp),
                        color = LonleyTextSecondary,
                        style = VerseType.caption,
                    )
                }
                // The new checked value is ignored, and the call always toggles the view model's
                // flag. The switch then redraws from AppState on the next state emission.
                VerseSwitch(checked = spicy, onCheckedChange = { onToggleSpicy() })
            }
        }
        Spacer(Modifier.height(Spacing.md))
        VerseCard(Modifier.fillMaxWidth(), content = ComposableSingletonsNewPostSheetKt.audienceCardContent)
    }
}

/**
 * Shows the final card, with the same username, avatar and spicy flag sources as the caption step.
 */
@Composable
private fun StepPreview(
    username: String,
    avatarUrl: String,
    caption: String,
    imageUri: Uri?,
    spicy: Boolean
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = Spacing.xxl),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StepHeading(PostStep.Preview)
        Spacer(Modifier.height(Spacing.xxl))
        PostPreviewCard(username, avatarUrl, caption, imageUri, spicy)
    }
}

/**
 * Draws a header row with avatar, name and an optional spicy icon, then the photo if one is
 * picked, then the caption if it is not blank.
 */
@Composable
private fun PostPreviewCard(
    username: String,
    avatarUrl: String,
    caption: String,
    imageUri: Uri?,
    spicy: Boolean
) {
    // Zero content padding lets the photo span the card edge to edge. The header row and caption
    // add their own Spacing.md padding.
    VerseCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(0.dp)) {
        Row(Modifier.padding(Spacing.md), verticalAlignment = Alignment.CenterVertically) {
            ProfileAvatar(
                url = avatarUrl,
                name = username,
                size = 36.dp,
                background = lonleyPurple.copy(alpha = 0.35f)
            )
            Spacer(Modifier.width(Spacing.sm))
            Text(
                username,
                style = VerseType.bodyS.copy(fontWeight = FontWeight.SemiBold),
                color = lonleyTextPrimary,
                modifier = Modifier.weight(1f)
            )
            if (spicy) {
                Icon(Icons.Default.Whatshot, "spicy", tint = Color(0xFFFF6B35), modifier = Modifier.size(18.dp))
            }
        }
        // Cropped to the full width and capped at 320dp tall, so a tall photo is cut rather than
        // stretching the card.
        if (imageUri != null) {
            AsyncImage(
                model = imageUri,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 320.dp)
            )
        }
        if (caption.isNotBlank()) {
            Text(
                caption,
                style = VerseType.bodyS,
                color = lonleyTextPrimary,
                modifier = Modifier.padding(Spacing.md)
            )
        }
    }
}

// Bottom navigation bar of the post wizard, with its Back and Next or Share buttons.
@Composable
private fun BottomBar(
    isFirst: Boolean,
    isLast: Boolean,
    busy: Boolean,
    onPrev: () -> Unit,
    onNext: () -> Unit,
) {
    // The 1dp divider sits above the buttons, and navigationBarsPadding keeps them clear of the
    // system navigation bar.
    Column(
        Modifier.fillMaxWidth().background(LonleySurface),
    ) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(LonleyDivider))
        Row(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(Spacing.screenH),
            horizontalArrangement = Arrangement.spacedBy(Spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back is left out on the first step, so the Next button's weight fills the whole row
            // there.
            if (!isFirst) {
                VerseButton(
                    "Back",
                    onClick = onPrev,
                    variant = VerseButtonVariant.Secondary,
                    enabled = !busy,
                    fillWidth = false,
                )
            }
            // Both buttons are disabled while isUploadingImage is true, which blocks navigation
            // and a second share. The spinner shows only on the last step's Share button.
            VerseButton(
                text = if (isLast) "Share to Loney AI" else "Next",
                onClick = onNext,
                modifier = Modifier.weight(1f),
                enabled = !busy,
                loading = isLast && busy,
            )
        }
    }
}
