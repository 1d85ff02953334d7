/*
 * Three size choices for a button; this enum maps them to no dimensions.
 */
package com.example.lonleyai.ui.components

enum class VerseButtonSize {
    Large,
    Medium,
    Small
}
