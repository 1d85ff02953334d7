/*
 * A Retrofit interface that posts chat requests to a full URL given on each call, with the
 * Authorization header value passed in.
 */
package com.example.lonleyai.data.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface OpenAiCompatibleService {
    @POST
    suspend fun chatCompletions(
        @Url endpointUrl: String,
        @Header("Authorization") authHeader: String,
        @Body request: OpenAiChatRequest,
    ): OpenAiChatResponse
}
