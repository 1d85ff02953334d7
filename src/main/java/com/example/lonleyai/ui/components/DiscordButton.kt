/*
 * Shows a small pill-shaped button that opens the community Discord in the browser through the
 * platform's URI handler.
 */
package com.example.lonleyai.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.lonleyai.ui.theme.LonleyCard
import com.example.lonleyai.ui.theme.LonleyDivider
import com.example.lonleyai.ui.theme.LonleyPurpleLight
import com.example.lonleyai.ui.theme.LonleyTextPrimary

/** The community's Discord, opened in the browser. */
private const val DISCORD_URL = "https://discord.com/"

/** Pill that opens the community Discord in the browser. */
@Composable
fun DiscordButton(modifier: Modifier = Modifier) {
    // LocalUriHandler passes the link to the system, which opens it in the browser or app
    // registered for it.
    val uriHandler = LocalUriHandler.current
    // Modifier order matters here. clip comes first so everything drawn after it stays inside the
    // pill, and background and border share ShapePill. pressScale sits before padding, so the
    // padded area counts as part of the tap target.
    Row(
        modifier = modifier
            .clip(ShapePill)
            .background(LonleyCard, ShapePill)
            .border(1.dp, LonleyDivider, ShapePill)
            .pressScale(onClick = { uriHandler.openUri(DISCORD_URL) })
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        // There is no content description because the text next to the icon already names the
        // action.
        Icon(Icons.Outlined.Forum, null, tint = LonleyPurpleLight, modifier = Modifier.size(16.dp))
        Text("Join our Discord", color = LonleyTextPrimary, style = VerseType.bodyS.copy(fontWeight = FontWeight.SemiBold))
    }
}
