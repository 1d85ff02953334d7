/*
 * Shows a full-width dialog for creating a new profile and hands the collected values to the
 * caller in one callback. All form state is held in local remembered variables inside
 * CreateProfileSheet, so it is kept across recompositions but not when the dialog leaves
 * composition. Picked images are encoded as soon as they are chosen, so the create button only
 * reads the stored encodings. ProfileTextField and lonleyTextFieldColors give the text inputs a
 * shared label layout and colour scheme.
 */
package com.example.lonleyai.ui.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.lonleyai.ui.auth.GenrePickerStep
import com.example.lonleyai.ui.theme.LonleyBackground
import com.example.lonleyai.ui.theme.LonleyDivider
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyPurpleDim
import com.example.lonleyai.ui.theme.LonleyRed
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary
import com.example.lonleyai.util.ImageUtil

/**
 * Takes onCreateProfile with ten positional values, so callers must keep this order. Null avatar
 * or banner bytes and MIME mean no image was picked or it was removed. The dialog only calls
 * onCreateProfile when the username is not blank and the two passwords agree, and it then calls
 * onDismiss itself.
 */
@Composable
fun CreateProfileSheet(
    onDismiss: () -> Unit,
    onCreateProfile: (
        username: String, displayName: String, bio: String,
        pronouns: String, password: String,
        interestTags: List<String>,
        avatarBytes: ByteArray?,
        avatarMime: String?,
        bannerBytes: ByteArray?,
        bannerMime: String?
    ) -> Unit
) {
    val context = LocalContext.current

    var username             by remember { mutableStateOf("") }
    var displayName          by remember { mutableStateOf("") }
    var bio                  by remember { mutableStateOf("") }
    var pronouns             by remember { mutableStateOf("") }
    // Each image keeps both the picked Uri, which drives the preview, and its ImageUtil encoding,
    // which is what gets submitted. They are always set together and cleared together.
    var avatarUri            by remember { mutableStateOf<Uri?>(null) }
    var avatarEnc            by remember { mutableStateOf<ImageUtil.Encoded?>(null) }
    var bannerUri            by remember { mutableStateOf<Uri?>(null) }
    var bannerEnc            by remember { mutableStateOf<ImageUtil.Encoded?>(null) }
    var password             by remember { mutableStateOf("") }
    var passwordConfirm      by remember { mutableStateOf("") }
    var showPassword         by remember { mutableStateOf(false) }
    // Held as an immutable set that is replaced on every toggle, so Compose sees a new value and
    // recomposes. The set returned by plus keeps insertion order, so the submitted tag list
    // follows the order in which tags were picked.
    var selectedGenres       by remember { mutableStateOf(setOf<String>()) }

    // A cancelled picker returns a null uri. That result is ignored, so any image already chosen
    // is kept.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) { avatarUri = uri; avatarEnc = ImageUtil.loadDownscaled(context, uri, 720) }
    }
    // The banner is loaded with 1280 and the avatar with 720. Both encodings are made here, when
    // the image is picked, not when the profile is created.
    val pickBanner = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) { bannerUri = uri; bannerEnc = ImageUtil.loadDownscaled(context, uri, 1280) }
    }
    val imageReq  = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
    // True only when a password has been typed and the confirmation differs. For example, password
    // "abc" with an empty confirmation counts as a mismatch and disables the button. An empty
    // password never counts as a mismatch, even if stale text remains in the hidden confirm field.
    val passwordsMismatch = password.isNotEmpty() && password != passwordConfirm
    val usernameErr = username.isBlank()

    // Turning off the platform default width lets the column fill the screen width. Together with
    // the 0.96 height fraction and the rounded top corners, this gives a sheet-like shape.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxWidth().fillMaxHeight(0.96f)
                .background(LonleyBackground, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .imePadding()
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(Modifier.height(20.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Create New Profile", color = LonleyTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = "Close", tint = LonleyTextSecondary)
                }
            }
            Spacer(Modifier.height(24.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The placeholder initial uses the display name, falls back to the username, and
                // then to "?". For example, an empty name with username "sam" passes "sam".
                EditableAvatar(
                    model = avatarUri,
                    initial = displayName.ifBlank { username.ifBlank { "?" } },
                    size = 76.dp,
                    false,
                    onPick = { pickAvatar.launch(imageReq) },
                )
                Column {
                    Text("Profile photo", color = LonleyTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text("Optional, add one later too.", color = LonleyTextSecondary, fontSize = 12.sp)
                    if (avatarUri != null) {
                        Spacer(Modifier.height(4.dp))
                        // The minimum height of 48 dp enlarges the tap area of this small text.
                        // wrapContentHeight then centres the text vertically inside that area.
                        Text(
                            "Remove", color = LonleyRed, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier
                                .heightIn(min = 48.dp)
                                .clickable { avatarUri = null; avatarEnc = null }
                                .wrapContentHeight(Alignment.CenterVertically),
                        )
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
            // Input is normalised as it is typed: lowercased, spaces replaced with underscores,
            // and cut to 30 characters. For example, "Jane Doe" becomes "jane_doe". The field
            // shows an error only when it holds text that is still blank, so an untouched empty
            // field is not marked red.
            ProfileTextField("USERNAME", username, { username = it.lowercase().replace(" ", "_").take(30) }, "username", isError = usernameErr && username.isNotEmpty())
            Spacer(Modifier.height(16.dp))
            ProfileTextField("NAME", displayName, { displayName = it.take(50) }, "name - optional")
            Spacer(Modifier.height(16.dp))
            ProfileTextField("BIO", bio, { bio = it.take(200) }, "bio - optional")
            Spacer(Modifier.height(16.dp))
            ProfileTextField("PRONOUNS", pronouns, { pronouns = it.take(30) }, "she/her, he/him, they/them - optional")
            Spacer(Modifier.height(20.dp))
            Text("BANNER", color = LonleyTextSecondary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp)
            Spacer(Modifier.height(6.dp))
            EditableBanner(
                model = bannerUri,
                false,
                onPick = { pickBanner.launch(imageReq) },
                onRemove = { bannerUri = null; bannerEnc = null },
            )
            Spacer(Modifier.height(24.dp))
            // ── Password lock ──────────────────────────────────────────────────
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Icon(Icons.Default.Lock, null, tint = LonleyPurple, modifier = Modifier.size(18.dp))
                Text("Password Lock", color = LonleyTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                Text("Optional", color = LonleyTextSecondary, fontSize = 12.sp)
            }
            Spacer(Modifier.height(4.dp))
            Text("Lock this profile so others need a password to switch into it.", color = LonleyTextSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(12.dp))
            // The entry is capped at 32 characters. The trailing icon flips showPassword, which
            // also controls masking in the confirm field below.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it.take(32) },
                modifier = Modifier.fillMaxWidth(),
                label = ComposableSingletonsCreateProfileSheet.passwordLabel,
                placeholder = { Text("Password", color = LonleyTextSecondary) },
                trailingIcon = {
                    IconButton(onClick = { showPassword = !showPassword }) {
                        Icon(
                            if (showPassword) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                            if (showPassword) "Hide password" else "Show password",
                            tint = LonleyTextSecondary
                        )
                    }
                },
                visualTransformation = if (showPassword) VisualTransformation.None
                else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = lonleyTextFieldColors()
            )
            // The confirm field appears only once a password has been typed. Its text stays in
            // state when hidden, but passwordsMismatch ignores it while the password is empty.
            AnimatedVisibility(visible = password.isNotEmpty()) {
                Column {
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(
                        value = passwordConfirm,
                        onValueChange = { passwordConfirm = it.take(32) },
                        modifier = Modifier.fillMaxWidth(),
                        label = ComposableSingletonsCreateProfileSheet.confirmPasswordLabel,
                        placeholder = { Text("Confirm password", color = LonleyTextSecondary) },
                        isError = passwordsMismatch && passwordConfirm.isNotEmpty(),
                        supportingText = {
                            if (passwordsMismatch && passwordConfirm.isNotEmpty()) {
                                Text("Passwords don't match", color = LonleyRed, fontSize = 11.sp)
                            }
                        },
                        visualTransformation = if (showPassword) VisualTransformation.None
                        else PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = lonleyTextFieldColors()
                    )
                }
            }
            Spacer(Modifier.height(24.dp))
            GenrePickerStep(
                selected        = selectedGenres,
                onToggle        = { tag ->
                    selectedGenres = if (tag in selectedGenres) selectedGenres - tag else selectedGenres + tag
                },
            )
            Spacer(Modifier.height(8.dp))
            Button(
                onClick = {
                    if (username.isNotBlank() && !passwordsMismatch) {
                        onCreateProfile(
                            username,
                            displayName.ifBlank { username },
                            bio, pronouns, password,
                            selectedGenres.toList(),
                            avatarEnc?.bytes, avatarEnc?.mimeType,
                            bannerEnc?.bytes, bannerEnc?.mimeType,
                        )
                        // Called right after onCreateProfile, so the sheet closes once the values
                        // have been handed off.
                        onDismiss()
                    }
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = 54.dp),
                enabled = username.isNotBlank() && !passwordsMismatch,
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(containerColor = LonleyPurple, disabledContainerColor = LonleyPurpleDim)
            ) { Text("Create Profile", fontWeight = FontWeight.SemiBold) }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Puts a small uppercase-styled caption above a single-line outlined field with square corners.
 * The caller owns the value and any filtering in onValueChange, and isError defaults to false.
 */
@Composable
private fun ProfileTextField(
    label: String, value: String,
    onValueChange: (String) -> Unit, placeholder: String,
     isError: Boolean = false
) {
    Column {
        Text(label, color = LonleyTextSecondary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp)
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(placeholder, color = LonleyTextSecondary) },
            isError = isError,
            singleLine = true,
            shape = RoundedCornerShape(0.dp),
            colors = lonleyTextFieldColors()
        )
    }
}

/**
 * Shared by every input in the sheet. The container matches the dialog background, a purple border
 * and cursor mark focus, and a red border marks errors.
 */
@Composable
private fun lonleyTextFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor     = LonleyTextPrimary,   unfocusedTextColor   = LonleyTextPrimary,
    focusedContainerColor = LonleyBackground,    unfocusedContainerColor = LonleyBackground,
    cursorColor          = LonleyPurple,
    focusedBorderColor   = LonleyPurple,         unfocusedBorderColor = LonleyDivider,
    errorBorderColor     = LonleyRed
)
