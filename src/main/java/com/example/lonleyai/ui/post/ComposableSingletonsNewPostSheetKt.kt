/*
 * Holds the audience-card body for the new-post sheet as a stateless composable lambda with a
 * ColumnScope receiver. A Column-based container places its two texts one above the other.
 */
package com.example.lonleyai.ui.post

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.lonleyai.R
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary

internal object ComposableSingletonsNewPostSheetKt {
  /**
   * The heading comes from string resources, while the description is literal text. The 2dp top
   * padding spaces the description below the heading.
   */
  internal val audienceCardContent: @Composable ColumnScope.() -> Unit = {
    Text(text = stringResource(R.string.post_audience), color = lonleyTextPrimary,
        style = VerseType.body)
    Text(text = "Everyone on Loney AI can see this post and react to it.",
        color = lonleyTextSecondary, style = VerseType.caption,
        modifier = Modifier.padding(top = 2.dp))
  }
}
