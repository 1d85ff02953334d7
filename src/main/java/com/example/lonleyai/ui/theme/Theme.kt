/*
 * Wraps content in MaterialTheme with one fixed dark colour scheme built from the Color.kt
 * palette, so Material components read these colours through MaterialTheme.colorScheme.
 */
package com.example.lonleyai.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not set here keep darkColorScheme's defaults; each on* colour is for text and icons drawn
 * over its matching role, such as onPrimary over primary buttons.
 */
private val LonleyColorScheme = darkColorScheme(
    primary = LonleyPurple,
    onPrimary = Color.White,
    primaryContainer = LonleyPurpleDim,
    onPrimaryContainer = LonleyTextPrimary,
    secondary = LonleyPurpleLight,
    onSecondary = LonleyBackground,
    background = LonleyBackground,
    onBackground = LonleyTextPrimary,
    surface = LonleySurface,
    onSurface = LonleyTextPrimary,
    surfaceVariant = LonleyCard,
    onSurfaceVariant = LonleyTextSecondary,
    outline = LonleyBorder,
    outlineVariant = LonleyDivider,
    error = LonleyRed,
    onError = Color.White,
)

/** The app is dark only. */
@Composable
fun LONLEYAITheme(content: @Composable () -> Unit) {
    // No light or dynamic scheme is ever chosen, so every caller gets this scheme whatever the
    // system setting.
    MaterialTheme(colorScheme = LonleyColorScheme, content = content)
}
