/*
 * Runs ServerRepository against a MockWebServer that answers enqueued responses in order, checking
 * its auth flow: a 401 on login leads to register, a 401 on a later call renews the token once and
 * retries, and 429 or 403 are reported without retry. takeRequest returns requests in the order
 * they were sent, so each test enqueues exactly the responses its calls consume and reads the
 * requests back in that order.
 */
package com.example.lonleyai.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerRepositoryTest {
    private val server = MockWebServer()
    private lateinit var repo: ServerRepository

    @Before
    fun setUp() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        server.start()
        AppSettings.init(ctx)
        // server.url("/") gives the base URL with the port start() picked, and the override points
        // the repository built on the next line at it.
        AppSettings.serverOverride = server.url("/").toString()
        repo = NetworkModule.serverRepository(ctx)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun json(code: Int, body: String) = MockResponse().setResponseCode(code).setBody(body)

    /**
     * Takes the login request off the queue so later takeRequest calls in a test see only the
     * calls under test.
     */
    private fun signIn(token: String) {
        server.enqueue(json(200, """{"token":"$token"}"""))
        assertTrue(runBlocking { repo.ensureAuthenticated("p1", "ada", "secret") })
        server.takeRequest()
    }

    @Test
    fun unknownLoginRegistersAndStoresTheToken() {
        server.enqueue(json(401, """{"error":"unauthorized"}"""))
        server.enqueue(json(200, """{"token":"t1"}"""))
        // The 401 answer to login sends the repository on to register, which receives the second
        // response and its token.
        assertTrue(runBlocking { repo.ensureAuthenticated("p1", "ada", "secret", "English", listOf("anime")) })
        assertEquals("/auth/login", server.takeRequest().path)
        val register = server.takeRequest()
        assertEquals("/auth/register", register.path)
        // The genres passed to ensureAuthenticated reach the register body as a JSON array named
        // genreTags.
        assertTrue(register.body.readUtf8().contains("\"genreTags\":[\"anime\"]"))
        assertEquals("t1", repo.tokenFor("p1"))
    }

    @Test
    fun staleTokenIsRenewedOnceAndTheCallRetried() {
        signIn("old")
        server.enqueue(json(401, "{}"))
        server.enqueue(json(200, """{"token":"new"}"""))
        server.enqueue(json(200, """["b1"]"""))
        // One getFollows makes three requests: the call with the stale token, a login with the
        // stored credentials, and the retry carrying the new bearer token.
        assertEquals(listOf("b1"), runBlocking { repo.getFollows("p1") })
        assertEquals("Bearer old", server.takeRequest().getHeader("Authorization"))
        assertEquals("/auth/login", server.takeRequest().path)
        assertEquals("Bearer new", server.takeRequest().getHeader("Authorization"))
        assertEquals("new", repo.tokenFor("p1"))
    }

    @Test
    fun rateLimitAndBanAreReportedWithoutRetry() {
        signIn("t1")
        server.enqueue(json(429, """{"error":"rate_limited","message":"Slow down"}"""))
        // A 429 yields an empty list, keeps the token and stores the server's message for
        // takeRateLimitMessage.
        assertEquals(emptyList<String>(), runBlocking { repo.getFollows("p1") })
        assertEquals("Slow down", repo.takeRateLimitMessage())
        assertEquals("t1", repo.tokenFor("p1"))

        server.enqueue(json(403, """{"error":"banned","message":"You are banned"}"""))
        // A 403 with banned yields null, stores the message and drops the token; requestCount 3 is
        // the sign-in plus these two calls, so neither was retried.
        assertNull(runBlocking { repo.toggleLike("p1", "post1") })
        assertEquals("You are banned", repo.takeBannedMessage())
        assertNull(repo.tokenFor("p1"))
        assertEquals(3, server.requestCount)
    }
}
