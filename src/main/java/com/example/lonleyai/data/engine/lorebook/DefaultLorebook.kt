/*
 * Supplies the fixed lore list for the offline engine's World Info. Each entry lists trigger
 * words, and WorldInfoEngine adds the entry's one-line hint when any of those words appears in the
 * scanned text. Entries are checked in list order, so triggered hints come out in this order.
 */
package com.example.lonleyai.data.engine.lorebook

/**
 * Built-in lore on the topics the offline engine knows. Keys cover English and Turkish.
 */
object DefaultLorebook {

    /**
     * Every call builds a new engine over a newly created list. Keys match as substrings, so
     * "stole" already covers "stolen", and short keys such as "car" or "gf" also fire inside
     * longer words. One text can trigger several entries: "my car was stolen" fires both the theft
     * entry and the car entry.
     */
    fun createEngine(): WorldInfoEngine = WorldInfoEngine(
        listOf(
            LoreEntry(
                keys = listOf("stole", "stolen", "thief", "çalındı", "çaldı", "hırsız"),
                content = "A stolen car is an emergency: friends offer help, tell the user to call the police and check the cameras, haters joke about insurance.",
            ),
            LoreEntry(
                keys = listOf("negan", "walking dead", "lucille", "zombie", "rick grimes"),
                content = "Negan is the baseball-bat villain of The Walking Dead; his bat is called Lucille. Fans quote him, others fear him.",
            ),
            LoreEntry(
                keys = listOf("gf", "girlfriend", "sevgili", "manita", "dating", "single", "aşk"),
                content = "Dating talk: admirers get jealous, fans hype the couple, haters doubt the girlfriend is real.",
            ),
            LoreEntry(
                keys = listOf("trump", "biden", "president", "politics", "siyaset"),
                content = "Politics splits the comments: every bot picks a side and the thread turns into an argument.",
            ),
            LoreEntry(
                keys = listOf("cake", "food", "bake", "kek", "pasta", "yemek", "tatlı"),
                content = "Food posts: fans ask for the recipe or a slice, haters say it looks burnt.",
            ),
            LoreEntry(
                keys = listOf("car", "araba", "bmw", "porsche", "drift", "speed"),
                content = "Car posts: bots argue about horsepower, brands and who drives better.",
            ),
            LoreEntry(
                keys = listOf("game", "oyun", "steam", "valorant", "ps5", "gta"),
                content = "Gaming posts: bots brag about ranks, ask to play together and blame lag.",
            ),
        )
    )
}
