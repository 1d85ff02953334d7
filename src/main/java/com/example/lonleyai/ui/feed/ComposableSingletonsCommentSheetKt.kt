/*
 * Holds fixed comment-sheet UI pieces as composable lambdas: a drag-handle bar, a close icon, a
 * smaller cancel-reply icon and the input hint text. None takes parameters; each reads only theme
 * colors and string resources, so it renders the same wherever a caller slots it in.
 */
package com.example.lonleyai.ui.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lonleyai.R
import com.example.lonleyai.ui.theme.LonleyDivider
import com.example.lonleyai.ui.theme.LonleyTextSecondary

/**
 * Each val is built once, when the object is first used, so callers always get the same lambda
 * instance. In the drag handle, the 2 dp corner radius is half the 4 dp height, which gives fully
 * rounded ends; clip comes before background so the fill follows that shape. The cancel-reply icon
 * is shrunk to 14 dp, while the close icon keeps the default Icon size.
 */
object ComposableSingletonsCommentSheetKt {
    // Drag handle pill
    internal val dragHandle: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .padding(vertical = 8.dp)
                .width(40.dp)
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(LonleyDivider)
        )
    }

    // Close icon
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.cd_close),
            tint = LonleyTextSecondary
        )
    }

    // Cancel-reply icon
    internal val cancelReplyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.cd_cancel_reply),
            modifier = Modifier.size(14.dp),
            tint = LonleyTextSecondary
        )
    }

    // Comment input hint text
    internal val commentHint: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.comment_add_hint),
            color = LonleyTextSecondary,
            fontSize = 13.sp
        )
    }
}
