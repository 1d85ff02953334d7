/*
 * Re-exports the theme colours under lower-camel names, each a plain reference to its Color.kt
 * value so a change there carries over; LonleyBorder and LonleyTextDim get no alias here.
 */
package com.example.lonleyai.ui.theme

// The same colours under the names some screens use. They live in their own file because on the
// JVM a getter of lonleyCard and of LonleyCard in one file would share the name getLonleyCard.
val lonleyBackground = LonleyBackground
val lonleySurface = LonleySurface
val lonleyCard = LonleyCard
val lonleyDivider = LonleyDivider
val lonleyPurple = LonleyPurple
val lonleyPurpleDim = LonleyPurpleDim
val lonleyPurpleLight = LonleyPurpleLight
val lonleyRed = LonleyRed
val lonleyGreen = LonleyGreen
val lonleyTextPrimary = LonleyTextPrimary
val lonleyTextSecondary = LonleyTextSecondary
