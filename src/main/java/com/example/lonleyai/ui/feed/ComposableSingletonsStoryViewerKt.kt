/*
 * Holds a single close icon for the story viewer as a composable lambda, drawn in white.
 */
package com.example.lonleyai.ui.feed

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsStoryViewerKt {
    /**
     * Unlike the other icons, this one's label is a fixed literal rather than a string resource,
     * and its tint is plain white rather than a theme color.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = Color.White,
        )
    }
}
