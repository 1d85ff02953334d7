/*
 * Shows a modal dialog that asks for a protected profile's password, checks it through the
 * caller's onVerify callback and calls onSuccess when it matches. The typed text, the visibility
 * toggle, the error flag and the failed-attempt count are held with remember for as long as this
 * call stays in composition. The local submit() reads and updates that state, and recomposition
 * then shows either the password form or, after five failures, a lockout message. Both the Cancel
 * button and the dialog's own dismiss request go to onDismiss.
 */
package com.example.lonleyai.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.lonleyai.data.model.UserProfile
import com.example.lonleyai.ui.components.ProfileAvatar
import com.example.lonleyai.ui.theme.LonleyCard
import com.example.lonleyai.ui.theme.LonleyDivider
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyPurpleDim
import com.example.lonleyai.ui.theme.LonleyRed
import com.example.lonleyai.ui.theme.LonleySurface
import com.example.lonleyai.ui.theme.LonleyTextDim
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary

/** Dialog asking for the password of a protected profile. */
@Composable
fun UnlockProfileDialog(
    profile: UserProfile,
    onVerify: (String) -> Boolean,
    onSuccess: () -> Unit,
    onDismiss: () -> Unit
) {
    // Typed password, capped at 32 characters by the field's onValueChange and cleared after each
    // failed attempt, so every retry starts from an empty field.
    var input by remember { mutableStateOf("") }
    var showPass by remember { mutableStateOf(false) }
    // Set only by a failed submit and cleared on the next keystroke, so the red error text stays
    // until the user starts typing again.
    var hasError by remember { mutableStateOf(false) }
    // Counts only failed verifications; blank submissions and successes never increment it, and
    // nothing in this composable resets it.
    var attempts by remember { mutableStateOf(0) }
    val MAX_ATTEMPTS = 5
    // Recomputed on every recomposition from attempts: after the fifth failure attempts is 5, 5 >=
    // 5 is true, and the form is replaced by the lockout box.
    val isLocked = attempts >= MAX_ATTEMPTS

    // Shared by the keyboard Done action and the Unlock button, so both paths apply the same guard
    // and failure handling.
    fun submit() {
        // Repeats the button's enabled check because the Done key can fire while the button would
        // be disabled, for example with a blank field.
        if (input.isBlank() || isLocked) return
        // onVerify runs synchronously and must return its answer immediately. On success only
        // onSuccess is called, and the dialog does not close itself, so removing it is left to the
        // caller.
        if (onVerify(input)) onSuccess()
        else { attempts++; hasError = true; input = "" }
    }

    // The dialog's dismiss request, such as a back press or an outside tap with default
    // properties, calls the same onDismiss as Cancel, and attempts is not changed either way.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(LonleySurface, RoundedCornerShape(20.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // ── Avatar + name ──────────────────────────────────────────────
            ProfileAvatar(
                url         = profile.avatarUrl,
                name        = profile.displayName.ifBlank { profile.username },
                size        = 72.dp,
                background  = LonleyPurpleDim
            )
            Spacer(Modifier.height(10.dp))
            // Always shows the username, while the avatar above uses the display name and falls
            // back to the username only when the display name is blank.
            Text(
                "@${profile.username}",
                color = LonleyTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Icon(Icons.Default.Lock, null,
                    modifier = Modifier.size(13.dp), tint = LonleyPurple)
                Text("Password protected", color = LonleyTextSecondary, fontSize = 12.sp)
            }

            Spacer(Modifier.height(20.dp))

            // ── Locked-out state ───────────────────────────────────────────
            if (isLocked) {
                // Rendered instead of the field and buttons, so once locked neither the Done key
                // nor Unlock can reach submit().
                Box(
                    modifier = Modifier.fillMaxWidth()
                        .background(LonleyCard, RoundedCornerShape(10.dp))
                        .padding(14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "🔒  Too many attempts.\nRestart the app to try again.",
                        color = LonleyRed, fontSize = 13.sp, fontWeight = FontWeight.SemiBold
                    )
                }
            } else {
                // ── Password field ─────────────────────────────────────────
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it.take(32); hasError = false },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Enter room password", color = LonleyTextDim, fontSize = 13.sp) },
                    trailingIcon = {
                        IconButton(onClick = { showPass = !showPass }) {
                            // The icon reflects the current visibility state, while the content
                            // description names the action a tap will perform.
                            Icon(if (showPass) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                                if (showPass) "Hide password" else "Show password",
                                tint = LonleyTextSecondary)
                        }
                    },
                    supportingText = {
                        if (hasError) {
                            // Computed after submit has already incremented attempts: the first
                            // failure shows 5 - 1 = 4 tries left and the fourth shows 1. The fifth
                            // failure locks the dialog, so zero is never displayed.
                            val remaining = MAX_ATTEMPTS - attempts
                            Text("Wrong password ($remaining tries left)",
                                color = LonleyRed, fontSize = 11.sp)
                        }
                    },
                    isError = hasError,
                    visualTransformation = if (showPass) VisualTransformation.None
                                           else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction    = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(onDone = { submit() }),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor      = LonleyTextPrimary,
                        unfocusedTextColor    = LonleyTextPrimary,
                        focusedContainerColor = LonleyCard,
                        unfocusedContainerColor = LonleyCard,
                        cursorColor           = LonleyPurple,
                        focusedBorderColor    = LonleyPurple,
                        unfocusedBorderColor  = LonleyDivider,
                        errorBorderColor      = LonleyRed
                    )
                )

                Spacer(Modifier.height(16.dp))

                // ── Buttons ────────────────────────────────────────────────
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Dismisses without any verification, and no attempt is recorded.
                    OutlinedButton(
                        onClick  = onDismiss,
                        modifier = Modifier.weight(1f),
                        shape    = RoundedCornerShape(12.dp),
                        colors   = ButtonDefaults.outlinedButtonColors(contentColor = LonleyTextSecondary)
                    ) { Text("Cancel") }

                    // The enabled condition mirrors submit's guard. Inside this branch isLocked is
                    // always false, so only a non-blank input enables the button.
                    Button(
                        onClick  = ::submit,
                        modifier = Modifier.weight(1f),
                        enabled  = input.isNotBlank() && !isLocked,
                        shape    = RoundedCornerShape(12.dp),
                        colors   = ButtonDefaults.buttonColors(containerColor = LonleyPurple)
                    ) {
                        Text("Unlock", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
