package com.example.lonleyai.ui.post

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.example.lonleyai.R
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.components.FullScreenOverlay
import com.example.lonleyai.ui.components.VerseColors
import com.example.lonleyai.ui.components.VerseConfirmDialog
import com.example.lonleyai.ui.components.VerseTokens

private const val CHAR_LIMIT = 300

/**
 * The post composer: a full-screen wizard (Photo → Caption → Preview) mounted via [FullScreenOverlay].
 * Discard-on-dismiss confirms before tearing down a draft.
 */
@Composable
fun PostWizard(
    vm: ChaosViewModel,
    start: PostStart,
    onDismiss: () -> Unit,
    onShared: () -> Unit
) {
    val state by vm.state.collectAsState()
    val context = LocalContext.current

    // start-step pre-select: Photo (general FAB) lands on Photo; Spicy (spicy FAB) lands on Caption with spicy mode
    // forced on by LaunchedEffect. rememberSaveable so a config change (theme flip / rotation) never resets the step.
    var step by rememberSaveable { mutableStateOf(if (start == PostStart.Spicy) PostStep.Caption else PostStep.Photo) }
    // String/Uri are natively bundle-saveable; caption and image take no `saver` arg.
    var caption by rememberSaveable { mutableStateOf("") }
    var pickedImageUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // Plain remember, unlike the draft fields: a config change closes an open discard dialog.
    var showDiscard by remember { mutableStateOf(false) }
    // Also plain remember, so the caption error is cleared by a config change.
    var captionError by remember { mutableStateOf(false) }

    // Photo picker. Keeps the chosen Uri; a cancelled pick leaves the current one untouched.
    val pickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri -> if (uri != null) pickedImageUri = uri }
    // Shared by the Photo start and the Caption step so both open the same image-only picker.
    val launchPicker: () -> Unit = {
        pickerLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }

    // start-step side-effect: Spicy enables spicy mode; Photo fires the picker. Keyed on Unit so one-shot.
    LaunchedEffect(Unit) {
        // toggleSpicyMode flips the mode, so checking the current value first keeps a Spicy start
        // from switching an already-on mode off.
        if (start == PostStart.Spicy && !state.spicyModeEnabled) {
            vm.toggleSpicyMode()
        }
        if (start == PostStart.Photo) {
            // A Photo start opens the picker at once; cancelling it leaves the wizard on Photo
            // with no image.
            launchPicker()
        }
    }

    // A whitespace-only caption with no photo is not a draft, so closing skips the confirmation.
    val hasDraft = caption.isNotBlank() || pickedImageUri != null
    val requestClose: () -> Unit = {
        if (hasDraft) showDiscard = true else onDismiss()
    }

    if (showDiscard) {
        VerseConfirmDialog(
            title = stringResource(R.string.post_discard_title),
            body = stringResource(R.string.post_discard_text),
            confirmLabel = "Discard",
            onConfirm = {
                showDiscard = false
                onDismiss()
            },
            onDismiss = { showDiscard = false },
            isDestructive = true
        )
    }

    // Back and outside dismissals go through requestClose, so they also ask before dropping a
    // draft.
    FullScreenOverlay(
        onDismiss = requestClose
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(VerseColors.surface, MaterialTheme.shapes.medium)
        ) {
            // The wizard owns both statusBars + navigationBars insets to clear the camera cutout + the gesture bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .windowInsetsPadding(WindowInsets.navigationBars)
            ) {
                // Step indicator, derived from `step`.
                StepIndicator(
                    step = step,
                    spicyMode = state.spicyModeEnabled,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = VerseTokens.space.md, vertical = VerseTokens.space.sm)
                )

                // Animated by step. Caption, photo and error state live in the wizard so they persist across steps
                // even though only one step renders at a time.
                AnimatedContent(
                    targetState = step,
                    modifier = Modifier.fillMaxSize(),
                    label = "postWizardStep",
                    transitionSpec = StepTransition,
                ) { target ->
                    when (target) {
                        // Moving on from Photo does not require an image; a post may be
                        // caption-only.
                        PostStep.Photo -> PhotoStep(
                            pickedImageUri = pickedImageUri,
                            onUriPicked = { pickedImageUri = it },
                            onNext = { step = PostStep.Caption }
                        )
                        PostStep.Caption -> CaptionStep(
                            caption = caption,
                            onCaptionChange = {
                                captionError = false
                                caption = it
                            },
                            spicyMode = state.spicyModeEnabled,
                            onSpicyToggle = vm::toggleSpicyMode,
                            pickedImageUri = pickedImageUri,
                            onPickPhoto = launchPicker,
                            onClearPhoto = { pickedImageUri = null },
                            captionError = captionError,
                            onNext = {
                                if (caption.isBlank()) {
                                    // A blank caption blocks Preview; the flag clears on the next
                                    // edit in onCaptionChange.
                                    captionError = true
                                } else {
                                    step = PostStep.Preview
                                }
                            }
                        )
                        // Share stays gated on a non-blank caption. onShared runs as soon as
                        // submitPublicPost returns, so the wizard does not wait on any result from
                        // it.
                        PostStep.Preview -> PreviewStep(
                            caption = caption,
                            pickedImageUri = pickedImageUri,
                            spicyMode = state.spicyModeEnabled,
                            shareEnabled = caption.isNotBlank(),
                            onErrorState = captionError,
                            onShare = {
                                vm.submitPublicPost(caption = caption, photoUri = pickedImageUri)
                                onShared()
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Slide direction comes from enum ordinal, so it depends on PostStep being declared Photo,
 * Caption, Preview. Moving forward on a 400px-wide screen, the new step enters from +100px and the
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
