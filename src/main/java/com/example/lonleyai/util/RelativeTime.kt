/*
 * Formats elapsed time as a whole count of its largest unit, rounded down; timestamps in the
 * future count as now.
 */
package com.example.lonleyai.util

// Short age of an epoch-millisecond timestamp: "now", "5m", "3h", "2d".
fun relativeTimeText(timestamp: Long): String {
    // 90_061_000 ms ago is 90_061 s, which is at least 86_400, so it shows as 1d.
    val seconds = (System.currentTimeMillis() - timestamp).coerceAtLeast(0L) / 1000
    return when {
        seconds < 60 -> "now"
        seconds < 3_600 -> "${seconds / 60}m"
        seconds < 86_400 -> "${seconds / 3_600}h"
        else -> "${seconds / 86_400}d"
    }
}
