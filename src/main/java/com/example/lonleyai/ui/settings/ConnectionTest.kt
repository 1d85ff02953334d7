/*
 * Checks a server's health endpoint on the IO dispatcher and writes a readable status into Compose
 * state.
 */
package com.example.lonleyai.ui.settings

import androidx.compose.runtime.MutableState
import com.example.lonleyai.data.NetworkModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun runConnectionTest(
    effectiveUrl: String,
    testResultState: MutableState<String?>,
    testingState: MutableState<Boolean>
) {
    val result = withContext(Dispatchers.IO) {
        // Any exception, including a malformed URL rejected by the builder, becomes a message here
        // instead of being thrown.
        runCatching {
            // GET <base>health and report the HTTP code, or the failure reason.
            val request = Request.Builder().url("${effectiveUrl}health").build()
            val response = NetworkModule.okHttpClient.newCall(request).execute()
            response.use {
                if (it.isSuccessful) "Connected (${it.code})"
                else "Server answered ${it.code}"
            }
        }.getOrElse { e -> "Cannot reach server: ${e.message ?: "unknown error"}" }
    }
    // These writes run on the caller's dispatcher after the IO block returns, and the testing flag
    // is cleared last.
    testResultState.value = result
    testingState.value = false
}
