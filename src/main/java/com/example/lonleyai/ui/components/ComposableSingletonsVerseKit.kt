package com.example.lonleyai.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by VerseKit.
internal object ComposableSingletonsVerseKitKt {
    // Muted right arrow icon.
    val chevronIcon: @Composable AnimatedVisibilityScope.() -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            null,
            Modifier.size(20.dp),
            TextMuted
        )
    }

    // Empty row content.
    val noActions: @Composable RowScope.() -> Unit = {}
}
