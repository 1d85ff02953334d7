package com.example.lonleyai.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.lonleyai.ui.components.ProfileAvatar
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary

@Composable
private fun NavIcon(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (tint: Color) -> Unit
) {
    // The same source is passed to clickable below; otherwise pressed would never become true and
    // the press shrink would not run.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()

    // Shrinks while pressed, slightly smaller when not selected
    val scale by animateFloatAsState(
        targetValue = when {
            // Pressed is checked first, so a selected icon still shrinks while held.
            pressed  -> 0.82f
            selected -> 1.0f
            else     -> 0.92f
        },
        animationSpec = spring(
            dampingRatio = 0.55f,
            stiffness    = 380f
        ),
        label = "nav_icon_scale"
    )

    val tint by animateColorAsState(
        targetValue   = if (selected) LonleyTextPrimary else LonleyTextSecondary,
        animationSpec = tween(250),
        label         = "nav_icon_tint"
    )

    Box(
        modifier = modifier
            .scale(scale)
            .clickable(
                interactionSource = interactionSource,
                indication        = null,
                onClick           = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The content receives the animated tint, so the caller draws the icon in it.
        content(tint)
    }
}

/**
 * Profile tab icon showing the user's avatar, ringed with a border when selected.
 */
@Composable
internal fun ProfileTabIcon(
    avatarUrl: String,
    initial: String,
    selected: Boolean
) {
    Box(
        modifier = Modifier
            .size(26.dp)
            .clip(CircleShape)
            .then(
                if (selected) {
                    Modifier.border(1.6.dp, LonleyTextPrimary, CircleShape)
                } else {
                    // An empty Modifier leaves the chain unchanged when not selected.
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The avatar is sized to match the 26.dp clipped box.
        ProfileAvatar(
            imageUrl     = avatarUrl,
            firstInitial = initial,
            size         = 26.dp,
            background   = LonleyPurple.copy(alpha = 0.35f)
        )
    }
}
