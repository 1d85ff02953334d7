/*
 * Four style choices for a button; this enum attaches no colors.
 */
package com.example.lonleyai.ui.components

enum class VerseButtonVariant {
    Primary,
    Secondary,
    Ghost,
    Destructive
}
