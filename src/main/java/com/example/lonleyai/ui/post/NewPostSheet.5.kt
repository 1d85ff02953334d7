package com.example.lonleyai.ui.post

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseCard
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.theme.LonleyPurpleLight
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary

@Composable
private fun ModeButton(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    // The bottom padding sits on the card itself, so stacked buttons are spaced by Spacing.md,
    // including after the last one.
    VerseCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = Spacing.md),
        onClick = onClick,
        contentPadding = PaddingValues(Spacing.lg),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title doubles as the icon's content description, so accessibility services
            // announce it for the icon too.
            Icon(icon, contentDescription = title, tint = LonleyPurpleLight, modifier = Modifier.size(28.dp))
            Column {
                Text(title, style = VerseType.header, color = LonleyTextPrimary)
                Text(subtitle, style = VerseType.caption, color = LonleyTextSecondary, modifier = Modifier.padding(top = 2.dp))
            }
        }
    }
}

@Composable
private fun StepHeading(step: PostStep) {
    Text(step.label, style = VerseType.title.copy(fontSize = 20.sp), color = LonleyTextPrimary)
    Text(step.subtitle, style = VerseType.bodyS, color = LonleyTextSecondary, modifier = Modifier.padding(top = Spacing.xs))
}
