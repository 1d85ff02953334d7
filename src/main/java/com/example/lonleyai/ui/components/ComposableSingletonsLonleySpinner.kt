/*
 * Holds one shared lambda that draws a small spinner inside a round, bordered badge, typed with an
 * AnimatedVisibilityScope receiver so it can be passed as animated-visibility content. As an
 * object property, it is created once and the same instance is reused.
 */
package com.example.lonleyai.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by LonleySpinner.
internal object ComposableSingletonsLonleySpinnerKt {
    // Small spinner inside a round, bordered badge.
    val spinnerBadge: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            Modifier
                .clip(CircleShape)
                .background(Color(3859746578L))
                .border(1.dp, Color.White.copy(alpha = 0.1f), CircleShape)
                .padding(9.dp)
        ) {
            // If the spinner fills its 22 dp size, the 9 dp padding on each side makes the badge
            // 40 dp across. The 1 dp border is drawn along that outer edge.
            LonleySpinner(size = 22.dp)
        }
    }
}
