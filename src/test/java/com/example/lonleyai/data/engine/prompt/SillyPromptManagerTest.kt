/*
 * Checks buildPostCommentsPrompt: a caption about a stolen car pulls a lorebook entry into a
 * [WORLD INFO] block, a caption with no trigger gets no such block and an English instruction, and
 * a Turkish caption gets the Turkish slang instruction.
 */
package com.example.lonleyai.data.engine.prompt

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SillyPromptManagerTest {
    @Test
    fun lorebookEntriesEnterThePromptOnlyWhenTheCaptionTriggersThem() {
        val prompts = SillyPromptManager()
        val stolen = prompts.buildPostCommentsPrompt("someone stole my car last night", emptyList())
        assertTrue(stolen.contains("[WORLD INFO]"))
        assertTrue(stolen.contains("A stolen car is an emergency"))

        val sunset = prompts.buildPostCommentsPrompt("sunset at the beach today", emptyList())
        assertFalse(sunset.contains("[WORLD INFO]"))
        assertTrue(sunset.contains("IN ENGLISH"))
        val home = prompts.buildPostCommentsPrompt("İşte yeni evim, kışın taşındık", emptyList())
        assertTrue(home.contains("Reply in authentic Turkish internet slang"))
    }
}
