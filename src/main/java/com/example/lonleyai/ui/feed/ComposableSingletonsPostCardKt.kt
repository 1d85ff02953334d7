/*
 * Supplies fixed post-card UI pieces as composable lambdas: the overflow menu icon with its Send
 * DM and Report labels, the action-row icons for like, comment, DM and save, and the texts of a
 * report confirmation dialog. Report text is always tinted LonleyRed, while cancel and secondary
 * items use the secondary text color. Sizes follow a fixed scale: the like icon is 24 dp, the
 * comment, DM and save icons are 22 dp, and the menu icon is 18 dp.
 */
package com.example.lonleyai.ui.feed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lonleyai.R
import com.example.lonleyai.ui.theme.LonleyRed
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary

/**
 * likeIcon and saveIcon are AnimatedContentScope extensions taking a Boolean, so a caller can pass
 * them to AnimatedContent as its content, and each one picks a filled or outline glyph from that
 * flag. For example, liked = true gives the filled Favorite in Color.Red, while false gives
 * FavoriteBorder in LonleyTextPrimary; saveIcon switches only the glyph and keeps the same tint in
 * both states. reportConfirmLabel and reportCancelLabel are RowScope extensions, which matches the
 * content slot of Material3 buttons.
 */
object ComposableSingletonsPostCardKt {
    // "More options" icon
    internal val moreOptionsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = stringResource(R.string.cd_menu),
            modifier = Modifier.size(18.dp),
            tint = LonleyTextSecondary,
        )
    }

    // "Send DM" menu label
    internal val sendDmMenuLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.post_menu_send_dm),
            color = LonleyTextPrimary,
            fontSize = 14.sp,
        )
    }

    // "Report" menu label
    internal val reportMenuLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.action_report),
            color = LonleyRed,
            fontSize = 14.sp,
        )
    }

    // Like icon, animated between liked and not liked
    internal val likeIcon: @Composable AnimatedContentScope.(Boolean) -> Unit = { liked ->
        val tint = if (liked) Color.Red else LonleyTextPrimary
        Icon(
            imageVector = if (liked) Icons.Default.Favorite
            else Icons.Default.FavoriteBorder,
            contentDescription = stringResource(R.string.cd_like),
            modifier = Modifier.size(24.dp),
            tint = tint,
        )
    }

    // Comment outline icon
    internal val commentIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.ChatBubbleOutline,
            contentDescription = stringResource(R.string.cd_comments),
            modifier = Modifier.size(22.dp),
            tint = LonleyTextPrimary,
        )
    }

    // DM send icon
    internal val sendDmIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Send,
            contentDescription = stringResource(R.string.cd_dm),
            modifier = Modifier.size(22.dp),
            tint = LonleyTextPrimary,
        )
    }

    // Save icon, animated between saved and not saved
    internal val saveIcon: @Composable AnimatedContentScope.(Boolean) -> Unit = { isSaved ->
        Icon(
            imageVector = if (isSaved) Icons.Default.Bookmark
            else Icons.Outlined.BookmarkBorder,
            contentDescription = stringResource(R.string.cd_save),
            modifier = Modifier.size(22.dp),
            tint = LonleyTextPrimary,
        )
    }

    // Report confirm button label
    internal val reportConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_report),
            color = LonleyRed,
        )
    }

    // Report cancel button label
    internal val reportCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_cancel),
            color = LonleyTextSecondary,
        )
    }

    // Report title text
    internal val reportTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.report_post_title),
            color = LonleyTextPrimary,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
