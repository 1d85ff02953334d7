/*
 * Supplies fixed feed-screen UI pieces as composable lambdas: a list item holding the
 * DiscordButton and two header icons, for activity and for messages, both tinted with the primary
 * text color.
 */
package com.example.lonleyai.ui.feed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.lonleyai.R
import com.example.lonleyai.ui.components.DiscordButton
import com.example.lonleyai.ui.theme.LonleyTextPrimary

/**
 * discordItem is a LazyItemScope extension, so it can be passed straight in as the content of a
 * lazy list item; the icons take no receiver. The messages icon is 22 dp against 24 dp for
 * activity, and it uses the auto-mirrored Send glyph, which flips in right-to-left layouts.
 */
object ComposableSingletonsFeedScreenKt {
    // List item content showing the Discord button
    internal val discordItem: @Composable LazyItemScope.() -> Unit = {
        DiscordButton(modifier = Modifier.padding(start = 14.dp, top = 8.dp))
    }

    // Activity icon
    internal val activityIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.FavoriteBorder,
            contentDescription = stringResource(R.string.cd_activity),
            modifier = Modifier.size(24.dp),
            tint = LonleyTextPrimary
        )
    }

    // Messages icon
    internal val messagesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Send,
            contentDescription = stringResource(R.string.cd_messages),
            modifier = Modifier.size(22.dp),
            tint = LonleyTextPrimary
        )
    }
}
