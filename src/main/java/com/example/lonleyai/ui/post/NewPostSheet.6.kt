package com.example.lonleyai.ui.post

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.lonleyai.R
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.components.pressScale
import com.example.lonleyai.ui.theme.LonleyCard
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyPurpleLight
import com.example.lonleyai.ui.theme.LonleyRed
import com.example.lonleyai.ui.theme.LonleyTextSecondary

/**
 * Photo step of the post flow. A tap on the 220dp box always calls onPick, whether or not a photo
 * is already set, so the box both adds and replaces.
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
            // Keyed on whether a photo is set, not on the uri itself. Swapping one photo for
            // another redraws in place without this transition. Enter takes 250ms and exit 150ms,
            // so the old content is gone before the new one settles.
            AnimatedContent(
                targetState = uri != null,
                label = "photo_state",
                transitionSpec = {
                    (fadeIn(tween(250)) + scaleIn(tween(250), initialScale = 0.9f)) togetherWith
                        fadeOut(tween(150))
                },
            ) { hasPhoto ->
                if (hasPhoto && uri != null) {
                    // The extra uri check matters while the photo state fades out after removal.
                    // There hasPhoto is still true but uri is already null, so the outgoing slot
                    // shows the placeholder instead of loading null.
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

        // Change and Remove exist only while a photo is set. The 150ms exit matches the picker's
        // fade-out, so both finish together.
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
                // Calls the same onPick as tapping the box, so both paths open the same picker.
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
