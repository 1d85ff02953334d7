/*
 * Checks OfflineChaosEngine.generateComments for an English and a Turkish caption against bots
 * made one per PersonaType plus an extra FAN. Every comment, lurker like and DM trigger must name
 * one of the given bots, and every reply must point at a comment earlier in the list, so threads
 * come out parent first. The last asserts pin exact text: the two captions must start differently,
 * the Turkish one with a comment containing polis, and a third caption with one fixed first
 * comment.
 */
package com.example.lonleyai.data.engine

import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.PersonaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric although no Android class is used: Kotlin's random() outside the sandbox loads
// android.os.Build and breaks the Robolectric tests that run after it in the same JVM.
@RunWith(RobolectricTestRunner::class)
class OfflineChaosEngineTest {
    /**
     * Each bot's id and names come from its index, so the list holds every persona once plus bot5
     * as a FAN.
     */
    private val bots = PersonaType.values().mapIndexed { i, persona ->
        BotProfile("bot$i", "user$i", "User $i", personaType = persona, bio = "")
    } + BotProfile("bot5", "user5", "User 5", personaType = PersonaType.FAN, bio = "")

    @Test
    fun englishAndTurkishCaptionsGetThreadsFromTheGivenBots() {
        val english = OfflineChaosEngine.generateComments("my new cake is finally ready", bots)
        val turkish = OfflineChaosEngine.generateComments("bugün arabamı çaldılar", bots)
        for (result in listOf(english, turkish)) {
            val ids = bots.map { it.id }
            assertTrue(result.comments.all { it.botId in ids })
            // At least one reply is required, so a result of only top-level comments fails.
            assertTrue(result.comments.any { it.replyToId != null })
            result.comments.forEachIndexed { i, comment ->
                comment.replyToId?.let { parent -> assertTrue(result.comments.take(i).any { it.id == parent }) }
            }
            assertTrue((result.lurkerLikes + result.dmTriggers).all { it in ids })
        }
        assertNotEquals(english.comments.first().text, turkish.comments.first().text)
        assertTrue(turkish.comments.first().text.contains("polis"))
        val home = OfflineChaosEngine.generateComments("İşte yeni evim, kışın taşındık", bots)
        assertEquals("Bunu gördüğüm an günüm güzelleşti resmen ✨🔥", home.comments.first().text)
    }
}
