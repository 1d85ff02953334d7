/*
 * Holds four fixed composable lambdas that the DM chat screen can pass into its slots: a typing
 * indicator, the input placeholder, and the back and send icons. Each lambda resolves its text
 * through stringResource, so it must run inside composition and shows the strings of the current
 * configuration. The typing indicator is declared as a LazyItemScope extension, so it can only be
 * invoked as content of a lazy list item. The lambdas hold no state.
 */
package com.example.lonleyai.ui.dm

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lonleyai.R
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary

// Shared composable lambdas used by the DM chat screen.
internal object ComposableSingletonsDmChatScreenKt {
  // Typing indicator: three dots followed by the "typing" label.
  val typingIndicator: @Composable LazyItemScope.() -> Unit = {
    Row(
      modifier = Modifier.padding(start = 8.dp),
      horizontalArrangement = Arrangement.spacedBy(4.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // Draws three static 6dp circles in the secondary text color, spaced 4dp apart by the Row;
      // nothing here animates them.
      repeat(3) {
        Box(
          Modifier
            .size(6.dp)
            .background(LonleyTextSecondary, CircleShape)
        )
      }
      // The label follows the dots in the same row at 12sp and is vertically centered with them.
      Text(
        stringResource(R.string.dm_typing),
        color = LonleyTextSecondary,
        fontSize = 12.sp
      )
    }
  }

  // Placeholder text of the message input field.
  val messageHint: @Composable () -> Unit = {
    Text(
      stringResource(R.string.dm_message_hint),
      color = LonleyTextSecondary
    )
  }

  // Back navigation icon of the top bar.
  val backIcon: @Composable () -> Unit = {
    Icon(
      Icons.AutoMirrored.Filled.ArrowBack,
      stringResource(R.string.cd_back),
      tint = LonleyTextPrimary
    )
  }

  // Icon of the send button.
  val sendIcon: @Composable () -> Unit = {
    Icon(
      Icons.AutoMirrored.Filled.Send,
      stringResource(R.string.cd_send),
      Modifier.size(20.dp),
      LonleyTextPrimary
    )
  }
}
