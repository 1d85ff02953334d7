/*
 * Edits a profile through local state seeded from the parameters. Each text value and picture URL
 * is copied into remembered state on first composition, and every later change is written there
 * and passed to onAutoSave right away. A photo goes through the photo picker, then
 * ImageUtil.loadDownscaled, then onUploadImage in a coroutine, and only the returned URL reaches
 * the state and onAutoSave. Upload flags disable the Save button, which hands all five current
 * values to onSave.
 */
package com.example.lonleyai.ui.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseButton
import com.example.lonleyai.ui.components.VerseScreenHeader
import com.example.lonleyai.ui.components.VerseTextField
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.components.verseScreenBg
import com.example.lonleyai.ui.theme.LonleyTextSecondary
import com.example.lonleyai.util.ImageUtil
import kotlinx.coroutines.launch

/**
 * Edits the active profile. Every change is handed to [onAutoSave] as (field, value) with the
 * UserProfile field name; a picked photo is downscaled, uploaded through [onUploadImage], and its
 * URL saved the same way. Save hands over all five values at once.
 */
@Composable
fun EditProfileScreen(
    displayName: String,
    bio: String,
    pronouns: String,
    avatarUrl: String,
    bannerUrl: String,
    username: String,
    onAutoSave: (field: String, value: String) -> Unit,
    onSave: (displayName: String, bio: String, pronouns: String, avatarUrl: String, bannerUrl: String) -> Unit,
    onBack: () -> Unit,
    onUploadImage: suspend (bytes: ByteArray, mimeType: String) -> String?,
) {
    val context = LocalContext.current
    // Uploads run in this scope, so they are cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()

    // remember has no keys, so these copies take the parameters only on first composition. Later
    // changes to displayName or the others from the caller do not replace what the user is
    // editing.
    var name by remember { mutableStateOf(displayName) }
    var about by remember { mutableStateOf(bio) }
    var pron by remember { mutableStateOf(pronouns) }
    var avatar by remember { mutableStateOf(avatarUrl) }
    var banner by remember { mutableStateOf(bannerUrl) }
    // True while an upload for that picture is running. The flag is passed to the editable picture
    // and used to disable Save.
    var avatarUploading by remember { mutableStateOf(false) }
    var bannerUploading by remember { mutableStateOf(false) }

    // A failed read or upload leaves the current picture in place.
    fun upload(enc: ImageUtil.Encoded?, setUploading: (Boolean) -> Unit, onUrl: (String) -> Unit) {
        // A null result from loadDownscaled launches nothing, so the uploading flag never turns
        // on.
        if (enc == null) return
        // The flag is set before the suspending upload and cleared after it returns. A null URL
        // clears the flag without touching the picture or calling onAutoSave.
        scope.launch {
            setUploading(true)
            val url = onUploadImage(enc.bytes, enc.mimeType)
            setUploading(false)
            if (url != null) onUrl(url)
        }
    }

    // The picker returns null when the user backs out, and then nothing happens. The avatar passes
    // 720 to loadDownscaled, and the uploaded URL is both stored and auto-saved as avatarUrl.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) upload(ImageUtil.loadDownscaled(context, uri, 720), { avatarUploading = it }) {
            avatar = it; onAutoSave("avatarUrl", it)
        }
    }
    // Same path as the avatar, but it passes 1280 and saves to bannerUrl.
    val pickBanner = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) upload(ImageUtil.loadDownscaled(context, uri, 1280), { bannerUploading = it }) {
            banner = it; onAutoSave("bannerUrl", it)
        }
    }
    // One request limits both pickers to images, leaving out videos.
    val imageReq = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)

    Column(Modifier.fillMaxSize().background(verseScreenBg)) {
        VerseScreenHeader(title = "Edit Profile", onBack = onBack, subtitle = "@$username")
        Column(
            modifier = Modifier
                .weight(1f)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Spacing.screenH)
                .navigationBarsPadding(),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a blank name, the username is passed as the initial instead. A null from
                // onModelChange becomes an empty string and is saved the same way as removing the
                // photo.
                EditableAvatar(
                    model = avatar,
                    initial = name.ifBlank { username },
                    size = 88.dp,
                    uploading = avatarUploading,
                    onPick = { pickAvatar.launch(imageReq) },
                    onModelChange = { avatar = it.orEmpty(); onAutoSave("avatarUrl", avatar) },
                )
                // hasPhoto is false for a blank URL, which is the state Remove leaves behind.
                ChangeRemoveRow(
                    hasPhoto = avatar.isNotBlank(),
                    onPick = { pickAvatar.launch(imageReq) },
                    onRemove = { avatar = ""; onAutoSave("avatarUrl", "") },
                )
            }
            Spacer(Modifier.height(Spacing.lg))
            FieldLabel("Banner")
            // Remove and a null model both store an empty bannerUrl, so both end in the same saved
            // value.
            EditableBanner(
                model = banner,
                uploading = bannerUploading,
                onPick = { pickBanner.launch(imageReq) },
                onRemove = { banner = ""; onAutoSave("bannerUrl", "") },
                onModelChange = { banner = it.orEmpty(); onAutoSave("bannerUrl", banner) },
            )
            Spacer(Modifier.height(Spacing.lg))
            FieldLabel("Name")
            // Input is cut to 50 characters before it is stored, so pasting 60 keeps the first 50
            // and auto-saves that. Every keystroke triggers a save.
            VerseTextField(
                value = name,
                onValueChange = { name = it.take(50); onAutoSave("displayName", name) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = username,
            )
            Spacer(Modifier.height(Spacing.md))
            FieldLabel("Bio")
            // Bio is capped at 200 characters, and pronouns below at 30, with the same save on
            // each change.
            VerseTextField(
                value = about,
                onValueChange = { about = it.take(200); onAutoSave("bio", about) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "bio",
                singleLine = false,
                minLines = 3,
            )
            Spacer(Modifier.height(Spacing.md))
            FieldLabel("Pronouns")
            VerseTextField(
                value = pron,
                onValueChange = { pron = it.take(30); onAutoSave("pronouns", pron) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "she/her, he/him, they/them",
            )
            Spacer(Modifier.height(Spacing.xl))
            // Disabled while either upload runs, so Save cannot hand over a picture URL that is
            // about to be replaced.
            VerseButton(
                text = "Save",
                onClick = { onSave(name, about, pron, avatar, banner) },
                enabled = !avatarUploading && !bannerUploading,
            )
            Spacer(Modifier.height(Spacing.xxl))
        }
    }
}

/**
 * Secondary-colored label placed above each field, with a small gap below it.
 */
@Composable
private fun FieldLabel(text: String) {
    Text(text, color = LonleyTextSecondary, style = VerseType.bodyS, modifier = Modifier.padding(bottom = Spacing.xs))
}
