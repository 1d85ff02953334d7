/*
 * Holds onboarding button labels as composable lambdas with a RowScope receiver, the type Material
 * 3 buttons take for their content. Each one is built once, when the object is first used, and
 * draws a single Text. Two styles are used: 16.sp bold for createAccountLabel and loginLabel, and
 * LonleyPurple semibold for haveAccountLabel and newAccountLabel.
 */
package com.example.lonleyai.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.lonleyai.ui.theme.LonleyPurple

// Onboarding ekranındaki butonların içerikleri
object ComposableSingletonsOnboardingScreenKt {

    /**
     * Bold but with no size set, so it keeps the surrounding default text size.
     */
    internal val existingAccountLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Mevcut Hesabımla Gir",
            fontWeight = FontWeight.Bold
        )
    }

    internal val createAccountLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Hesap Oluştur",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Only the colour and weight are set here, and the size stays at the default.
     */
    internal val haveAccountLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Hesabım Var, Giriş Yap",
            color = LonleyPurple,
            fontWeight = FontWeight.SemiBold
        )
    }

    internal val loginLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Giriş Yap",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }

    internal val newAccountLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Yeni Hesap Oluştur",
            color = LonleyPurple,
            fontWeight = FontWeight.SemiBold
        )
    }
}
