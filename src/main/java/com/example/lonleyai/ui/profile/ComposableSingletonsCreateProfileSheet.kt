/*
 * Holds the fixed slot contents for the create profile sheet as composable lambdas that capture
 * nothing: two password labels, a close icon and the create button's content. Because these values
 * are shared, each one renders the same on every call.
 */
package com.example.lonleyai.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary

/**
 * Shared composable slot contents used by the create profile sheet.
 */
internal object ComposableSingletonsCreateProfileSheet {

    internal val passwordLabel: @Composable () -> Unit = @Composable {
        Text("Set password (optional)", color = lonleyTextSecondary)
    }

    internal val closeIcon: @Composable () -> Unit = @Composable {
        // "Close" is the accessibility content description, because the icon has no visible text.
        Icon(Icons.Default.Close, "Close", tint = lonleyTextPrimary)
    }

    internal val createProfileButtonContent: @Composable RowScope.() -> Unit = @Composable {
        // No color is passed, so the text takes its color from the surrounding content, such as
        // the enclosing button.
        Text("Create New Profile", fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    internal val confirmPasswordLabel: @Composable () -> Unit = @Composable {
        Text("Confirm password", color = lonleyTextSecondary)
    }
}
