package com.example.lonleyai.ui.post

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.components.Spacing

// Draws the content of one wizard step inside the animated step container.
@Composable
internal fun WizardStep(
    launchPicker: () -> Unit,
    pickedImageUri: MutableState<Uri?>,
    caption: MutableState<String>,
    vm: ChaosViewModel,
    captionError: MutableState<Boolean>,
    state: State<AppState>,
    osc: AnimatedContentScope,
    s: PostStep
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
        when (s) {
            // Keying remember on the state holder keeps one lambda across recompositions, so
            // StepPhoto is not handed a new callback each time. Clearing the URI also empties the
            // image shown in Caption and Preview.
            PostStep.Photo -> StepPhoto(
                uri       = pickedImageUri.value,
                onPick    = launchPicker,
                onRemove  = remember(pickedImageUri) { { pickedImageUri.value = null } }
            )
            // The error shows only while the flag is set and the caption is still blank. Any
            // accepted edit clears the flag.
            PostStep.Caption -> StepCaption(
                caption    = caption.value,
                error      = captionError.value && caption.value.isBlank(),
                onChange   = remember(caption) { { v: String ->
                    // Captions are capped at 300 characters; longer input is ignored.
                    if (v.length <= 300) { caption.value = v; captionError.value = false }
                }},
                username   = state.value.activeProfile?.username ?: "you",
                avatarUrl  = state.value.activeProfile?.avatarUrl,
                imageUri   = pickedImageUri.value
            )
            // Spicy mode is read from app state and changed through the view model, not held
            // locally.
            PostStep.Options -> StepOptions(
                spicy     = state.value.spicyModeEnabled,
                onToggleSpicy = remember(vm) { { vm.toggleSpicyMode() } }
            )
            // Uses the same "you" fallback as Caption so both steps show one name when no profile
            // is active.
            PostStep.Preview -> StepPreview(
                username  = state.value.activeProfile?.username ?: "you",
                avatarUrl = state.value.activeProfile?.avatarUrl,
                caption   = caption.value,
                imageUri  = pickedImageUri.value,
                spicy     = state.value.spicyModeEnabled
            )
        }

        // Leaves room below the last item when scrolled to the end.
        Spacer(Modifier.height(Spacing.xxl))
    }
}
