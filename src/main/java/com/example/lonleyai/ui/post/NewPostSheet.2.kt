package com.example.lonleyai.ui.post

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.lonleyai.R
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseScreenHeader
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.components.pressScale
import com.example.lonleyai.ui.components.verseScreenBg
import com.example.lonleyai.ui.theme.lonleyTextSecondary

/**
 * Submits the post. A picked photo is read fully first; if it can't be read
 * (or is empty) the user is told, the photo is dropped and nothing is shared.
 */
private fun shareWizardPost(
    context: Context,
    vm: ChaosViewModel,
    onShared: () -> Unit,
    pickedImageUri: MutableState<Uri?>,
    caption: MutableState<String>
) {
    val uri = readPickedImageUri(pickedImageUri)
    if (uri != null) {
        // Any exception from opening or reading the stream becomes null, and a null stream from
        // the resolver also gives null, so both count as an unreadable photo.
        val bytes = runCatching {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        }.getOrNull()
        // An empty file is rejected the same way as an unreadable one, since there is nothing to
        // upload.
        if (bytes == null || bytes.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.post_photo_read_error), Toast.LENGTH_SHORT).show()
            // The photo is cleared and the function returns before onShared, so the sheet stays
            // open and the user can pick again.
            writePickedImageUri(pickedImageUri, null)
            return
        }
        // Falls back to JPEG when the resolver reports no type for the URI.
        val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
        vm.submitUserPost(readCaption(caption).trim(), bytes, mime)
    } else {
        vm.submitUserPost(readCaption(caption).trim())
    }
    // Runs only after a submit call on either path; the failed-read return above skips it.
    onShared()
}

/** Confirming the discard dialog: hides it and dismisses the sheet. */
private fun confirmDiscard(onDismiss: () -> Unit, showDiscard: MutableState<Boolean>) {
    writeShowDiscard(showDiscard, false)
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
    val s = readState(state)
    Box(
        Modifier
            .fillMaxSize()
            .background(verseScreenBg),
        contentAlignment = Alignment.TopStart
    ) {
        // The header's back action is null on the first step, so ordinal - 1 never drops below
        // zero there.
        Column(
            Modifier
                .fillMaxSize()
                .imePadding(),
            verticalArrangement = Arrangement.Top
        ) {
            // Header — "Cancel" is the close affordance; back steps the wizard.
            VerseScreenHeader(
                stringResource(
                    R.string.post_step_fmt,
                    readStep(step).ordinal + 1,
                    PostStep.entries.size
                ),
                title = readStep(step).label,
                onBack = if (readStep(step).ordinal > 0) ({ writeStep(step, PostStep.entries[readStep(step).ordinal - 1]) }) else null,
                onClose = {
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
            // Weight 1 lets the step content take the height left between the header and the
            // bottom bar.
            AnimatedContent(
                targetState = readStep(step),
                transitionSpec = StepTransition,
                modifier = Modifier.weight(1f),
                label = "post_step"
            ) { targetStep ->
                postWizardStep(
                    step = targetStep,
                    launchPicker = launchPicker,
                    pickedImageUri = pickedImageUri,
                    caption = caption,
                    vm = vm,
                    captionError = captionError,
                    state = state
                )
            }
            BottomBar(
                isFirst = readStep(step).ordinal == 0,
                isLast = readStep(step) == PostStep.entries.last(),
                busy = s.isUploadingImage,
                onPrev = { writeStep(step, PostStep.entries[readStep(step).ordinal - 1]) },
                onNext = {
                    when {
                        // Checked before the last-step branch, so a blank caption sets the error
                        // flag and neither advances nor shares.
                        readStep(step) == PostStep.Caption && readCaption(caption).isBlank() ->
                            writeCaptionError(captionError, true)
                        // On the last step Next shares instead of advancing, which keeps ordinal +
                        // 1 below in range.
                        readStep(step) == PostStep.entries.last() ->
                            shareWizardPost(context, vm, onShared, pickedImageUri, caption)
                        else ->
                            writeStep(step, PostStep.entries[readStep(step).ordinal + 1])
                    }
                }
            )
        }
    }
}
