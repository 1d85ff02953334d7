/*
 * Stores user profiles, the active profile id, per-profile bot lists, feed posts and last-refresh
 * times in one private SharedPreferences file. All profiles live as a single JSON array under one
 * key, so every save or delete reads the whole list, changes it in memory and writes it back.
 * Bots, posts and refresh times use keys built from the profile id, which keeps each profile's
 * data apart. Writes go through apply(), which reaches disk asynchronously, while reads see the
 * in-memory preferences at once.
 */
package com.example.lonleyai.data

import android.content.Context
import android.content.SharedPreferences
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.data.model.UserProfile
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.reflect.TypeToken
import java.security.MessageDigest
import java.util.UUID

/**
 * Handles persistence of UserProfiles and their BotProfiles using SharedPreferences.
 */
class ProfileRepository(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Gson builds each UserProfile through this creator and then sets only the fields present in
     * the JSON, so absent fields keep the constructor's values.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(UserProfile::class.java, InstanceCreator { UserProfile(
            "",
            "",
            "",
            ""
        ) })
        .create()

    // ── Profiles ─────────────────────────────────────────────────────────────

    fun getAllProfiles(): List<UserProfile> {
        // A missing key means no profiles have been saved yet.
        val json = prefs.getString(KEY_PROFILES, null) ?: return emptyList()
        val type = object : TypeToken<List<UserProfile>>() {}.type
        // Unreadable profiles are kept aside, so the next save can't overwrite them for good.
        return runCatching { gson.fromJson<List<UserProfile>>(json, type) }.getOrElse {
            // The same empty list is returned after the copy, so a following save writes a list
            // built from nothing.
            prefs.edit().putString("${KEY_PROFILES}_unreadable", json).apply(); emptyList()
        }
    }

    /**
     * Upserts by id, for example saving id "b" into [a, b, c] replaces b in place, while saving id
     * "d" appends it as the fourth entry.
     */
    fun saveProfile(profile: UserProfile) {
        val all = getAllProfiles().toMutableList()
        val idx = all.indexOfFirst { it.id == profile.id }
        if (idx >= 0) all[idx] = profile else all.add(profile)
        prefs.edit().putString(KEY_PROFILES, gson.toJson(all)).apply()
    }

    /**
     * An unknown id rewrites the list unchanged, and the active id is cleared only when it matched
     * the deleted one.
     */
    fun deleteProfile(id: String) {
        val all = getAllProfiles().filter { it.id != id }
        prefs.edit().putString(KEY_PROFILES, gson.toJson(all)).apply()
        if (getActiveProfileId() == id) {
            prefs.edit().remove(KEY_ACTIVE_ID).apply()
        }
    }

    fun getActiveProfileId(): String? = prefs.getString(KEY_ACTIVE_ID, null)

    fun setActiveProfile(id: String) {
        prefs.edit().putString(KEY_ACTIVE_ID, id).apply()
    }

    /**
     * Returns null both when no profile is active and when the stored id no longer matches any
     * profile.
     */
    fun getActiveProfile(): UserProfile? {
        val id = getActiveProfileId() ?: return null
        return getAllProfiles().firstOrNull { it.id == id }
    }

    // ── Password ──────────────────────────────────────────────────────────────

    fun verifyPassword(profile: UserProfile, rawPassword: String): Boolean {
        // A profile without a password accepts any input.
        if (!profile.hasPassword) return true
        return hashPassword(rawPassword) == profile.passwordHash
    }

    fun hashPassword(raw: String): String {
        // Kotlin encodes with UTF-8, and each digest byte becomes two lowercase hex digits, giving
        // a 64-character string, for example byte 0x0a becomes "0a".
        val bytes = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    // ── Bots ──────────────────────────────────────────────────────────────────

    fun getBotsForProfile(profileId: String): List<BotProfile> {
        val json = prefs.getString("bots_for_$profileId", null) ?: return emptyList()
        val type = object : TypeToken<List<BotProfile>>() {}.type
        // Unreadable bot JSON is dropped silently rather than kept aside like profiles.
        return runCatching { gson.fromJson<List<BotProfile>>(json, type) }.getOrElse { emptyList() }
    }

    fun saveBotsForProfile(profileId: String, bots: List<BotProfile>) {
        // Only the first 20 bots are stored.
        prefs.edit().putString("bots_for_$profileId", gson.toJson(bots.take(20))).apply()
    }

    // ── Feed ──────────────────────────────────────────────────────────────────

    fun getFeedPostsForProfile(profileId: String): List<Post> {
        val json = prefs.getString("feed_posts_for_$profileId", null) ?: return emptyList()
        val type = object : TypeToken<List<Post>>() {}.type
        return runCatching { gson.fromJson<List<Post>>(json, type) }.getOrElse { emptyList() }
    }

    fun saveFeedPostsForProfile(profileId: String, posts: List<Post>) {
        // Only the first 40 posts are stored.
        prefs.edit().putString("feed_posts_for_$profileId", gson.toJson(posts.take(40))).apply()
    }

    /**
     * Returns 0 when the profile has never been refreshed.
     */
    fun getLastRefreshTime(profileId: String): Long =
        prefs.getLong("last_refresh_$profileId", 0L)

    fun setLastRefreshTime(profileId: String, time: Long) {
        prefs.edit().putLong("last_refresh_$profileId", time).apply()
    }

    /**
     * A random UUID in its 36-character text form.
     */
    fun newProfileId(): String = UUID.randomUUID().toString()

    // ── Constants ─────────────────────────────────────────────────────────────

    companion object {
        private const val PREFS_NAME = "lonley_profiles"
        private const val KEY_PROFILES = "profiles_json"
        private const val KEY_ACTIVE_ID = "active_profile_id"
    }
}
