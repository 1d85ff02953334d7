/*
 * Keeps fixed composable lambdas for the settings screen: a version row drawn without a chevron,
 * and three icon badges. Each badge passes VerseListIcon an icon, a tint, and the same hue at 16%
 * alpha as its background. Since these are top-level vals, each lambda is built once and reused on
 * every recomposition.
 */
package com.example.lonleyai.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.lonleyai.ui.components.VerseListIcon
import com.example.lonleyai.ui.components.VerseListItem
import com.example.lonleyai.ui.theme.lonleyPurple
import com.example.lonleyai.ui.theme.lonleyPurpleLight
import com.example.lonleyai.ui.theme.lonleyRed

// Static composable contents used by the settings screen.
internal val versionItemLambda: @Composable ColumnScope.() -> Unit = {
    VerseListItem(
        title = "LONLEY.ai",
        subtitle = "Version 1.0",
        showChevron = false
    )
}

internal val editIconLambda: @Composable () -> Unit = {
    VerseListIcon(Icons.Default.Edit, lonleyPurpleLight, lonleyPurple.copy(alpha = 0.16f))
}

internal val deleteIconLambda: @Composable () -> Unit = {
    VerseListIcon(Icons.Default.DeleteForever, lonleyRed, lonleyRed.copy(alpha = 0.16f))
}

/**
 * The badge color is a literal rather than a theme color, and it is repeated for the tint and the
 * faded background.
 */
internal val swapIconLambda: @Composable () -> Unit = {
    VerseListIcon(Icons.Default.SwapHoriz, Color(0xFF7C8CFF), Color(0xFF7C8CFF).copy(alpha = 0.16f))
}
