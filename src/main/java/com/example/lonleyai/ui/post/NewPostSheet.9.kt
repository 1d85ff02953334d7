package com.example.lonleyai.ui.post

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.lonleyai.ui.components.ProfileAvatar
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseCard
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.theme.lonleyPurple
import com.example.lonleyai.ui.theme.lonleyTextPrimary

/**
 * Shows the step heading above a card built from the same values the post will use.
 */
@Composable
private fun StepPreview(
    username: String,
    avatarUrl: String,
    caption: String,
    imageUri: Uri?,
    spicy: Boolean
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = Spacing.xxl),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StepHeading(PostStep.Preview)
        Spacer(Modifier.height(Spacing.xxl))
        PostPreviewCard(username, avatarUrl, caption, imageUri, spicy)
    }
}

@Composable
private fun PostPreviewCard(
    username: String,
    avatarUrl: String,
    caption: String,
    imageUri: Uri?,
    spicy: Boolean
) {
    // Padding is zero so the image runs to the card's edges; the header row and caption add their
    // own Spacing.md padding instead.
    VerseCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(0.dp)) {
        Row(Modifier.padding(Spacing.md), verticalAlignment = Alignment.CenterVertically) {
            ProfileAvatar(
                avatarUrl = avatarUrl,
                name = username,
                size = 36.dp,
                ring = lonleyPurple.copy(alpha = 0.35f)
            )
            Spacer(Modifier.width(Spacing.sm))
            Text(
                username,
                style = VerseType.bodyS.copy(fontWeight = FontWeight.SemiBold),
                color = lonleyTextPrimary,
                modifier = Modifier.weight(1f)
            )
            if (spicy) {
                Icon(Icons.Default.Whatshot, "spicy", tint = Color(0xFFFF6B35), modifier = Modifier.size(18.dp))
            }
        }
        // With no image, the card holds only the header row and any caption.
        if (imageUri != null) {
            AsyncImage(
                model = imageUri,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 320.dp)
            )
        }
        // A blank or whitespace-only caption adds no padded text block, so the card ends at the
        // image or header.
        if (caption.isNotBlank()) {
            Text(
                caption,
                style = VerseType.bodyS,
                color = lonleyTextPrimary,
                modifier = Modifier.padding(Spacing.md)
            )
        }
    }
}
