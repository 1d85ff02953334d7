/*
 * Lets someone without an active profile either register a new profile or pick one already stored
 * on this device. OnboardingScreen only switches between the two forms. RegisterForm collects
 * every field and the optional images into RegisterFields and passes them to onCreateProfile,
 * which does the creating. SignInForm checks the chosen profile's password through
 * ProfileRepository, makes that profile active and then calls onSignInExisting.
 */
package com.example.lonleyai.ui.auth

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lonleyai.data.ProfileRepository
import com.example.lonleyai.data.model.UserProfile
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseFilterChip
import com.example.lonleyai.ui.components.VerseTextField
import com.example.lonleyai.ui.profile.DeviceProfileItem
import com.example.lonleyai.ui.profile.EditableAvatar
import com.example.lonleyai.ui.profile.EditableBanner
import com.example.lonleyai.ui.settings.LANGUAGES
import com.example.lonleyai.ui.theme.LonleyBackground
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyPurpleDim
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary
import com.example.lonleyai.util.ImageUtil

/**
 * First screen without an active profile: the register form, or the sign-in side for the
 * profiles already stored on this device. The two buttons in purple switch between them.
 */
@Composable
fun OnboardingScreen(
    repo: ProfileRepository,
    onCreateProfile: (RegisterFields) -> Unit,
    onSignInExisting: () -> Unit,
) {
    // Holds which side is shown. remember keeps it across recompositions, but it is back on the
    // register form each time the screen enters composition.
    var signIn by remember { mutableStateOf(false) }

    // imePadding comes before verticalScroll, so an open keyboard shrinks the scrolling area and
    // the lower fields can still be scrolled into view. The horizontal and navigation bar padding
    // come after verticalScroll, so they belong to the scrolled content and the bottom inset only
    // adds space after the last item.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LonleyBackground)
            .statusBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Spacing.xxl)
            .navigationBarsPadding(),
    ) {
        Spacer(Modifier.height(32.dp))
        Text("LonleyAi", color = LonleyTextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        // The profile that is already active can be entered directly; it was unlocked before.
        if (repo.getActiveProfile() != null) {
            // Shortcut back into the current profile: it calls onSignInExisting directly, with no
            // password step.
            OutlinedButton(
                onClick = onSignInExisting,
                modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
                shape = RoundedCornerShape(28.dp),
                content = ComposableSingletonsOnboardingScreenKt.existingAccountLabel,
            )
            Spacer(Modifier.height(16.dp))
        }
        // Each branch puts its form above the button that flips to the other side. Switching
        // discards whatever was typed in the hidden form, because that form's remembered values
        // leave the composition.
        if (signIn) {
            SignInForm(repo, onSignInExisting)
            TextButton(
                onClick = { signIn = false },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                content = ComposableSingletonsOnboardingScreenKt.newAccountLabel,
            )
        } else {
            RegisterForm(onCreateProfile)
            TextButton(
                onClick = { signIn = true },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                content = ComposableSingletonsOnboardingScreenKt.haveAccountLabel,
            )
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Register side. Its state lives only here until the create button bundles it into RegisterFields.
 * Each text field is cut to its length limit as it is typed, not when the values are sent.
 */
@Composable
private fun RegisterForm(onCreateProfile: (RegisterFields) -> Unit) {
    val context = LocalContext.current

    var username        by remember { mutableStateOf("") }
    var displayName     by remember { mutableStateOf("") }
    var bio             by remember { mutableStateOf("") }
    var pronouns        by remember { mutableStateOf("") }
    var password        by remember { mutableStateOf("") }
    var passwordConfirm by remember { mutableStateOf("") }
    var language        by remember { mutableStateOf("English") }
    var selectedGenres  by remember { mutableStateOf(setOf<String>()) }
    var avatarUri       by remember { mutableStateOf<Uri?>(null) }
    // Encoded bytes and MIME type of the picked avatar. They are kept next to the Uri because the
    // Uri only feeds the preview, while these values are what RegisterFields carries.
    var avatarEnc       by remember { mutableStateOf<ImageUtil.Encoded?>(null) }
    var bannerUri       by remember { mutableStateOf<Uri?>(null) }
    var bannerEnc       by remember { mutableStateOf<ImageUtil.Encoded?>(null) }

    // A cancelled picker returns null and leaves the earlier choice in place. A new pick replaces
    // both the preview Uri and the encoded image, which is loaded with 720 as the size passed to
    // ImageUtil.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) { avatarUri = uri; avatarEnc = ImageUtil.loadDownscaled(context, uri, 720) }
    }
    // Same as the avatar picker, with 1280 as the size for the wider banner.
    val pickBanner = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) { bannerUri = uri; bannerEnc = ImageUtil.loadDownscaled(context, uri, 1280) }
    }
    // ImageOnly keeps videos out of the system photo picker.
    val imageReq = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
    // The same checks as CreateProfileSheet: a username is required and the passwords match.
    val passwordsMismatch = password.isNotEmpty() && password != passwordConfirm
    // Example: username "ann", password "abc" and confirm "ab" count as a mismatch, so the button
    // is disabled. With password "" the confirm text is ignored, and the button depends on the
    // username alone.
    val canCreate = username.isNotBlank() && !passwordsMismatch

    // uploading stays false because nothing is sent from this form. onRemove clears both the
    // preview and the bytes, so a removed banner is never passed on.
    EditableBanner(
        model = bannerUri,
        uploading = false,
        onPick = { pickBanner.launch(imageReq) },
        onRemove = { bannerUri = null; bannerEnc = null },
    )
    Spacer(Modifier.height(12.dp))
    // The initial falls back from the display name to the username and then to "?", so it shows
    // "?" until anything is typed.
    EditableAvatar(
        model = avatarUri,
        initial = displayName.ifBlank { username.ifBlank { "?" } },
        size = 76.dp,
        uploading = false,
        onPick = { pickAvatar.launch(imageReq) },
    )
    Spacer(Modifier.height(16.dp))
    // Usernames are lowercased and spaces become underscores before the 30-character cap, so "Ann
    // Lee" becomes "ann_lee"; pasted text is converted the same way.
    VerseTextField(
        value = username,
        onValueChange = { username = it.lowercase().replace(" ", "_").take(30) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = "username",
    )
    Spacer(Modifier.height(10.dp))
    // The optional fields are capped at 50, 200 and 30 characters, and only the bio field allows
    // several lines.
    VerseTextField(displayName, { displayName = it.take(50) }, Modifier.fillMaxWidth(), placeholder = "name - optional")
    Spacer(Modifier.height(10.dp))
    VerseTextField(bio, { bio = it.take(200) }, Modifier.fillMaxWidth(), placeholder = "bio - optional", singleLine = false)
    Spacer(Modifier.height(10.dp))
    VerseTextField(pronouns, { pronouns = it.take(30) }, Modifier.fillMaxWidth(), placeholder = "pronouns - optional")
    Spacer(Modifier.height(10.dp))
    // The password is optional and capped at 32 characters; an empty one means no confirm field
    // and no match check.
    VerseTextField(
        value = password,
        onValueChange = { password = it.take(32) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = "password - optional",
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        visualTransformation = PasswordVisualTransformation(),
    )
    // Clearing the password hides the confirm field but keeps its text, which has no effect
    // because the mismatch check needs a non-empty password.
    if (password.isNotEmpty()) {
        Spacer(Modifier.height(10.dp))
        // The error only appears once something is typed into the confirm field, so it does not
        // show while the first password is still being entered.
        VerseTextField(
            value = passwordConfirm,
            onValueChange = { passwordConfirm = it.take(32) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = "confirm password",
            isError = passwordsMismatch && passwordConfirm.isNotEmpty(),
            supportingText = if (passwordsMismatch && passwordConfirm.isNotEmpty()) "Passwords don't match" else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = PasswordVisualTransformation(),
        )
    }
    Spacer(Modifier.height(16.dp))
    Text("Language", color = LonleyTextSecondary, fontSize = 12.sp, modifier = Modifier.padding(bottom = 8.dp))
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        // The chip whose text equals language is shown as selected; "English" starts selected only
        // if it is one of the LANGUAGES entries.
        LANGUAGES.forEach { lang ->
            VerseFilterChip(text = lang, selected = language == lang, onClick = { language = lang })
        }
    }
    Spacer(Modifier.height(16.dp))
    // Tapping a genre adds it when absent and removes it when present, so each tag appears at most
    // once.
    GenrePickerStep(
        selected = selectedGenres,
        onToggle = { tag ->
            selectedGenres = if (tag in selectedGenres) selectedGenres - tag else selectedGenres + tag
        },
    )
    Spacer(Modifier.height(8.dp))
    // Sends the raw values: blank optional fields stay as empty strings and the genres go out as a
    // list. The image bytes and MIME types are null when no image was picked or it was removed.
    Button(
        onClick = {
            onCreateProfile(
                RegisterFields(
                    username = username,
                    displayName = displayName,
                    bio = bio,
                    pronouns = pronouns,
                    password = password,
                    language = language,
                    genreTags = selectedGenres.toList(),
                    avatarBytes = avatarEnc?.bytes,
                    avatarMime = avatarEnc?.mimeType,
                    bannerBytes = bannerEnc?.bytes,
                    bannerMime = bannerEnc?.mimeType,
                )
            )
        },
        modifier = Modifier.fillMaxWidth().heightIn(min = 54.dp),
        enabled = canCreate,
        shape = RoundedCornerShape(28.dp),
        colors = ButtonDefaults.buttonColors(containerColor = LonleyPurple, disabledContainerColor = LonleyPurpleDim),
        content = ComposableSingletonsOnboardingScreenKt.createAccountLabel,
    )
}

/**
 * Sign-in side: pick one of the device's profiles and enter its password if it has one. The
 * profile becomes active only after ProfileRepository accepts the password.
 */
@Composable
private fun SignInForm(repo: ProfileRepository, onSignInExisting: () -> Unit) {
    // The profile list is read once, when the form enters composition; later changes to the stored
    // profiles are not seen until the form is shown again.
    val profiles = remember { repo.getAllProfiles() }
    var chosen by remember { mutableStateOf<UserProfile?>(null) }
    var password by remember { mutableStateOf("") }
    var wrongPassword by remember { mutableStateOf(false) }

    // On a device with no profiles this note shows, and the button stays disabled because no
    // profile can be chosen.
    if (profiles.isEmpty()) {
        Text("No profiles on this device yet.", color = LonleyTextSecondary, fontSize = 14.sp)
    }
    // Choosing a profile, even the same one again, clears the typed password and any error, so
    // text typed for one profile is never checked against another.
    profiles.forEach { p ->
        DeviceProfileItem(p, checked = chosen?.id == p.id, checkLabel = "Selected", onClick = { chosen = p; password = ""; wrongPassword = false })
        Spacer(Modifier.height(8.dp))
    }
    // Copying chosen into a local val lets the checks below, and the click lambda, treat it as
    // non-null once tested.
    val selected = chosen
    if (selected != null && selected.hasPassword) {
        // Typing clears the error flag, so the message disappears with the first new character.
        // Profiles without a password show no field at all.
        VerseTextField(
            value = password,
            onValueChange = { password = it.take(32); wrongPassword = false },
            modifier = Modifier.fillMaxWidth(),
            placeholder = "password",
            isError = wrongPassword,
            supportingText = if (wrongPassword) "Wrong password" else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = PasswordVisualTransformation(),
        )
    }
    Spacer(Modifier.height(8.dp))
    // The button is enabled once a profile is chosen and, if that profile has a password,
    // something non-blank has been typed. For a profile without a password it is enabled right
    // after the choice.
    Button(
        onClick = {
            if (selected != null) {
                // The password is checked with the repository; the profile becomes active only
                // when it matches.
                if (repo.verifyPassword(selected, password)) {
                    repo.setActiveProfile(selected.id)
                    onSignInExisting()
                } else {
                    // A rejected password is wiped and the error shown, while the profile stays
                    // chosen so the user can try again.
                    wrongPassword = true; password = ""
                }
            }
        },
        modifier = Modifier.fillMaxWidth().heightIn(min = 54.dp),
        enabled = selected != null && (!selected.hasPassword || password.isNotBlank()),
        shape = RoundedCornerShape(28.dp),
        colors = ButtonDefaults.buttonColors(containerColor = LonleyPurple, disabledContainerColor = LonleyPurpleDim),
        content = ComposableSingletonsOnboardingScreenKt.loginLabel,
    )
}
