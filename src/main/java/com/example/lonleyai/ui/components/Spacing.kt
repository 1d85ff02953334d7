/*
 * Spacing constants: a scale rising in 4dp steps from 4dp to 24dp, plus screen-edge padding and
 * navigation clearance.
 */
package com.example.lonleyai.ui.components

import androidx.compose.ui.unit.dp

/**
 * One spacing scale.
 */
object Spacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 20.dp
    val xxl = 24.dp

    val screenH = 16.dp
    val navClearance = 96.dp
}
