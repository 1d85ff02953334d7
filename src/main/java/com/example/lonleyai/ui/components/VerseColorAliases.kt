/*
 * Gives the colors TextMuted and VerseScreenBg second, lowercase names for the screens that use
 * those.
 */
package com.example.lonleyai.ui.components

// TextMuted and VerseScreenBg under the names some screens use. They live in their own file
// because on the JVM a getter of textMuted and of TextMuted in one file would share a name.
val textMuted = TextMuted
val verseScreenBg = VerseScreenBg
