/*
 * Holds three fixed pieces of dialog UI as composable lambda values inside one object, so callers
 * can pass them into slots instead of building them inline. Each lambda captures nothing and reads
 * only theme colors, so the same instance can be reused on every composition. The placeholder has
 * a LazyGridItemScope receiver, so it can only run as a grid item's content. The send-message
 * content has a RowScope receiver, so it must be placed in a Row-based slot.
 */
package com.example.lonleyai.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lonleyai.ui.theme.lonleyPurpleLight
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary

/**
 * Shared composable slot contents used by the bot profile dialog.
 */
internal object ComposableSingletonsBotProfileDialog {

    // Shown in the posts grid when the bot has no posts yet.
    internal val noPostsPlaceholder: @Composable LazyGridItemScope.() -> Unit = @Composable {
        // fillMaxWidth makes the box span the grid cell, so Alignment.Center centers the text
        // horizontally, and the 40.dp vertical padding gives the empty state its height.
        Box(
            Modifier.fillMaxWidth().padding(vertical = 40.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                "Henüz bu bot bir gönderi paylaşmadı.",
                color = lonleyTextSecondary,
                fontSize = 13.sp
            )
        }
    }

    internal val closeIcon: @Composable () -> Unit = @Composable {
        // "Kapat" is the content description read by accessibility services, because the icon has
        // no visible label.
        Icon(Icons.Default.Close, "Kapat", tint = lonleyTextPrimary)
    }

    internal val sendMessageButtonContent: @Composable RowScope.() -> Unit = @Composable {
        // The null content description marks the icon as decorative, since the text beside it
        // already labels the action.
        Icon(
            Icons.Default.Chat,
            null,
            Modifier.size(16.dp),
            tint = lonleyPurpleLight
        )
        // Keeps 6.dp between the 16.dp icon and the label.
        Spacer(Modifier.width(6.dp))
        Text("Mesaj Gönder", color = lonleyTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
