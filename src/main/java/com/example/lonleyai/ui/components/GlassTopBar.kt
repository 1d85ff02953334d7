/*
 * Draws a fixed-height top bar that blurs whatever scrolls under it, with an optional back button,
 * a one-line title and trailing actions. The blur comes from Haze: the screen's content must be
 * registered as a haze source with the same HazeState, or there is nothing to blur. Screens lay
 * the bar over their content and offset that content by GLASS_TOP_BAR_HEIGHT.
 */
package com.example.lonleyai.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.materials.ExperimentalHazeMaterialsApi
import dev.chrisbanes.haze.materials.HazeMaterials

/** Height of [GlassTopBar]; screens pad their content by it so the first row starts below. */
val GLASS_TOP_BAR_HEIGHT = 56.dp

/**
 * Top bar that blurs the content scrolling beneath it. The caller places it over the content and
 * applies the status bar inset.
 */
@OptIn(ExperimentalHazeMaterialsApi::class)
@Composable
fun GlassTopBar(
    hazeState: HazeState,
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsGlassTopBarKt.noActions,
) {
    // The height is fixed before the effect, so the blurred area is exactly GLASS_TOP_BAR_HEIGHT
    // tall and matches the padding screens give their content. The ultra-thin material over black
    // gives the blur a dark tint.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(GLASS_TOP_BAR_HEIGHT)
            .hazeEffect(hazeState, HazeMaterials.ultraThin(Color.Black))
            .padding(horizontal = Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a back button, a spacer keeps the title away from the edge.
        if (onBack != null) {
            IconButton(onClick = onBack, content = ComposableSingletonsGlassTopBarKt.backIcon)
        } else Spacer(Modifier.width(Spacing.md))
        // weight(1f) gives the title only the space left by the back button and the actions, so a
        // long title is cut with an ellipsis instead of pushing the actions off screen.
        Text(
            title,
            color = LonleyTextPrimary,
            style = VerseType.header,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        Row(verticalAlignment = Alignment.CenterVertically, content = actions)
    }
}
