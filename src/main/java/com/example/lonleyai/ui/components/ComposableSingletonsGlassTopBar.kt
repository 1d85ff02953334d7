package com.example.lonleyai.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.example.lonleyai.ui.theme.LonleyTextPrimary

// Shared composable lambdas used by GlassTopBar.
internal object ComposableSingletonsGlassTopBarKt {
    // Empty row content.
    val noActions: @Composable RowScope.() -> Unit = {}

    // Back arrow icon.
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "back",
            tint = LonleyTextPrimary
        )
    }
}
