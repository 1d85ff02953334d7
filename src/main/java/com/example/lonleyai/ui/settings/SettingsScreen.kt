/*
 * Renders the settings screen from the ViewModel's state plus local UI state seeded from
 * AppSettings. Preference switches keep a local copy for redraws and write each change straight
 * through to AppSettings. The server field is edited locally: Test probes the derived address in a
 * coroutine, and Save & Restart stores the text and relaunches the process. Profile deletion runs
 * through two dialogs gated by two flags, and only the second one calls vm.deleteProfile. Section,
 * Toggle and RowDivider are private layout helpers, and LANGUAGES supplies the language chips.
 */
package com.example.lonleyai.ui.settings

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.lonleyai.BuildConfig
import com.example.lonleyai.data.AppSettings
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseButton
import com.example.lonleyai.ui.components.VerseButtonSize
import com.example.lonleyai.ui.components.VerseButtonVariant
import com.example.lonleyai.ui.components.VerseCard
import com.example.lonleyai.ui.components.VerseConfirmDialog
import com.example.lonleyai.ui.components.VerseFilterChip
import com.example.lonleyai.ui.components.VerseListItem
import com.example.lonleyai.ui.components.VerseScreenHeader
import com.example.lonleyai.ui.components.VerseSectionHeader
import com.example.lonleyai.ui.components.VerseSwitch
import com.example.lonleyai.ui.components.VerseTextField
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.components.textMuted
import com.example.lonleyai.ui.components.verseScreenBg
import com.example.lonleyai.ui.theme.lonleyDivider
import com.example.lonleyai.ui.theme.lonleyGreen
import com.example.lonleyai.ui.theme.lonleyRed
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary
import kotlinx.coroutines.launch

/**
 * Uygulama ayarları: hesap, dil, tercihler, bağlantı, hakkında ve tehlike
 * bölgesi. Profil silme iki adımlı onayla yapılır.
 */
@Composable
fun SettingsScreen(
    vm: ChaosViewModel,
    onBack: () -> Unit,
    onEditProfile: () -> Unit,
    onSwitchProfile: () -> Unit,
    onProfileDeleted: (remaining: Int?) -> Unit,
) {
    // collectAsState recomposes the screen on every new vm.state value; activeProfile may be null,
    // so the dialogs, chips, subtitle and delete item each guard on it.
    val state by vm.state.collectAsState()
    val profile = state.activeProfile
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Tercihler — AppSettings'ten başlatılır ve anında uygulanır + kaydedilir
    var haptics by remember { mutableStateOf(AppSettings.hapticsEnabled) }
    // remember has no keys, so these values are read from AppSettings only when the screen enters
    // composition; later changes made elsewhere are not picked up until it is recreated.
    var reduceMotion by remember { mutableStateOf(AppSettings.reduceMotion) }
    var spicyDefault by remember { mutableStateOf(AppSettings.spicyByDefault) }

    // Starts from the stored override, but typing never writes back; only Save & Restart stores
    // it, so unsaved edits are lost when the screen leaves composition.
    var serverInput by remember { mutableStateOf(AppSettings.serverOverride) }
    // The MutableState holders are kept as objects, not only as delegated vars, because the
    // holders themselves are handed to runConnectionTest, which must write to them after the click
    // lambda has returned.
    val testResultState = remember { mutableStateOf<String?>(null) }
    var testResult by testResultState
    val testingState = remember { mutableStateOf(false) }
    var testing by testingState
    // Recomputed on every recomposition from the current text; when the normalized input is blank,
    // the build-time BuildConfig.SERVER_BASE_URL is used. Both the hint text and the Test button
    // read this value, so they always agree.
    val effectiveUrl = AppSettings.normalizeUrl(serverInput).ifBlank { BuildConfig.SERVER_BASE_URL }

    // The two flags form a sequence: confirming the first dialog clears showDelete and sets
    // showDelete2 in one step, so at most one dialog is visible at a time.
    var showDelete by remember { mutableStateOf(false) }
    var showDelete2 by remember { mutableStateOf(false) }

    // If the profile turns null while a flag is still true, the dialog just stops rendering; the
    // flag is not reset.
    if (showDelete && profile != null) {
        VerseConfirmDialog(
            title = "Delete Profile",
            text = "@${profile.username} and everything stored on this device for it will be removed.",
            confirmLabel = "Delete Profile",
            onConfirm = { showDelete = false; showDelete2 = true },
            onDismiss = { showDelete = false },
            isDanger = true,
        )
    }
    // The flag is cleared first, then vm.deleteProfile runs synchronously in the click handler and
    // its Int? result is passed unchanged to onProfileDeleted.
    if (showDelete2 && profile != null) {
        VerseConfirmDialog(
            title = "Really Delete?",
            text = "This cannot be undone.",
            confirmLabel = "Yes, Delete Forever",
            onConfirm = { showDelete2 = false; onProfileDeleted(vm.deleteProfile(profile.id)) },
            onDismiss = { showDelete2 = false },
            isDanger = true,
        )
    }

    // The header sits outside the scrolling column, and weight(1f) gives the body all remaining
    // height, so only the body scrolls.
    Column(modifier = Modifier.fillMaxSize().background(verseScreenBg)) {
        VerseScreenHeader(title = "Settings", onBack = onBack)
        // imePadding comes before verticalScroll, so the scroll viewport shrinks above the
        // keyboard; the padding modifiers after verticalScroll pad the scrolled content, not the
        // viewport.
        Column(
            modifier = Modifier
                .weight(1f)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Spacing.screenH)
                .navigationBarsPadding(),
        ) {
            // Both items only forward the caller's callbacks; the Switch Profile subtitle is null
            // when there is no active profile.
            Section("Account") {
                VerseListItem(
                    title = "Edit Profile",
                    subtitle = "Name, bio and avatar",
                    leading = editIconLambda,
                    onClick = onEditProfile,
                    showChevron = true,
                )
                RowDivider()
                VerseListItem(
                    title = "Switch Profile",
                    subtitle = profile?.let { "Signed in as @${it.username}" },
                    leading = swapIconLambda,
                    onClick = onSwitchProfile,
                    showChevron = true,
                )
            }

            // boxed = false places the caption and chip strip directly in the column instead of
            // inside a card.
            Section("Language", boxed = false) {
                Text(
                    "Bots comment, DM and summarize in this language.",
                    color = textMuted,
                    style = VerseType.caption,
                    modifier = Modifier.padding(bottom = Spacing.sm),
                )
                // Tüm diller tek satırlık, yatay kaydırılabilir bir şeritte
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                ) {
                    // Selection is an exact string match between profile.language and the entry,
                    // so a language missing from LANGUAGES leaves no chip selected. Tapping the
                    // already selected chip does nothing, while any other tap calls
                    // vm.setLanguage, even when profile is null.
                    LANGUAGES.forEach { lang ->
                        val selected = profile?.language == lang
                        VerseFilterChip(
                            text = lang,
                            selected = selected,
                            onClick = { if (!selected) vm.setLanguage(lang) },
                        )
                    }
                }
            }

            Section("Preferences") {
                // Each callback first updates the local state, which redraws the switch, then
                // stores the value in AppSettings.
                Toggle(
                    "Spicy Mode by Default",
                    "New posts start with bots going harder",
                    spicyDefault,
                ) { spicyDefault = it; AppSettings.spicyByDefault = it }
                Toggle(
                    "Haptic Feedback",
                    "Light vibration when you tap",
                    haptics,
                ) { haptics = it; AppSettings.hapticsEnabled = it }
                Toggle(
                    "Reduce Motion",
                    "Skip entrance animations on lists",
                    reduceMotion,
                ) { reduceMotion = it; AppSettings.reduceMotion = it }
            }

            Section("Connection") {
                Text(
                    "Server address",
                    color = lonleyTextSecondary,
                    style = VerseType.bodyS,
                    modifier = Modifier.padding(bottom = Spacing.xs),
                )
                // Any edit clears testResult, so a message from testing an earlier address is
                // never shown next to new text.
                VerseTextField(
                    value = serverInput,
                    onValueChange = { serverInput = it; testResult = null },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "http://192.168.178.89:3000/",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                )
                Text(
                    "Leave empty to use the built-in address. Using: $effectiveUrl",
                    color = textMuted,
                    style = VerseType.small,
                    modifier = Modifier.padding(top = Spacing.xs, bottom = Spacing.md),
                )

                // The color is chosen by prefix alone: a message starting with "Connected" is
                // green and every other message is red, so it depends on the wording
                // runConnectionTest produces.
                testResult?.let {
                    Text(
                        it,
                        color = if (it.startsWith("Connected")) lonleyGreen else lonleyRed,
                        style = VerseType.bodyS,
                        modifier = Modifier.padding(bottom = Spacing.sm),
                    )
                }

                // Both buttons use weight(1f) with fillWidth = false, so they split the row width
                // evenly.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                ) {
                    // The loading flag is raised and the old result cleared before the coroutine
                    // starts. runConnectionTest both shows the new message and clears the loading
                    // state.
                    VerseButton(
                        text = "Test",
                        onClick = {
                            testing = true; testResult = null
                            scope.launch { runConnectionTest(effectiveUrl, testResultState, testingState) }
                        },
                        variant = VerseButtonVariant.Secondary,
                        size = VerseButtonSize.Medium,
                        loading = testing,
                        fillWidth = false,
                        modifier = Modifier.weight(1f),
                    )
                    // Stores the raw serverInput, not the normalized effectiveUrl. It then starts
                    // the launcher activity with CLEAR_TOP and NEW_TASK (NEW_TASK lets a
                    // non-Activity context start it) and ends the process with exit(0), so the app
                    // comes back in a fresh process. If no launch intent exists, the process just
                    // exits.
                    VerseButton(
                        text = "Save & Restart",
                        onClick = {
                            AppSettings.serverOverride = serverInput
                            val intent = context.packageManager
                                .getLaunchIntentForPackage(context.packageName)
                                ?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            if (intent != null) context.startActivity(intent)
                            Runtime.getRuntime().exit(0)
                        },
                        size = VerseButtonSize.Medium,
                        fillWidth = false,
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            Section("About") {
                VerseCard(modifier = Modifier.fillMaxWidth()) {
                    Text("LonleyAi", color = lonleyTextPrimary, style = VerseType.title)
                    Text(
                        "An AI social network you only watch.",
                        color = lonleyTextSecondary,
                        style = VerseType.bodyS,
                        modifier = Modifier.padding(top = Spacing.xs),
                    )
                    // The version name and code come from BuildConfig, so they reflect the values
                    // compiled into the build.
                    Text(
                        "Version ${BuildConfig.VERSION_NAME} · build ${BuildConfig.VERSION_CODE}",
                        color = textMuted,
                        style = VerseType.caption,
                        fontFamily = FontFamily.Monospace,
                        modifier = Modifier.padding(top = 12.dp),
                    )
                }
            }

            // danger = true only changes the header style; the item sets showDelete only when a
            // profile is present, so the dialog sequence never starts without one.
            Section("Danger Zone", danger = true) {
                VerseListItem(
                    title = "Delete Profile",
                    subtitle = "Remove this profile from this device",
                    leading = deleteIconLambda,
                    onClick = { if (profile != null) showDelete = true },
                    showChevron = true,
                    titleColor = lonleyRed,
                )
            }

            // Adds trailing space so the last section is not flush against the bottom of the
            // scrolled content.
            Spacer(Modifier.height(Spacing.xxl))
        }
    }
}

@Composable
private fun RowDivider() {
    // A full-width, 1dp line in the divider color, drawn as a background-filled Box; it separates
    // the two Account items.
    Box(Modifier.fillMaxWidth().height(1.dp).background(lonleyDivider))
}

/**
 * Stateless row: checked comes from the caller and onToggle goes straight to VerseSwitch. The text
 * column takes weight(1f), so the switch keeps its own width at the end and long descriptions
 * wrap.
 */
@Composable
private fun Toggle(label: String, description: String, checked: Boolean, onToggle: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = lonleyTextPrimary, style = VerseType.body)
            Text(
                description,
                color = lonleyTextSecondary,
                style = VerseType.caption,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        Spacer(Modifier.width(Spacing.sm))
        VerseSwitch(checked = checked, onCheckedChange = onToggle)
    }
}

/**
 * Başlıklı ayar bölümü. [boxed] true ise içerik dolgulu bir VerseCard içinde,
 * false ise doğrudan sütunda gösterilir; [danger] başlığı tehlike stiliyle çizer.
 */
@Composable
private fun Section(title: String, danger: Boolean = false, boxed: Boolean = true, content: @Composable ColumnScope.() -> Unit) {
    // The bottom padding spaces one section from the next; the header is drawn outside the card in
    // both branches.
    Column(modifier = Modifier.padding(bottom = Spacing.lg)) {
        VerseSectionHeader(title = title, danger = danger)
        // Both branches wrap content in a full-width Column, so the ColumnScope lambda stacks its
        // children the same way whether or not a card surrounds it.
        if (boxed) {
            VerseCard(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(Spacing.md)) {
                Column(modifier = Modifier.fillMaxWidth(), content = content)
            }
        } else {
            Column(modifier = Modifier.fillMaxWidth(), content = content)
        }
    }
}

/**
 * The list order is the chip order, and each entry is the exact string passed to vm.setLanguage
 * and compared with profile.language. internal makes it visible to the rest of the module.
 */
internal val LANGUAGES = listOf(
    "English", "Turkish", "Spanish", "Portuguese", "French", "German",
    "Italian", "Arabic", "Hindi", "Japanese", "Korean", "Chinese", "Russian",
)
