/*
 * Picks the lore entries whose keys occur in a text and builds the World Info block from them.
 */
package com.example.lonleyai.data.engine.lorebook

/**
 * One World Info entry. Its content goes into the prompt when any of its keys occurs in the
 * scanned text.
 */
data class LoreEntry(
    val keys: List<String>,
    val content: String,
)

/**
 * Keyword-triggered lore: keys match as case-insensitive substrings of the scanned text.
 */
class WorldInfoEngine(private val entries: List<LoreEntry>) {

    // The content of every triggered entry joined into one block, or "" when none fires.
    fun scanAndAssemble(text: String): String {
        val lower = text.lowercase()
        val triggered = entries.filter { entry -> entry.keys.any { lower.contains(it.lowercase()) } }
        if (triggered.isEmpty()) return ""
        return "[WORLD INFO]:\n" + triggered.joinToString("\n") { "- ${it.content}" }
    }
}
