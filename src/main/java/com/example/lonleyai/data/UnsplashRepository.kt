/*
 * Looks up one photo URL through the Unsplash search API on the IO dispatcher, asking for a single
 * result and sending the build's access key. It runs on a copy of the shared client, so the
 * request still passes through the client's interceptors.
 */
package com.example.lonleyai.data

import com.example.lonleyai.BuildConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Unsplash photo search, used for bots that come without an avatar.
 */
class UnsplashRepository(client: OkHttpClient) {

    // A short timeout, so a slow or unreachable Unsplash only delays the fallback image briefly.
    private val client = client.newBuilder().callTimeout(5, TimeUnit.SECONDS).build()

    // URL of the first photo found for the query, or null on any failure.
    suspend fun searchSinglePhoto(query: String): String? = withContext(Dispatchers.IO) {
        // runCatching turns every failure into null: a network error, a missing body or an absent
        // JSON field. Callers therefore only have to handle null.
        runCatching {
            val url = "https://api.unsplash.com/search/photos".toHttpUrl().newBuilder()
                .addQueryParameter("query", query)
                .addQueryParameter("per_page", "1")
                .build()
            val request = Request.Builder()
                .url(url)
                .header("Authorization", "Client-ID ${BuildConfig.UNSPLASH_ACCESS_KEY}")
                .build()
            // use closes the response on every path, and return@runCatching ends the block with
            // null for any status outside 2xx.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@runCatching null
                // optJSONObject(0) gives null when results is empty, and the safe calls carry that
                // null through to the result without throwing.
                JSONObject(response.body!!.string())
                    .getJSONArray("results")
                    .optJSONObject(0)
                    ?.getJSONObject("urls")
                    ?.getString("regular")
            }
        }.getOrNull()
    }
}
