/*
 * Keeps the Settings choices in one private SharedPreferences file and turns a typed server
 * address into a base URL. Every property reads or writes the file on each access, so a value
 * changed on one screen is seen on the next read anywhere else.
 */
package com.example.lonleyai.data

import android.content.Context
import android.content.SharedPreferences

/**
 * App-wide preferences from the Settings screen. init(context) must run before any of them is
 * read or written.
 */
object AppSettings {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        // Only the application context is used, so no Activity is held; calling init again just
        // opens the same file.
        prefs = context.applicationContext.getSharedPreferences("lonley_settings", Context.MODE_PRIVATE)
    }

    /**
     * Each setter uses apply(), which writes to disk in the background while the next get already
     * sees the new value.
     */
    var spicyByDefault: Boolean
        get() = prefs.getBoolean("spicy_by_default", false)
        set(value) = prefs.edit().putBoolean("spicy_by_default", value).apply()

    var hapticsEnabled: Boolean
        get() = prefs.getBoolean("haptics_enabled", true)
        set(value) = prefs.edit().putBoolean("haptics_enabled", value).apply()

    var reduceMotion: Boolean
        get() = prefs.getBoolean("reduce_motion", false)
        set(value) = prefs.edit().putBoolean("reduce_motion", value).apply()

    // Raw server address as typed in Settings; "" means the built-in BuildConfig.SERVER_BASE_URL.
    var serverOverride: String
        get() = prefs.getString("server_override", "") ?: ""
        set(value) = prefs.edit().putString("server_override", value).apply()

    // "" for a blank address. Otherwise a URL with a scheme (http:// when none is given) that
    // ends in "/", as Retrofit's base URL and the "health" check need.
    fun normalizeUrl(url: String): String {
        val trimmed = url.trim()
        if (trimmed.isEmpty()) return ""
        val withScheme = if (trimmed.contains("://")) trimmed else "http://$trimmed"
        return if (withScheme.endsWith("/")) withScheme else "$withScheme/"
    }
}
