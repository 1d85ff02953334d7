/*
 * Defines the app's fixed palette as ARGB Color constants; Theme.kt maps them onto Material colour
 * roles and ColorAliases.kt re-exports most of them under lower-camel names.
 */
package com.example.lonleyai.ui.theme

import androidx.compose.ui.graphics.Color

// Dark palette: near-black surfaces, violet accent.
val LonleyBackground = Color(0xFF09090B)
val LonleySurface = Color(0xFF131316)
val LonleyCard = Color(0xFF1B1B21)
val LonleyBorder = Color(0xFF34343C)
val LonleyDivider = Color(0xFF26262D)
val LonleyPurple = Color(0xFF7C3AED)
val LonleyPurpleDim = Color(0xFF3B2470)
val LonleyPurpleLight = Color(0xFFA78BFA)
val LonleyRed = Color(0xFFEF4444)
val LonleyGreen = Color(0xFF22C55E)
val LonleyTextPrimary = Color(0xFFF4F4F5)
val LonleyTextSecondary = Color(0xFFA1A1AA)
val LonleyTextDim = Color(0xFF6F6F7A)
