/*
 * Profile-editing controls that show a circular avatar and a wide banner, each with a photo, a
 * fallback (letter or upload prompt) or a spinner, plus text actions to change or remove them.
 * Each control keeps no photo state of its own: the caller passes in the model and the uploading
 * flag, and taps go out through onPick and onRemove. When onModelChange is supplied and the model
 * is a non-blank String, dragging turns pointer movement into focus coordinates clamped to -1..1.
 * The control then hands the string built by withImageFocus to the caller, who must pass it back
 * as the next model for successive drag events to build on each other.
 */
package com.example.lonleyai.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.example.lonleyai.ui.components.ProfileAvatar
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.components.imageAlignment
import com.example.lonleyai.ui.components.imageFocus
import com.example.lonleyai.ui.components.imageModel
import com.example.lonleyai.ui.components.pressScale
import com.example.lonleyai.ui.components.withImageFocus
import com.example.lonleyai.ui.theme.LonleyCard
import com.example.lonleyai.ui.theme.LonleyDivider
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyPurpleLight
import com.example.lonleyai.ui.theme.LonleyRed
import com.example.lonleyai.ui.theme.LonleyTextSecondary

/**
 * Fill of the avatar circle, seen behind the spinner while uploading and behind any part of the
 * circle the content leaves uncovered.
 */
private val AvatarBgDark = Color(0xFF221B33)

/**
 * Tappable circular photo with a small badge. Tapping either opens the picker.
 */
@Composable
fun EditableAvatar(
    model: Any?,
    initial: String,
    size: Dp,
    uploading: Boolean,
    onPick: () -> Unit,
    modifier: Modifier = Modifier,
    // When provided, the photo can be dragged to reposition its focus.
    onModelChange: ((String?) -> Unit)? = null
) {
    val density = LocalDensity.current
    // Drag deltas arrive in pixels, so the diameter is converted once here to normalise them.
    val sizePx = with(density) { size.toPx() }
    // Held as state so the gesture lambda, which lives across recompositions, sees each new model
    // without being restarted.
    val currentModel by rememberUpdatedState(model)
    // A photo given as a Uri or another non-String model still renders, but it cannot be dragged,
    // because focus is read from and written back to the string.
    val dragEnabled = onModelChange != null && model is String && model.isNotBlank()

    // The outer box is 10dp larger than the circle, which leaves 5dp on each side. The 28dp badge
    // aligned to its bottom-end corner therefore overlaps the circle's edge and sticks out past
    // it, and it is drawn on top because it comes later.
    Box(
        modifier = modifier.size(size + 10.dp),
        contentAlignment = Alignment.Center
    ) {
        // Taps are ignored while uploading. The drag detector is keyed on imageModel(model), so it
        // restarts only when that key changes; focus edits reach it through currentModel instead.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(AvatarBgDark)
                .clickable(enabled = !uploading, onClick = onPick)
                .then(
                    if (dragEnabled) Modifier.pointerInput(imageModel(model)) {
                        // detectDragGestures reports the movement since the previous event, so
                        // each event nudges the focus a little further. Dividing by sizePx and
                        // multiplying by 6 makes a drag of one sixth of the diameter move the
                        // focus by 1. For example, with a 192px circle, a 32px drag to the right
                        // takes fx from 0 to -1.
                        detectDragGestures { change, drag ->
                            change.consume()
                            // Reads the latest model, so each event starts from the focus the
                            // caller has just stored.
                            val raw = currentModel as String
                            val (fx, fy) = imageFocus(raw)
                            // Drag right → focus left (-x).
                            onModelChange(
                                withImageFocus(
                                    raw,
                                    (fx - drag.x / sizePx * 6f).coerceIn(-1f, 1f),
                                    (fy - drag.y / sizePx * 6f).coerceIn(-1f, 1f)
                                )
                            )
                        }
                    } else Modifier
                ),
            contentAlignment = Alignment.Center
        ) {
            // Order matters. The spinner replaces any photo during upload, and the blank-string
            // case must come before model != null because a blank string is non-null. Non-String
            // models skip imageModel and imageAlignment and are centred.
            when {
                uploading ->
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = LonleyPurpleLight, strokeWidth = 2.dp)
                // Blank string: skip Coil and show the letter fallback.
                model is String && model.isBlank() ->
                    ProfileAvatar(url = null, name = initial, size = size)
                // Any photo — a String URL or another model such as a Uri — renders via Coil.
                model != null -> AsyncImage(
                    model = if (model is String) imageModel(model) else model,
                    contentDescription = "Profile photo",
                    modifier = Modifier.fillMaxSize().clip(CircleShape),
                    alignment = if (model is String) imageAlignment(model) else Alignment.Center,
                    contentScale = ContentScale.Crop
                )
                // No photo yet → reuse the existing initial-letter avatar.
                else -> ProfileAvatar(url = null, name = initial, size = size)
            }
        }
        // Small badge in the corner that also opens the picker.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .size(28.dp)
                .clip(CircleShape)
                .background(LonleyPurple)
                .clickable(enabled = !uploading, onClick = onPick),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                Icons.Default.Add,
                contentDescription = "Change photo",
                tint = Color.White,
                modifier = Modifier.size(16.dp)
            )
        }
    }
}

/**
 * Text actions to change the photo and, when one exists, remove it. Each action
 * keeps a 48dp minimum touch height.
 */
@Composable
fun ChangeRemoveRow(
    hasPhoto: Boolean,
    onPick: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Top alignment keeps both captions level when only one is shown or their heights differ.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // heightIn sets a 48dp minimum, and wrapContentHeight centres the caption vertically in
        // that taller touch area instead of pinning it to the top.
        Text(
            "Change photo",
            modifier = Modifier.heightIn(min = 48.dp)
                .wrapContentHeight(Alignment.CenterVertically).pressScale(onClick = onPick),
            color = LonleyPurpleLight,
            style = VerseType.caption.copy(fontWeight = FontWeight.SemiBold)
        )
        // When there is no photo, the remove action is left out entirely, so Change photo stands
        // alone.
        if (hasPhoto) Text(
            "Remove",
            modifier = Modifier.heightIn(min = 48.dp)
                .wrapContentHeight(Alignment.CenterVertically).pressScale(onClick = onRemove),
            color = LonleyRed,
            style = VerseType.caption.copy(fontWeight = FontWeight.SemiBold)
        )
    }
}

/**
 * Banner block (100dp tall, rounded 10dp, card background, border): shows the
 * banner with a dark scrim, or an upload prompt when empty. Any tap opens the
 * picker; a "Remove banner" action appears below an existing banner.
 */
@Composable
fun EditableBanner(
    model: Any?,
    uploading: Boolean,
    onPick: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
    // When provided, the banner photo can be dragged to reposition its focus.
    onModelChange: ((String?) -> Unit)? = null
) {
    // Any non-String model counts as a banner, while a String counts only when it is not blank, so
    // a blank string shows the upload prompt.
    val hasBanner = model != null && (model !is String || model.isNotBlank())
    val currentModel by rememberUpdatedState(model)
    // Starts at 1×1 so the drag divisions have a nonzero divisor before onSizeChanged reports the
    // measured size. Because it is state, each drag event reads the current size.
    var boxSize by remember { mutableStateOf(IntSize(1, 1)) }
    // Unlike hasBanner, this requires a String, so a Uri banner is shown but cannot be
    // repositioned.
    val dragEnabled = onModelChange != null && model is String && model.isNotBlank()
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(100.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(LonleyCard)
            .border(1.dp, LonleyDivider, RoundedCornerShape(10.dp))
            .onSizeChanged { boxSize = it }
            .clickable(enabled = !uploading, onClick = onPick)
            .then(
                if (dragEnabled) Modifier.pointerInput(imageModel(model)) {
                    // Horizontal movement is scaled by 6 over the box width and vertical movement
                    // by 8 over the box height. For example, with a 1000×200px banner, a 100px
                    // drag to the right lowers fx by 0.6 and a 25px drag down lowers fy by 1.0,
                    // and each result is clamped to -1..1.
                    detectDragGestures { change, drag ->
                        change.consume()
                        val raw = currentModel as String
                        val (fx, fy) = imageFocus(raw)
                        onModelChange(
                            withImageFocus(
                                raw,
                                (fx - drag.x / boxSize.width * 6f).coerceIn(-1f, 1f),
                                (fy - drag.y / boxSize.height * 8f).coerceIn(-1f, 1f)
                            )
                        )
                    }
                } else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {
        // Drawn first so that the scrim and the overlay icons sit above it. It has no content
        // description because the camera icon carries the label.
        if (hasBanner) AsyncImage(
            model = if (model is String) imageModel(model) else model,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            alignment = if (model is String) imageAlignment(model) else Alignment.Center,
            contentScale = ContentScale.Crop
        )
        // matchParentSize covers the banner exactly without changing its measured size. The alpha
        // drops to 0 when there is no banner, so the upload prompt sits on the plain card colour.
        Box(
            modifier = Modifier.matchParentSize()
                .background(Color.Black.copy(alpha = if (hasBanner) 0.18f else 0f)),
            contentAlignment = Alignment.Center
        ) {
            // As with the avatar, the spinner takes priority over both the prompt and the change
            // icon while uploading.
            when {
                uploading ->
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = LonleyPurpleLight, strokeWidth = 2.dp)
                !hasBanner -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Icon(Icons.Default.PhotoCamera, contentDescription = null, tint = LonleyTextSecondary, modifier = Modifier.size(18.dp))
                    Text("Tap to upload banner", color = LonleyTextSecondary, style = VerseType.caption)
                }
                else -> Box(
                    modifier = Modifier.size(36.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center
                ) {
                    // In a filled banner, this icon is the only labelled element, and it describes
                    // what tapping the banner does.
                    Icon(Icons.Default.PhotoCamera, contentDescription = "Change banner", tint = Color.White, modifier = Modifier.size(20.dp))
                }
            }
        }
    }
    // These texts are emitted after the Box, so the caller's layout places them. They appear only
    // for an existing banner that is not uploading; the drag hint only when dragging is enabled.
    if (hasBanner && !uploading) {
        // The hint appears only for String banners, matching when the drag detector is attached.
        if (dragEnabled) Text(
            "Drag the banner to reposition it",
            modifier = Modifier.padding(top = 6.dp),
            color = LonleyTextSecondary,
            style = VerseType.small
        )
        // Removal goes through onRemove, separate from the banner's tap, and keeps the same 48dp
        // minimum touch height as the avatar actions.
        Text(
            "Remove banner",
            modifier = Modifier.heightIn(min = 48.dp)
                .wrapContentHeight(Alignment.CenterVertically).pressScale(onClick = onRemove),
            color = LonleyRed,
            style = VerseType.caption.copy(fontWeight = FontWeight.SemiBold)
        )
    }
}
