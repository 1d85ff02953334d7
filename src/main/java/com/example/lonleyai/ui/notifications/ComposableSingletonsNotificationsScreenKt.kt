/*
 * Holds fixed pieces of notification-screen UI as composable lambda values. None of them capture
 * any state, so one instance of each can be passed wherever a slot of the matching receiver scope
 * is expected. The two labels take a RowScope receiver and the header takes a LazyItemScope
 * receiver. Each reads its text from string resources when it is composed, so the text follows the
 * current locale.
 */
package com.example.lonleyai.ui.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lonleyai.R
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary

internal object ComposableSingletonsNotificationsScreenKt {
  /**
   * Sets no color, so the text takes the content color of the surrounding container. This lets it
   * differ from followingLabel, which sets the secondary text color.
   */
  internal val followBackLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.notif_follow_back),
        fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
  }

  internal val followingLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.notif_following), color = lonleyTextSecondary,
        fontSize = 12.sp)
  }

  /**
   * Intended as a lazy-list item. The 16dp horizontal and 8dp vertical padding set it apart from
   * the rows below.
   */
  internal val newHeader: @Composable LazyItemScope.() -> Unit = {
    Text(text = stringResource(R.string.notif_new),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = lonleyTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
  }
}
