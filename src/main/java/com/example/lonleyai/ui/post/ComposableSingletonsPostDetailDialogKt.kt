/*
 * Holds the icons and a label for the post detail dialog as stateless composable lambdas. The
 * three icons use no receiver, so they fit plain slots such as an icon button's content. The label
 * uses a RowScope receiver. Every icon is tinted with the primary text color and reads its content
 * description from string resources for accessibility. Explicit sizes differ: the comments icon is
 * 24dp and the send icon is 22dp.
 */
package com.example.lonleyai.ui.post

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lonleyai.R
import com.example.lonleyai.ui.theme.lonleyPurpleLight
import com.example.lonleyai.ui.theme.lonleyTextPrimary

internal object ComposableSingletonsPostDetailDialogKt {
  /**
   * Has no size modifier, so it is drawn at the Icon's default size.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription =
        stringResource(R.string.cd_close), tint = lonleyTextPrimary)
  }

  internal val commentsIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.ChatBubbleOutline, contentDescription =
        stringResource(R.string.cd_comments), modifier = Modifier.size(24.dp), tint =
        lonleyTextPrimary)
  }

  /**
   * At 22dp it is drawn slightly smaller than the 24dp comments icon.
   */
  internal val sendDmIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Send, contentDescription =
        stringResource(R.string.cd_dm), modifier = Modifier.size(22.dp), tint =
        lonleyTextPrimary)
  }

  /**
   * Styled as a light-purple 12sp link-like label for a Row-based slot such as a text button's
   * content.
   */
  internal val viewProfileLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.post_view_profile), color = lonleyPurpleLight,
        fontSize = 12.sp)
  }
}
