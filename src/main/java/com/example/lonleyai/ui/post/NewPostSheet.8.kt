package com.example.lonleyai.ui.post

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.lonleyai.R
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseCard
import com.example.lonleyai.ui.components.VerseSwitch
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary

/**
 * Stateless: the caller owns the spicy flag and flips it through onToggleSpicy, so the icon,
 * caption and switch all redraw from that one value.
 */
@Composable
private fun StepOptions(spicy: Boolean, onToggleSpicy: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = Spacing.xxl)) {
        StepHeading(PostStep.Options)
        Spacer(Modifier.height(Spacing.xxl))
        VerseCard(Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // No content description: the label text beside the icon already says what this
                // row is.
                Icon(
                    imageVector = if (spicy) Icons.Filled.Whatshot else Icons.Filled.LocalFireDepartment,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = if (spicy) Color(0xFFFF6B35) else LonleyTextSecondary,
                )
                Spacer(Modifier.width(Spacing.md))
                // weight(1f) gives the text column the width left over after the icon and switch,
                // which keeps the switch pinned to the end edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.post_spicy_mode), color = LonleyTextPrimary, style = VerseType.body)
                    Text(
                        text = if (spicy) "On: bots go harder" else "Off: normal roast intensity",
                        modifier = Modifier.padding(top = 2.dp),
                        color = LonleyTextSecondary,
                        style = VerseType.caption,
                    )
                }
                // The switch's new value is discarded and the caller just inverts its own flag, so
                // checked must always be bound to spicy or the two drift apart.
                VerseSwitch(checked = spicy, onCheckedChange = { onToggleSpicy() })
            }
        }
        Spacer(Modifier.height(Spacing.md))
        VerseCard(Modifier.fillMaxWidth()) {
        }
    }
}
