package com.example.lonleyai.ui.post

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import com.example.lonleyai.R
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseTextField
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.components.textMuted
import com.example.lonleyai.ui.theme.lonleyTextSecondary

// Caption step: the caption field, its character counter and a live preview
// card of the post.
@Composable
private fun StepCaption(
    caption: String,
    error: Boolean,
    onChange: (String) -> Unit,
    username: String,
    avatarUrl: String,
    imageUri: Uri?,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = Spacing.xxl),
        horizontalAlignment = Alignment.Start,
    ) {
        StepHeading(PostStep.Caption)
        Spacer(Modifier.height(Spacing.xxl))

        // onChange receives every edit unchanged. The error text appears only while error is true
        // and clears once it turns false.
        VerseTextField(
            value = caption,
            onValueChange = onChange,
            placeholder = stringResource(id = R.string.post_caption_hint),
            modifier = Modifier.fillMaxWidth(),
            singleLine = false,
            minLines = 4,
            maxLines = 8,
            isError = error,
            errorMessage = if (error) "Write something first" else null,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        )
        Spacer(Modifier.height(Spacing.sm))
        // The counter reads caption.length, which counts UTF-16 units, so a 12-character caption
        // shows "12/300". It only displays the count and does not cut the text.
        Text(
            text = "${caption.length}/300",
            style = VerseType.caption,
            color = textMuted,
            textAlign = TextAlign.End,
            modifier = Modifier.fillMaxWidth(),
        )

        // Live preview — a read-through of what this will look like in the feed.
        Spacer(Modifier.height(Spacing.lg))
        Text(
            text = stringResource(id = R.string.post_live_preview),
            style = VerseType.bodyS.copy(fontWeight = FontWeight.SemiBold),
            color = lonleyTextSecondary,
        )
        Spacer(Modifier.height(Spacing.sm))
        // A blank or whitespace-only caption is replaced by the placeholder sentence, so the
        // preview card never shows empty text; imageUri passes through as-is and may be null.
        PostPreviewCard(username, avatarUrl, caption.ifBlank { "Your caption shows up here…" }, imageUri, false)
    }
}
