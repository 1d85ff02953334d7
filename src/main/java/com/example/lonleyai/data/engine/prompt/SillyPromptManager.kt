/*
 * Builds the text prompts sent to a language model for three cases: a simulated comment feed under
 * a user's post, a bot's reply in a one-on-one DM, and a DM that a bot starts on its own. Each
 * builder chooses a language instruction through isEnglish. It then fills a raw-string template
 * with the bot's card fields and finally passes the result through resolveMacros, which turns the
 * placeholders into concrete names. The feed and DM-reply builders also insert lore text that the
 * injected WorldInfoEngine returns after scanning the user's newest text. The class keeps no state
 * of its own besides that engine reference.
 */
package com.example.lonleyai.data.engine.prompt

import com.example.lonleyai.data.api.DmMessageDto
import com.example.lonleyai.data.engine.lorebook.DefaultLorebook
import com.example.lonleyai.data.engine.lorebook.WorldInfoEngine
import com.example.lonleyai.data.model.BotProfile

/**
 * SillyPromptManager — Core SillyTavern Resolver
 *
 * Assembles SillyTavern-style prompts from these parts:
 * 1. Macros Resolver ({{char}}, {{user}}, {{scenario}} and {{post}} replaced dynamically).
 * 2. Lore-book engine scanning keyword triggers.
 * 3. Character Card definition injection.
 * 4. Rolling context history window (last 16 messages).
 * 5. Post-History Instructions / End-of-prompt dynamic system ground rules.
 * 6. Auto-language detection: user English → bots English; otherwise Turkish.
 */
class SillyPromptManager(
    private val loreEngine: WorldInfoEngine = DefaultLorebook.createEngine()
) {

    // -------------------------------------------------------------------------
    // 1. MACROS RESOLVER
    // -------------------------------------------------------------------------
    fun resolveMacros(
        template: String,
        char: String = "",
        user: String = "User",
        scenario: String = "",
        post: String = ""
    ): String {
        // Replacements run in this order and ignore case, so "{{CHAR}}" also matches. A value
        // inserted early can still be rewritten by a later step: with char = "{{user}}'s twin" and
        // user = "Sam", the result is "Sam's twin". Card and lore text is embedded before this
        // call, so any placeholders inside it are resolved here too.
        return template
            .replace("{{char}}", char, ignoreCase = true)
            .replace("{{user}}", user, ignoreCase = true)
            .replace("{{scenario}}", scenario, ignoreCase = true)
            .replace("{{post}}", post, ignoreCase = true)
    }

    // -------------------------------------------------------------------------
    // AUTO-LANGUAGE DETECTION
    // Returns true if the input contains at least one common English word and
    // none of the Turkish fragments "ben", "bir", "sen" or "çal".
    // -------------------------------------------------------------------------
    fun isEnglish(text: String): Boolean {
        // Lowercasing makes the keyword match case-insensitive. The Turkish fragment check below
        // also runs on this lowercased text.
        val lower = text.lowercase().trim()
        // The single letter "i" is included, so a message like "I ..." counts as English once
        // lowercased.
        val englishKeywords = setOf(
            "who", "what", "where", "when", "why", "how", "the", "is", "are", "am", "i",
            "you", "he", "she", "it", "we", "they", "need", "want", "new", "gf", "girlfriend",
            "bf", "boyfriend", "fuck", "shit", "damn", "aint", "cant", "dont", "bro", "bruh",
            "ngl", "fr", "tbh", "smh", "dead", "god", "negan", "walking", "dead", "trump",
            "think", "its", "good", "bad", "cake", "cook", "love", "hate", "car", "post",
            "game", "girl", "stole", "stolen", "my", "bmw", "mercedes", "audi", "police",
            "call", "dude", "lol", "cops"
        )
        // Any character outside letters (with their marks), digits and underscore splits a word,
        // so Turkish words such as "işte" stay whole. Blank text yields no words and returns false.
        val words = lower.split(Regex("[^\\p{L}\\p{M}0-9_]+")).filter { it.isNotBlank() }
        // Only whole words equal to a keyword count, so "theory" does not match "the".
        val matchCount = words.count { it in englishKeywords }
        if (matchCount >= 1 && !lower.contains("ben") && !lower.contains("bir") && !lower.contains("sen") && !lower.contains("çal")) {
            return true
        }
        return false
    }

    // -------------------------------------------------------------------------
    // 2-4. COMMENT SECTIONS PROMPT BUILDER (MAIN FEED SIMULATION)
    // -------------------------------------------------------------------------
    fun buildPostCommentsPrompt(
        userCaption: String,
        bots: List<BotProfile>,
        spicyMode: Boolean = false,
        userName: String = "User"
    ): String {
        // The feed's language is decided by the caption alone. No other text is consulted.
        val isEng = isEnglish(userCaption)

        // 2. Determine triggered lore entries based on input
        val triggeredLore = loreEngine.scanAndAssemble(userCaption)

        // Only the first 12 bots in the list appear in the prompt. Each line shows the handle, the
        // display name, the personality from the card resolved for this user, and the bio.
        val characterCardsSection = bots.take(12).joinToString("\n") { bot ->
            val card = bot.getEffectiveCard(userName)
            "@${bot.username} (${bot.displayName}): [${card.personality}] - ${bot.bio}"
        }

        // When spicy mode is off, this section is an empty string, which leaves a blank gap where
        // the section would go.
        val spicySection = if (spicyMode) {
            """
            🌶️ [SILLYTAVERN SPICY MODE ACTIVE]:
            - Fans and secret admirers show unfiltered thirst, fire emojis, heart eyes.
            - Haters are extra ruthless and jealous.
            - Trigger heated 4-6 comment argument chains between fans and haters!
            """.trimIndent()
        } else ""

        // The ${} values are inserted when the string is built, while {{user}} and {{post}} stay
        // as placeholders for resolveMacros. In the English branch the caption appears both inline
        // and through {{post}}.
        val prompt = """
            [SYSTEM: SILLYTAVERN AUTONOMOUS SOCIAL NETWORK ENGINE]
            You are simulating the live comment feed of a chaotic social media app where {{user}} is the ONLY human, and all commenters are distinct autonomous AI personas.
            Never write preambles. Never apologize. Never break character. Every bot must act completely in character.

            $triggeredLore

            [LANGUAGE INSTRUCTION - STRICT RULE]:
            ${if (isEng) "THE USER POSTED IN ENGLISH: '$userCaption'. EVERY SINGLE BOT MUST COMMENT IN NATURAL CASUAL ENGLISH SLANG! DO NOT USE TURKISH!" else "Reply in authentic Turkish internet slang matching the user."}

            [ACTIVE BOTS & CHARACTER CARDS]:
            $characterCardsSection

            $spicySection

            [HUMAN USER POST]:
            "{{post}}"

            [INTERACTION RULES]:
            1. Content Grounding: Bots must directly address the specific details of the user's post ("{{post}}").
            2. Cross-bot Drama: 2-4 bots MUST directly mention other bots (@username) and argue or hype each other up using "reply_to_id".
            3. Timestamps: Provide "delay_seconds" (2 to 120 seconds) for realistic staggered comment arrival.
            4. Independent Intent: "did_like" (true/false) based on whether that bot likes {{user}} or the post.
            5. "lurker_likes": List of bot_ids who liked silently.
            6. "dm_triggers": 1-2 bot_ids who were so moved/annoyed by this post that they slide into {{user}}'s DMs.

            Return ONLY valid JSON matching this schema:
            {
              "comments": [
                { "id": "c1", "bot_id": "bot_id_here", "text": "comment text...", "reply_to_id": null, "delay_seconds": 3, "did_like": true },
                { "id": "c2", "bot_id": "bot_id_here", "text": "@username ...", "reply_to_id": "c1", "delay_seconds": 25, "did_like": false }
              ],
              "lurker_likes": ["bot_id_1", "bot_id_2"],
              "dm_triggers": ["bot_id_3"]
            }
        """.trimIndent()

        // char is left at its empty default, so any {{char}} inside lore or card text becomes
        // empty. {{scenario}} is also erased. {{post}} receives the caption in both places it
        // occurs.
        return resolveMacros(
            template = prompt,
            user = userName,
            post = userCaption
        )
    }

    // -------------------------------------------------------------------------
    // 2-6. INTERACTIVE DM ROLEPLAY PROMPT BUILDER (1-ON-1 CHAT)
    // -------------------------------------------------------------------------
    fun buildDmReplyPrompt(
        bot: BotProfile,
        userMessage: String,
        history: List<DmMessageDto>,
        userName: String = "User"
    ): String {
        // The card is resolved with the same userName that resolveMacros later receives.
        val card = bot.getEffectiveCard(userName)

        // Dynamic Language lock on current user message AND conversation history
        val isEng = isEnglish(userMessage) || history.any { !it.fromBot && isEnglish(it.text) }

        // 2. Lore-book keyword triggering
        val triggeredLore = loreEngine.scanAndAssemble(userMessage)

        // 4. Rolling Context History: only the last 16 messages are included
        val rollingHistory = history.takeLast(16)
        // Bot lines are labelled with bot.username and user lines with userName, in list order.
        // With 20 history entries, only entries 5 to 20 appear.
        val historyFormatted = rollingHistory.joinToString("\n") { msg ->
            if (msg.fromBot) "${bot.username}: ${msg.text}" else "$userName: ${msg.text}"
        }

        // Assemble all sections
        val prompt = """
            [SYSTEM: SILLYTAVERN 1-ON-1 ROLEPLAY CHAT]
            You are playing the role of {{char}} (@${bot.username}) in private direct messages with {{user}}.
            Never mention being an AI or a computer program. Never give sterile assistant responses.
            Match the tone, brevity, and personality defined in your Character Card below.

            [CHARACTER CARD: {{char}}]
            Description: ${card.description}
            Personality: ${card.personality}
            Scenario: ${card.scenario}

            [FEW-SHOT DIALOGUE EXAMPLES]:
            ${card.mesExample}

            $triggeredLore

            [CONVERSATION HISTORY]:
            $historyFormatted

            [LATEST MESSAGE FROM {{user}}]:
            "$userMessage"

            [INSTRUCTIONS]:
            - Language: ${if (isEng) "Reply strictly in casual, modern English slang (matches user)!" else "Reply in natural Turkish internet slang."}
            - Infinite Flow: This is an infinite, continuous chat (Pollybuzz / Character.ai style). Never force a goodbye or say your battery is dying. Keep the banter lively and responsive to {{user}}'s latest words!
            - Brevity: Keep reply concise (1-2 sentences, under 120 characters), authentic, emotionally reactive.
            ${card.postHistoryInstructions}

            Return ONLY valid JSON:
            {"reply": "your response here"}
        """.trimIndent()

        // {{char}} becomes the display name, while the handle is written directly as @username.
        // Because scenario and post are not passed, any {{scenario}} or {{post}} in the card, lore
        // or message is replaced with empty text.
        return resolveMacros(
            template = prompt,
            char = bot.displayName,
            user = userName
        )
    }

    // -------------------------------------------------------------------------
    // DM OPENER PROMPT (bot initiates a DM)
    // -------------------------------------------------------------------------
    fun buildDmOpenerPrompt(
        bot: BotProfile,
        postCaption: String?,
        userName: String = "User"
    ): String {
        // The card is resolved for userName, so its fields match the name that {{user}} will
        // resolve to.
        val card = bot.getEffectiveCard(userName)
        // A null caption counts as not English, which selects the "same language as the context"
        // instruction.
        val isEng = postCaption != null && isEnglish(postCaption)
        // isNullOrBlank treats null, "" and whitespace-only captions alike, and all of them
        // produce the spontaneous-outreach context.
        val contextInfo = if (postCaption.isNullOrBlank()) "Random spontaneous outreach." else "The user just posted on main: '$postCaption'"

        // Unlike the other two builders, this prompt has no lore section and no history.
        val prompt = """
            [SYSTEM: SILLYTAVERN DM OUTREACH]
            You are {{char}} (@${bot.username}). You are sliding into {{user}}'s private direct messages.
            Context: $contextInfo

            [CHARACTER CARD: {{char}}]
            Personality: ${card.personality}
            Description: ${card.description}

            [EXAMPLE DIALOGUE]:
            ${card.mesExample}

            [INSTRUCTION]:
            - Language: ${if (isEng) "Speak casual English." else "Speak in the same language as the context."}
            - Keep it short (1 sentence, max 90 characters), casual, authentic, like a real DM.
            - Secret admirer: shy/sweet confession or question.
            - Fan: hyper-enthusiastic about user's post.
            - Hater: mocking or passive-aggressive banter.
            - Clout chaser: networking, collabs, shoutouts.
            - Weird bot: cosmic riddle or simulation glitch.

            Return ONLY valid JSON:
            {"reply": "..."}
        """.trimIndent()

        // A caption embedded in contextInfo goes through macro resolution too, so "{{user}}" typed
        // in a post becomes userName, and "{{post}}" becomes empty.
        return resolveMacros(
            template = prompt,
            char = bot.displayName,
            user = userName
        )
    }
}
