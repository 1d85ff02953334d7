/*
 * Shows a fixed list of genre tags as a grid of three-wide filter chips. The caller owns the
 * selection: it passes the selected ids in and gets each tapped id back through onToggle, so a
 * chip changes only after the caller updates the set. The only local state is the expanded flag,
 * which matters only in collapsible mode, where a text link toggles between showing the first row
 * and all rows.
 */
package com.example.lonleyai.ui.auth

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lonleyai.ui.theme.lonleyCard
import com.example.lonleyai.ui.theme.lonleyPurple
import com.example.lonleyai.ui.theme.lonleyPurpleLight
import com.example.lonleyai.ui.theme.lonleyTextSecondary

/**
 * Selectable content tags as (id, label) pairs.
 */
val GENRE_TAGS = listOf(
    "anime"   to "Anime",
    "series"  to "Series",
    "cartoon" to "Cartoon",
    "movie"   to "Movie",
    "horror"  to "Horror",
    "gaming"  to "Gaming",
    "romance" to "Romance",
    "comedy"  to "Comedy",
    "sports"  to "Sports",
    "music"   to "Music",
)

/**
 * Grid of genre chips, three per row. When [collapsible] is true only the first
 * row is shown until the user taps "Show more".
 */
@Composable
fun GenrePickerStep(
    selected:   Set<String>,
    onToggle:   (String) -> Unit,
    collapsible: Boolean = false,
) {
    // This flag is kept with remember, so it starts collapsed and is not restored after the
    // composable leaves the composition or the activity is recreated.
    var expanded by remember { mutableStateOf(false) }
    // The ten tags split into rows of 3, 3, 3 and 1, giving four rows.
    val allRows        = GENRE_TAGS.chunked(3)
    // When collapsed, only the first row (Anime, Series, Cartoon) is shown; in non-collapsible
    // mode all four rows are always shown.
    val visibleRows    = if (collapsible && !expanded) allRows.take(1) else allRows

    Column(Modifier.fillMaxWidth()) {
        // The heading text appears only in the non-collapsible layout; the collapsible layout has
        // no heading.
        if (!collapsible) {
            Text(
                "İlgi alanların (akışını buna göre kişiselleştiriyoruz)",
                color    = lonleyTextSecondary,
                fontSize = 12.sp,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }

        // animateContentSize animates the height change when rows are added or removed
        AnimatedVisibility(visible = true, modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.animateContentSize()) {
                visibleRows.forEach { row ->
                    Row(
                        Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        Alignment.Top,
                    ) {
                        // Each pair is split into its id and label. The id is both the selection
                        // key checked against selected and the value passed to onToggle.
                        row.forEach { (id, label) ->
                            val isSelected = id in selected
                            // Each chip takes weight 1, so a full row splits its width into
                            // thirds. On the last row of one chip, two spacers fill the remaining
                            // weight, so that chip keeps the same one-third width as the chips
                            // above it.
                            FilterChip(
                                selected = isSelected,
                                onClick  = { onToggle(id) },
                                label    = { Text(label, fontSize = 13.sp) },
                                modifier = Modifier.weight(1f),
                                colors   = FilterChipDefaults.filterChipColors(
                                    containerColor         = lonleyCard,
                                    labelColor             = lonleyTextSecondary,
                                    selectedContainerColor = lonleyPurple,
                                    selectedLabelColor     = Color.White,
                                ),
                            )
                        }
                        // Pad incomplete rows so chips keep the same width
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }

        // The link label flips with expanded. heightIn gives it a tap area at least 48dp tall, and
        // wrapContentHeight centres the text vertically within that area.
        if (collapsible) {
            Text(
                if (expanded) "Show less" else "Show more",
                color    = lonleyPurpleLight,
                fontSize = 13.sp,
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .clickable { expanded = !expanded }
                    .wrapContentHeight(Alignment.CenterVertically),
            )
        }
    }
}
