package com.example.lonleyai.data.api

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The API key goes in the key query parameter. generateContentWithModel puts the caller's model
 * name in the path instead of the fixed one.
 */
interface GeminiService {
    // Default endpoint with the fixed model gemini-3.5-flash-lite.
    @POST("v1beta/models/gemini-3.5-flash-lite:generateContent")
    suspend fun generateContent(
        @Query("key") apiKey: String,
        @Body request: GeminiRequest,
    ): GeminiResponse

    // Endpoint with the model name filled into the path.
    @POST("v1beta/models/{model}:generateContent")
    suspend fun generateContentWithModel(
        @Path("model") model: String,
        @Query("key") apiKey: String,
        @Body request: GeminiRequest,
    ): GeminiResponse
}
