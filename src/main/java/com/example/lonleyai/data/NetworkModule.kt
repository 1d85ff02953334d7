/*
 * Counts outstanding HTTP calls for a busy indicator and hands out a ServerRepository whose
 * Retrofit service targets the current server address. The repository is cached and rebuilt only
 * when the address from AppSettings or the application context changes, so AppSettings.init must
 * have run before serverRepository is first called. The backend and Unsplash both use
 * okHttpClient, so every request of either goes through the counting interceptor.
 */
package com.example.lonleyai.data

import android.content.Context
import com.example.lonleyai.BuildConfig
import com.example.lonleyai.data.api.LonleyApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One OkHttp client for every call, and the backend's Retrofit service on the Settings address
 * (or BuildConfig.SERVER_BASE_URL when none is set).
 */
object NetworkModule {

    private val _inFlight = MutableStateFlow(0)

    // Number of requests currently waiting for a response; ApiBusyPill shows while it is > 0.
    val inFlight: StateFlow<Int> = _inFlight.asStateFlow()

    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            _inFlight.update { it + 1 }
            // The finally block lowers the count even when the call throws, for example on a
            // timeout, so a failed call never leaves the count raised.
            try {
                chain.proceed(chain.request())
            } finally {
                _inFlight.update { it - 1 }
            }
        }
        .build()

    val unsplashRepo = UnsplashRepository(okHttpClient)

    private var repository: ServerRepository? = null
    private var repositoryBaseUrl: String? = null
    private var repositoryContext: Context? = null

    /**
     * A blank override normalizes to "", and ifBlank then falls back to the build's default
     * address.
     */
    private fun baseUrl(): String =
        AppSettings.normalizeUrl(AppSettings.serverOverride).ifBlank { BuildConfig.SERVER_BASE_URL }

    // The repository is rebuilt only when the base URL or the application context has changed.
    @Synchronized
    fun serverRepository(context: Context): ServerRepository {
        val appContext = context.applicationContext
        val baseUrl = baseUrl()
        // The base URL is read again on every call, so an address changed in Settings takes effect
        // on the next request without a restart.
        repository?.let { if (baseUrl == repositoryBaseUrl && appContext === repositoryContext) return it }
        val api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LonleyApiService::class.java)
        return ServerRepository(appContext, api).also {
            repository = it
            repositoryBaseUrl = baseUrl
            repositoryContext = appContext
        }
    }
}
