package com.example.lonleyai.ui.post

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseButton
import com.example.lonleyai.ui.components.VerseButtonVariant
import com.example.lonleyai.ui.theme.LonleyDivider

// Bottom navigation bar of the post wizard, with its Back and Next or Share buttons.
@Composable
private fun BottomBar(
    isFirst: Boolean,
    isLast: Boolean,
    busy: Boolean,
    onPrev: () -> Unit,
    onNext: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().background(Color(0xFF131316)),
    ) {
        // One-pixel-high rule separating the bar from the content above.
        Box(Modifier.fillMaxWidth().height(1.dp).background(LonleyDivider))
        // The inset padding sits inside the colored Column, so the background runs behind the
        // system navigation bar while the buttons stay above it.
        Row(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(Spacing.screenH),
            horizontalArrangement = Arrangement.spacedBy(Spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The first step has no Back button.
            if (!isFirst) {
                // Back is disabled while busy, so the step cannot change mid-action.
                VerseButton(
                    "Back",
                    onClick = onPrev,
                    variant = VerseButtonVariant.Secondary,
                    enabled = !busy,
                    fullWidth = false,
                )
            }
            // Weight 1f lets this button take whatever width Back leaves, so on the first step it
            // fills the row. The spinner shows only on the last step while busy; earlier steps are
            // just disabled.
            VerseButton(
                title = if (isLast) "Share to Loney AI" else "Next",
                onClick = onNext,
                modifier = Modifier.weight(1f),
                enabled = !busy,
                isLoading = isLast && busy,
            )
        }
    }
}
