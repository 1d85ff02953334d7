/*
 * Keeps one process-wide offset of server time minus device time, visible across threads and
 * written only through updateFromServerTime.
 */
package com.example.lonleyai.util

/**
 * Keeps the difference between the server's clock and this device's clock.
 */
object ClockSync {

    // Server time minus device time, in milliseconds.
    @Volatile
    var offsetMs: Long = 0L
        private set

    fun updateFromServerTime(serverMs: Long) {
        // A server time of 10_000 read at device time 9_400 gives 600, replacing any earlier
        // value.
        offsetMs = serverMs - System.currentTimeMillis()
    }
}
