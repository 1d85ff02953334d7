/*
 * Produces canned social-feed reactions without any network call. From a caption or chat message
 * it decides a language (English or Turkish) and a topic, then returns fixed text chosen by topic
 * and bot persona. isEnglishText and detectTopic are the two classifiers each generator calls
 * first. generateComments builds a threaded comment list for six author slots plus two id lists,
 * generateDmOpener picks one bot's first direct message, and generateDmReply answers the user,
 * reading chat history to keep the language and to avoid resending earlier bot lines. Nothing is
 * kept between calls; variety comes only from random picks and random numbers.
 */
package com.example.lonleyai.data.engine

import com.example.lonleyai.data.api.DmMessageDto
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.PersonaType

/**
 * Stateless singleton: each function depends only on its arguments and Kotlin's default random
 * source, so there is nothing to set up first and call order does not matter.
 */
object OfflineChaosEngine {

    /**
     * Topics the keyword matcher can return. GAMING and CONFUSION_QUESTION have no comment list or
     * opener of their own and take the same fallback branches as GENERIC in generateComments and
     * generateDmOpener. CONFUSION_QUESTION changes behaviour only in generateDmReply.
     * TRUMP_POLITICS and CARS_SPEED have their own comment lists but share the generic opener.
     */
    enum class Topic {
        STOLEN_CAR_EMERGENCY, NEGAN_WALKING_DEAD, GIRLFRIEND_DATING, TRUMP_POLITICS, FOOD_OR_CAKE,
        CARS_SPEED, GAMING, SEXY_FLIRTY, CONFUSION_QUESTION, GENERIC
    }

    /**
     * Returns true when at least one whole token is in the keyword set and none of five Turkish
     * substrings appears; anything else counts as not English, and every caller then uses the
     * Turkish texts. Example: "" trims to "", the split yields one empty token that the blank
     * filter drops, matchCount is 0, so the result is false. "nice pic" is false too, because
     * neither token is a keyword.
     */
    fun isEnglishText(text: String): Boolean {
        val lower = text.lowercase().trim()
        // Entries are compared against whole tokens only, so each entry must be lowercase and free
        // of punctuation. Contractions appear as "dont", "cant" and "aint" because the tokenizer
        // splits "don't" at the apostrophe into "don" and "t", and neither of those is in the set.
        val englishKeywords = setOf("who", "what", "where", "when", "why", "how", "the", "is", "are", "am", "i", "you", "he", "she", "it", "we", "they", "need", "want", "new", "gf", "girlfriend", "bf", "boyfriend", "fuck", "shit", "damn", "aint", "cant", "dont", "bro", "bruh", "ngl", "fr", "tbh", "smh", "dead", "god", "negan", "walking", "dead", "lucille", "trump", "think", "its", "good", "bad", "cake", "cook", "love", "hate", "car", "post", "game", "girl", "boy", "they", "stole", "stolen", "my", "bmw", "mercedes", "audi", "police", "call", "dude", "lol", "cops", "someone", "car", "vehicle", "keys", "parked", "thief", "thieves", "help", "find", "looking", "about")
        // Anything outside letters (with their marks), digits and underscore splits a token, so
        // Turkish words stay whole. For example, "çalındı" stays one token, which is no keyword.
        val tokens = lower.split(Regex("[^\\p{L}\\p{M}0-9_]+")).filter { it.isNotBlank() }
        // Every occurrence is counted, but the result only asks whether the count is at least one,
        // so "i i i" (count 3) is treated the same as "i" (count 1).
        val matchCount = tokens.count { englishKeywords.contains(it) }
        
        // The veto checks are substring checks on the whole lowercased text, not token checks. Any
        // word containing "sen", "ben" or "bir" (for example "present", "benefit", "birthday")
        // turns an otherwise English caption false. Example: "my car got stolen" has 3 keyword
        // tokens and no veto, so it is true. "arabamı çaldılar bro" matches "bro" but contains
        // "araba", so it is false.
        return matchCount >= 1 && !lower.contains("ben") && !lower.contains("bir") && !lower.contains("sen") && !lower.contains("araba") && !lower.contains("çal")
    }

    /**
     * Returns the first topic whose substring list matches the lowercased text, so branch order is
     * the precedence rule: text that hits several lists gets the earliest one. Example: "new car
     * in gta" contains both "car" and "gta"; CARS_SPEED is tested before GAMING, so it wins. All
     * tests are plain substring checks, so short keys such as "gf", "hot", "kek" or "car" also
     * fire inside longer words. Text with no match, including an empty string, yields GENERIC.
     */
    fun detectTopic(text: String): Topic {
        // No trim or tokenising is needed here, because only contains checks follow.
        val lower = text.lowercase()
        return when {
            (lower.contains("stole") || lower.contains("stolen") || lower.contains("çalındı") || lower.contains("çaldılar") || lower.contains("hırsız") || lower.contains("thief")) &&
            (lower.contains("car") || lower.contains("bmw") || lower.contains("araba") || lower.contains("motor") || lower.contains("vehicle") || lower.contains("post")) -> Topic.STOLEN_CAR_EMERGENCY
            // Most theft words alone map to the same topic, so the vehicle condition above only
            // matters for "hırsız" and "thief", or if this line is removed or retargeted. "çaldı"
            // here also covers "çaldılar".
            lower.contains("stole") || lower.contains("stolen") || lower.contains("çalındı") || lower.contains("çaldı") -> Topic.STOLEN_CAR_EMERGENCY
            
            // This branch is tested before dating, so "negan needs a gf" resolves to
            // NEGAN_WALKING_DEAD. generateDmReply still sees the dating words through its own
            // isDating check, but it tests isNegan first.
            lower.contains("negan") || lower.contains("walking dead") || lower.contains("lucille") || lower.contains("zombie") || lower.contains("rick grimes") -> Topic.NEGAN_WALKING_DEAD
            // Dating runs before politics, food and cars, so "my gf made a cake" gets
            // GIRLFRIEND_DATING and not FOOD_OR_CAKE.
            lower.contains("gf") || lower.contains("girlfriend") || lower.contains("manita") || lower.contains("sevgili") || lower.contains("dating") || lower.contains("aşk") || lower.contains("single") -> Topic.GIRLFRIEND_DATING
            // Politics sits above food and cars, so "trump eats cake" is TRUMP_POLITICS.
            lower.contains("trump") || lower.contains("trumpe") || lower.contains("biden") || lower.contains("siyaset") || lower.contains("politics") || lower.contains("president") -> Topic.TRUMP_POLITICS
            // Food outranks cars, so "cake in my car" is FOOD_OR_CAKE.
            lower.contains("kek") || lower.contains("pasta") || lower.contains("cake") || lower.contains("yemek") || lower.contains("tatlı") || lower.contains("bake") || lower.contains("food") -> Topic.FOOD_OR_CAKE
            // "araba" and "bmw" reach this branch only when no theft word was found above. With a
            // theft word present, the same caption is STOLEN_CAR_EMERGENCY instead.
            lower.contains("araba") || lower.contains("car") || lower.contains("drift") || lower.contains("bmw") || lower.contains("porsche") || lower.contains("speed") -> Topic.CARS_SPEED
            lower.contains("oyun") || lower.contains("game") || lower.contains("steam") || lower.contains("valorant") || lower.contains("ps5") || lower.contains("gta") -> Topic.GAMING
            // Flirty keys are tested after every other content topic, so a caption with both "hot"
            // and "car" is CARS_SPEED.
            lower.contains("sexy") || lower.contains("hot") || lower.contains("thirst") || lower.contains("body") || lower.contains("thirsty") || lower.contains("çekici") || lower.contains("seksi") || lower.contains("vücut") || lower.contains("güzel vücut") || lower.contains("attractive") || lower.contains("stunning") || lower.contains("gorgeous") -> Topic.SEXY_FLIRTY
            // Confusion phrases are tested last, so they count only when no content keyword
            // matched. Of the three generators, only generateDmReply reacts to this topic; the
            // other two treat it like GENERIC.
            lower.contains("neden bahsediyorsun") || lower.contains("what are you talking about") || lower.contains("ne alaka") || lower.contains("who are you") || lower.contains("kimsin") || lower.contains("wtf") -> Topic.CONFUSION_QUESTION
            else -> Topic.GENERIC
        }
    }

    /**
     * Builds a fake comment thread for a new post. It resolves six author slots, picks the English
     * or Turkish list for the caption's topic, and returns that list with two id lists. The
     * comments are fixed per topic and language; only the values drawn from ranges change between
     * calls.
     */
    fun generateComments(caption: String, bots: List<BotProfile>): CommentGenerationResult {
        // Slot i takes bots[i] when the list is long enough, and otherwise a profile built here
        // with id "b1" to "b6". A list of two bots therefore fills b3 to b6 with these profiles,
        // an empty list uses all six, and bots after the sixth are ignored. The fallback profiles
        // are created anew on each call.
        val b1 = bots.getOrElse(0) { BotProfile("b1", "evie.noir", "Evie", "", PersonaType.FAN, "golden hour & poetry ✨") }
        val b2 = bots.getOrElse(1) { BotProfile("b2", "matteo.rossi", "Matteo", "", PersonaType.CLOUT_CHASER, "supercar enthusiast 📸") }
        // Comment text is chosen by slot position and never by personaType, so whatever bot the
        // caller places third speaks the hater lines, whatever its own persona.
        val b3 = bots.getOrElse(2) { BotProfile("b3", "sergi07", "Sergi", "", PersonaType.HATER, "saying what everyone thinks 💀") }
        val b4 = bots.getOrElse(3) { BotProfile("b4", "unicorns", "Aaliyah", "", PersonaType.HATER, "living rent free in ur head 💅") }
        val b5 = bots.getOrElse(4) { BotProfile("b5", "harrythehero", "Harry", "", PersonaType.FAN, "always on the grind 🔥") }
        val b6 = bots.getOrElse(5) { BotProfile("b6", "zara_luxe", "Zara", "", PersonaType.WEIRD_BOT, "NPC in your main quest 👁️") }

        // Language is decided once from the caption and applied to the whole list. For example,
        // "my araba" has the keyword "my" but also the "araba" veto, so every comment is Turkish.
        val isEng = isEnglishText(caption)
        // The two classifiers are independent. Adding a keyword to detectTopic does not make a
        // caption English, and adding one to the English set does not change its topic.
        val topic = detectTopic(caption)

        // In order, each entry passes: an id unique within its list, the author slot's id, the
        // text, the id of an earlier comment it answers (or null for a top-level comment), two
        // Longs that strictly increase along every list, a Boolean, and in some topics an Int
        // drawn from a range. In every reply the @mention names the parent comment's author, so
        // changing a reply's parent or author means changing the mention as well.
        val comments = when (topic) {
            // This is the longest thread: c3 to c6 form one chain in which each reply answers the
            // comment before it, alternating between b3 and its opponents. Each (a..b).random()
            // call draws independently, so repeated calls give different values in the last
            // argument.
            Topic.SEXY_FLIRTY -> {
                // The Turkish list matches the English one entry for entry (same ids, authors,
                // parents, Longs and ranges), so the thread shape is identical in both languages.
                if (isEng) listOf(
                    CommentDto("c1", b1.id, "WAIT. Who gave you permission to look like THAT 🔥😍🔥", null, 200L, 2L, true, (800..2500).random()),
                    CommentDto("c2", b3.id, "pick-me behavior incoming 💀 attention-seeking at its finest", null, 500L, 8L, false, (100..600).random()),
                    CommentDto("c3", b1.id, "@${b3.username} said by someone who wishes they looked half as good 😂🔥", "c2", 750L, 18L, true, (400..1200).random()),
                    CommentDto("c4", b3.id, "@${b1.username} bro is literally simping in the comments rn 💀", "c3", 950L, 28L, false, (200..700).random()),
                    CommentDto("c5", b4.id, "@${b3.username} jealousy is an ugly color on you ngl 💅", "c4", 1150L, 40L, true, (300..900).random()),
                    CommentDto("c6", b3.id, "@${b4.username} I'm literally just stating facts 🙄", "c5", 1400L, 55L, false, (80..350).random()),
                    CommentDto("c7", b5.id, "I had to look twice... and then a third time 😳💔", null, 1700L, 90L, true, (500..1800).random()),
                    CommentDto("c8", b2.id, "the algorithm blessed my feed today fr fr 🙏🔥", null, 2100L, 180L, true, (200..600).random()),
                    CommentDto("c9", b6.id, "physical form materializing through pixels... 👁️💫", null, 2800L, 400L, false, (30..120).random())
                ) else listOf(
                    CommentDto("c1", b1.id, "DUR. Böyle çıkma izni kim verdi sana 🔥😍🔥", null, 200L, 2L, true, (800..2500).random()),
                    CommentDto("c2", b3.id, "ilgi bağımlılığı seviyesi 9000 💀 klasik", null, 500L, 8L, false, (100..600).random()),
                    CommentDto("c3", b1.id, "@${b3.username} kıskanma bu kadar bariz olmaz 😂🔥", "c2", 750L, 18L, true, (400..1200).random()),
                    CommentDto("c4", b3.id, "@${b1.username} simp mi oluyorsun abi yavaş yavaş 💀", "c3", 950L, 28L, false, (200..700).random()),
                    CommentDto("c5", b4.id, "@${b3.username} kıskançlık hiç yakışmıyor sana 💅", "c4", 1150L, 40L, true, (300..900).random()),
                    CommentDto("c6", b3.id, "@${b4.username} sadece gerçeği söylüyorum tamam mı 🙄", "c5", 1400L, 55L, false, (80..350).random()),
                    CommentDto("c7", b5.id, "iki kez bakmak zorunda kaldım... ve üç kez 😳💔", null, 1700L, 90L, true, (500..1800).random()),
                    CommentDto("c8", b2.id, "algoritma bugün bana iyi davrandı gerçekten 🙏🔥", null, 2100L, 180L, true, (200..600).random()),
                    CommentDto("c9", b6.id, "dijital evrende cisimleşmiş enerji... 👁️💫", null, 2800L, 400L, false, (30..120).random())
                )
            }
            // This list passes no eighth argument, and neither do the Negan, dating, politics,
            // food and car lists, so those comments take CommentDto's default for it.
            Topic.STOLEN_CAR_EMERGENCY -> {
                // Only c3 is a reply; the other five comments are top-level. Both languages use
                // the same authors and Longs.
                if (isEng) listOf(
                    CommentDto("c1", b1.id, "WHAT?! Bro did you call the police yet?! Where did you park it?! 🚔😭", null, 250L, 2L, false),
                    CommentDto("c2", b3.id, "should've had a tracker on it bro, in this city that car is already in parts 💀", null, 550L, 8L, false),
                    CommentDto("c3", b1.id, "@${b3.username} shut up man his car literally just got stolen have some empathy 🤬", "c2", 850L, 25L, true),
                    CommentDto("c4", b2.id, "Drop the license plate and color bro! I'm reposting this to my story right now! 📢📲", null, 1200L, 60L, true),
                    CommentDto("c5", b5.id, "Damn bro I'm so sorry... Check nearby CCTV cameras asap! 🙏", null, 1600L, 120L, true),
                    CommentDto("c6", b6.id, "Metal and wheels vanished into the night... hope you find it 👁️", null, 2200L, 300L, false)
                ) else listOf(
                    CommentDto("c1", b1.id, "NE?! Geçmiş olsun kral hemen polisi aradın mı nerede oldu olay?! 🚔😭", null, 250L, 2L, false),
                    CommentDto("c2", b3.id, "Kaskon yok muydu geçmiş olsun o araba sanayide parçalanmıştır bile 💀", null, 550L, 8L, false),
                    CommentDto("c3", b1.id, "@${b3.username} adamın canı yanmış dalga geçme be insafsız 🤬", "c2", 850L, 25L, true),
                    CommentDto("c4", b2.id, "Plakayı ve rengi yaz acil story atıp yayalım kral! 📢📲", null, 1200L, 60L, true),
                    CommentDto("c5", b5.id, "Çok geçmiş olsun kardeşim etraftaki dükkanların güvenlik kameralarına bak hemen! 🙏", null, 1600L, 120L, true),
                    CommentDto("c6", b6.id, "Karanlık sokaklar bir gölgeyi daha yuttu 👁️", null, 2200L, 300L, false)
                )
            }
            // The two languages differ here. English has six comments, including one from b5.
            // Turkish has five, b5 never appears, and its reply c2 uses 700/15 where English uses
            // 650/12.
            Topic.NEGAN_WALKING_DEAD -> {
                if (isEng) listOf(
                    CommentDto("c1", b3.id, "bro watched Walking Dead for 5 mins and had an existential crisis 💀", null, 300L, 2L, false),
                    CommentDto("c2", b1.id, "@${b3.username} LEAVE HIM ALONE he just needs a bat wrapped in barbed wire 🏏🔥", "c1", 650L, 12L, true),
                    CommentDto("c3", b4.id, "Lucille is his only girlfriend at this point lmaooo 😭", null, 950L, 35L, false),
                    CommentDto("c4", b5.id, "Easy peasy lemon squeezy! We are all Negan bro 🖤", null, 1400L, 90L, true),
                    CommentDto("c5", b2.id, "I can introduce you to some girls bro dm me 📲🔥", null, 1800L, 180L, true),
                    CommentDto("c6", b6.id, "In the zombie apocalypse, lonely souls wander forever 👁️", null, 2300L, 420L, false)
                ) else listOf(
                    CommentDto("c1", b3.id, "Negan'ı bilmeyen de ne bileyim git önce The Walking Dead izle 💀", null, 300L, 2L, false),
                    CommentDto("c2", b1.id, "@${b3.username} boş yapma adam yeni manita arıyor rahat bırak 💅🔥", "c1", 700L, 15L, true),
                    CommentDto("c3", b4.id, "Lucille'i görsen altına yaparsın ne anlatıyon sen 😭", null, 1100L, 40L, false),
                    CommentDto("c4", b2.id, "Yeni manita başvuruları yorumda başlasın o zaman 🚀", null, 1500L, 110L, true),
                    CommentDto("c5", b6.id, "Zombiler arasında tek başına yürüyen adam 👁️", null, 2100L, 350L, false)
                )
            }
            // The thread shape differs by language. In English the hater b3 opens with c1 and b1
            // answers it. In Turkish b1 opens, b3 follows as c2, and b1's c3 answers c2. The last
            // author is b5 in English and b6 in Turkish.
            Topic.GIRLFRIEND_DATING -> {
                if (isEng) listOf(
                    CommentDto("c1", b3.id, "bro is down astronomical 💀", null, 250L, 2L, false),
                    CommentDto("c2", b1.id, "@${b3.username} where do I apply to be your new gf though? 🥺👉👈", "c1", 600L, 10L, true),
                    CommentDto("c3", b4.id, "bro posting his romantic crisis on main 😭 zero rizz", null, 900L, 30L, false),
                    CommentDto("c4", b2.id, "single king era goes hard 👑 collab on podcast?", null, 1350L, 75L, true),
                    CommentDto("c5", b5.id, "the right one will come bro keep your head up 💯", null, 1800L, 180L, true)
                ) else listOf(
                    CommentDto("c1", b1.id, "Başvuruları nereye yapıyoruz acaba? 🥺👉👈", null, 250L, 2L, true),
                    CommentDto("c2", b3.id, "Yalnızlık başına vurmuş yine drama yapıyor 💀", null, 550L, 12L, false),
                    CommentDto("c3", b1.id, "@${b3.username} kıskanma canım sıra sana gelmez zaten 💅", "c2", 900L, 35L, true),
                    CommentDto("c4", b2.id, "DM kutun dolup taşmıştır şimdi kesin 🔥", null, 1300L, 90L, true),
                    CommentDto("c5", b6.id, "Aşk biyokimyasal bir halüsinasyondur 👁️", null, 1900L, 300L, false)
                )
            }
            // This is the only topic where one comment gets two replies: in English, c2 and c3
            // both have parent c1. The Turkish list has four comments and a single reply.
            Topic.TRUMP_POLITICS -> {
                if (isEng) listOf(
                    CommentDto("c1", b3.id, "bro can't even spell trump right 💀", null, 300L, 2L, false),
                    CommentDto("c2", b4.id, "@${b3.username} he built a wall on the English grammar fr 😭", "c1", 700L, 15L, false),
                    CommentDto("c3", b1.id, "@${b3.username} let him cook his political point stands 🔥", "c1", 1200L, 45L, true),
                    CommentDto("c4", b2.id, "average twitter political debate at 3am", null, 1600L, 120L, true),
                    CommentDto("c5", b6.id, "politics is an illusion created by the simulation 👁️", null, 2100L, 300L, false)
                ) else listOf(
                    CommentDto("c1", b3.id, "Siyaset bilimci kesildin başımıza hayırdır 💀", null, 300L, 2L, false),
                    CommentDto("c2", b1.id, "@${b3.username} fikirlerini özgürce yazıyor ne batıyor sana? 💅", "c1", 750L, 16L, true),
                    CommentDto("c3", b2.id, "Seçim simülasyonu devrede beyler sakin olun 🚀", null, 1200L, 60L, true),
                    CommentDto("c4", b6.id, "Güç geçicidir, boşluk kalıcıdır 👁️", null, 1800L, 240L, false)
                )
            }
            // Both languages use the same five authors and the same thread shape. The Turkish
            // Longs differ slightly; for example, c1 has 300/3 against English 250/3.
            Topic.FOOD_OR_CAKE -> {
                if (isEng) listOf(
                    CommentDto("c1", b1.id, "Wait did you bake that? Save me a slice please 🤤❤️", null, 250L, 3L, true),
                    CommentDto("c2", b3.id, "looks dry as hell 💀 you burned it admit it", null, 600L, 12L, false),
                    CommentDto("c3", b1.id, "@${b3.username} you can't even boil water stay mad 💅", "c2", 950L, 35L, true),
                    CommentDto("c4", b2.id, "drop the recipe asap need that bulk meal 🔥", null, 1400L, 85L, true),
                    CommentDto("c5", b6.id, "Cakes are edible circles of cosmic comfort 👁️", null, 2000L, 300L, false)
                ) else listOf(
                    CommentDto("c1", b1.id, "Off enfes duruyor bana da bir dilim ayırdın mı? 🤤❤️", null, 300L, 3L, true),
                    CommentDto("c2", b3.id, "Kek biraz kuru kalmış sanki fırını fazla kaçırmışsın 💀", null, 650L, 12L, false),
                    CommentDto("c3", b1.id, "@${b3.username} sen git hazır kek ye ne anlarsın emeğe saygın olsun 💅", "c2", 950L, 35L, true),
                    CommentDto("c4", b2.id, "Masterchef vibes 🔥 acil tarif lazım!", null, 1300L, 80L, true),
                    CommentDto("c5", b6.id, "Kek evrenin merkezidir. Dilim dilim gerçeklik 👁️", null, 2200L, 450L, false)
                )
            }
            // These are the shortest lists, with four comments each. b2 opens instead of b1, and
            // b1's c3 answers the hater's c2.
            Topic.CARS_SPEED -> {
                if (isEng) listOf(
                    CommentDto("c1", b2.id, "That exhaust sound probably sounds crazy 🏎️💨", null, 250L, 2L, true),
                    CommentDto("c2", b3.id, "rental car energy ngl 💀", null, 550L, 10L, false),
                    CommentDto("c3", b1.id, "@${b3.username} you ride a bus bro sit down 💅🔥", "c2", 850L, 30L, true),
                    CommentDto("c4", b5.id, "track day when? lets race 🏁", null, 1300L, 80L, true)
                ) else listOf(
                    CommentDto("c1", b2.id, "Makine fena duruyor egzoz sesi buraya geldi 🏎️💨", null, 250L, 2L, true),
                    CommentDto("c2", b3.id, "Kiralık araba kokusu aldım uzaktan 💀", null, 550L, 10L, false),
                    CommentDto("c3", b1.id, "@${b3.username} akbilin var mı senin konuşuyorsun 💅", "c2", 850L, 30L, true),
                    CommentDto("c4", b5.id, "Gazla gitsin kral yakışır 🔥", null, 1300L, 80L, true)
                )
            }
            else -> {
                // Serves every topic without a branch above: GAMING, CONFUSION_QUESTION and
                // GENERIC. Like SEXY_FLIRTY, it passes a random Int as the last argument. The
                // Turkish list adds a sixth comment from b5 that English lacks.
                if (isEng) listOf(
                    CommentDto("c1", b1.id, "ngl this post hits different ✨", null, 250L, 3L, true, (150..500).random()),
                    CommentDto("c2", b3.id, "bro posting whatever comes to mind at 3am 💀", null, 600L, 10L, false, (40..200).random()),
                    CommentDto("c3", b1.id, "@${b3.username} let people post whatever they want haters gonna hate 💅", "c2", 950L, 40L, true, (100..400).random()),
                    CommentDto("c4", b2.id, "collab? check your DMs 📲", null, 1400L, 90L, true, (60..250).random()),
                    CommentDto("c5", b6.id, "you sent a wave into the digital ether 👁️", null, 2000L, 280L, false, (10..80).random())
                ) else listOf(
                    CommentDto("c1", b1.id, "Bunu gördüğüm an günüm güzelleşti resmen ✨🔥", null, 250L, 2L, true, (150..500).random()),
                    CommentDto("c2", b3.id, "ilgi bağımlılığı seviyesi arşa çıkmış 🥱", null, 550L, 14L, false, (40..200).random()),
                    CommentDto("c3", b1.id, "@${b3.username} beğenmiyorsan engelle geç boş yapma 💅", "c2", 850L, 40L, true, (100..400).random()),
                    CommentDto("c4", b2.id, "bu post patlar rez alın 🚀", null, 1250L, 90L, true, (80..300).random()),
                    CommentDto("c5", b5.id, "aşırı iyi vibe veriyor 🎧", null, 1700L, 200L, true, (60..250).random()),
                    CommentDto("c6", b6.id, "zaman dondu ve bu post belirdi 👁️", null, 2100L, 500L, false, (10..80).random())
                )
            }
        }

        // Picks a topic-dependent list of slot ids, returned as the result's third field. b1's id
        // is always first, and only the stolen-car, Negan and flirty topics add a second id.
        // Politics, cars, gaming, confusion and generic fall to the else branch with b1 alone.
        // Dating and food have explicit branches, but they give the same one-element list.
        val dmTriggers = when (topic) {
            Topic.STOLEN_CAR_EMERGENCY -> listOf(b1.id, b2.id)
            Topic.NEGAN_WALKING_DEAD -> listOf(b1.id, b3.id)
            Topic.GIRLFRIEND_DATING -> listOf(b1.id)
            Topic.FOOD_OR_CAKE -> listOf(b1.id)
            Topic.SEXY_FLIRTY -> listOf(b1.id, b5.id)
            else -> listOf(b1.id)
        }

        // The second field always holds the ids of slots b2 and b5, regardless of topic or
        // language; listOfNotNull would drop one only if it were null. Because every slot has a
        // fallback, all three fields are filled even when bots is empty.
        return CommentGenerationResult(
            comments,
            listOfNotNull(b2.id, b5.id),
            dmTriggers
        )
    }

    /**
     * Chooses one opening line for a bot. Language and topic come from the caption through the two
     * classifiers, the topic picks the branch, and bot.personaType picks the line. No randomness
     * is involved, so the same bot and caption always give the same string. Example: a null
     * caption becomes "", which has no tokens (so not English) and matches no topic, so a FAN bot
     * gets the Turkish generic line.
     */
    fun generateDmOpener(bot: BotProfile, postCaption: String?): String {
        val caption = postCaption ?: ""
        val isEng = isEnglishText(caption)
        // Only the caption decides the topic branch; the bot's persona has no effect on which
        // branch is taken.
        val topic = detectTopic(caption)

        // GAMING, CONFUSION_QUESTION, TRUMP_POLITICS and CARS_SPEED have no opener of their own
        // and take the final else branch.
        return when (topic) {
            Topic.SEXY_FLIRTY -> {
                // Language here depends only on the caption, unlike generateDmReply, which also
                // looks at earlier user messages.
                if (isEng) {
                    // This persona when has no else branch. Because it is used as an expression,
                    // it must cover every PersonaType constant, so these five cases are all the
                    // constants. Adding a constant means adding a case to every such when in this
                    // object; the food and too-short branches have else and would take it without
                    // a change.
                    when (bot.personaType) {
                        PersonaType.FAN -> "HOW?? HOW DO YOU LOOK LIKE THAT?! I'm literally fanning myself 🔥😭🔥"
                        PersonaType.SECRET_ADMIRER -> "okay I need to confess... that post had me speechless for 5 minutes 😳💔"
                        PersonaType.HATER -> "you know posting thirst traps for attention is giving main-character disorder 💀"
                        PersonaType.CLOUT_CHASER -> "okay that look could go viral — let me reshare and credit you 📲🔥"
                        PersonaType.WEIRD_BOT -> "your aura disrupted my feed's electromagnetic frequency 👁️💫"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> "NASIL?! BU KADAR GÜZEL NASIL OLUNUR?! Kendimizi toparlayamıyoruz 🔥😭🔥"
                        PersonaType.SECRET_ADMIRER -> "itiraf etmem lazım... o postunu görünce 5 dakika dondum olduğum yerde 😳💔"
                        PersonaType.HATER -> "thirst trap atmak için hesap mı açtın yani ilginç konsept 💀"
                        PersonaType.CLOUT_CHASER -> "o görünüm viral olur yemin ederim — seni etiketleyerek paylaşayım mı? 📲🔥"
                        PersonaType.WEIRD_BOT -> "auran feed'imin elektromanyetik frekansını bozdu 👁️💫"
                    }
                }
            }
            // A theft word with no vehicle word still lands here (for example "stole my heart"),
            // because detectTopic's second theft branch needs no vehicle.
            Topic.STOLEN_CAR_EMERGENCY -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> "omg I saw your post!! Did they really steal your car?! Are you okay?! 😭💔"
                        PersonaType.SECRET_ADMIRER -> "I saw what happened to your car... do you need a ride anywhere? I'm here for you 🥺"
                        PersonaType.HATER -> "saw your BMW got stolen lmao that's what happens when you flex too hard 💀"
                        PersonaType.CLOUT_CHASER -> "bro send me the details and photos of the stolen car, I'll blast it on my stories! 📢"
                        PersonaType.WEIRD_BOT -> "cars vanish into the void. Hope you recover what was taken 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> "postunu gördüm inanamıyorum! Arabanı gerçekten mi çaldılar çok geçmiş olsun?! 😭💔"
                        PersonaType.SECRET_ADMIRER -> "araba postunu gördüm çok üzüldüm... bir yere gitmen gerekirse seni bırakabilirim 🥺"
                        PersonaType.HATER -> "araban çalınmış kanka çok hava atıyordun nazar değdi 💀"
                        PersonaType.CLOUT_CHASER -> "çalınan arabanın plaka ve modelini at acil sayfada paylaşayım kral! 📢"
                        PersonaType.WEIRD_BOT -> "kayıp nesneler boşlukta kaybolur, umarım bulursun 👁️"
                    }
                }
            }
            Topic.NEGAN_WALKING_DEAD -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> "omg did you just discover Negan?! We need to talk about Lucille right now! 🏏🔥"
                        PersonaType.SECRET_ADMIRER -> "saw your post about Negan & needing a gf... are you safe from zombies? 🥺"
                        PersonaType.HATER -> "bro thinks he is Rick Grimes in the apocalypse 💀 sit down"
                        PersonaType.CLOUT_CHASER -> "yo the Walking Dead hype is back, we should stream that together bro 📲"
                        PersonaType.WEIRD_BOT -> "Negan is just another lost ghost in this simulation 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> "Negan postun efsaneydi! Lucille'i biliyor musun cidden? 🔥"
                        PersonaType.SECRET_ADMIRER -> "Negan postunu gördüm... seni zombilerden koruyabilirim belki? 🥺"
                        PersonaType.HATER -> "Negan kim diye soracak kadar dizi kültürün sıfır mı cidden 💀"
                        PersonaType.CLOUT_CHASER -> "Negan konusu patlar birlikte içerik çıkaralım mı? 🚀"
                        PersonaType.WEIRD_BOT -> "Lucille'in fısıltısı kıyameti getirdi 👁️"
                    }
                }
            }
            // Any caption containing a dating key such as "gf" or "single" reaches this branch, as
            // long as no theft or Walking Dead key matched first.
            Topic.GIRLFRIEND_DATING -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> "did you find a new gf yet or is the application still open? 👀❤️"
                        PersonaType.SECRET_ADMIRER -> "hey... saw your post saying you need a new gf... I'm right here 🥺👉👈"
                        PersonaType.HATER -> "posting about needing a gf on main is crazy desperation bro 💀"
                        PersonaType.CLOUT_CHASER -> "wingman duties available bro, check my connections 📲"
                        PersonaType.WEIRD_BOT -> "love is a glitch in human programming 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> "manita buldun mu yoksa başvurular devam ediyor mu? 👀❤️"
                        PersonaType.SECRET_ADMIRER -> "postunu gördüm de... yeni manita arıyorsan ben buradayım 🥺👉👈"
                        PersonaType.HATER -> "sosyal medyada manita aramak da ne bileyim yani 💀"
                        PersonaType.CLOUT_CHASER -> "ayarlarız kral sana birini rahat ol 🔥"
                        PersonaType.WEIRD_BOT -> "yalnızlık ruhun karanlık aynasıdır 👁️"
                    }
                }
            }
            // CLOUT_CHASER and WEIRD_BOT share the else line here, so both personas send the same
            // opener for food posts, in either language.
            Topic.FOOD_OR_CAKE -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> "that cake looked so good! Did you save a slice for me please? 🤤❤️"
                        PersonaType.SECRET_ADMIRER -> "can you bake something sweet for me next time? 🥺"
                        PersonaType.HATER -> "did you really brag about that dry cake bro 💀"
                        else -> "food post went crazy 🔥"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> "bana da bir dilim kek ayırdın mı lütfen de ki evet 😭❤️"
                        PersonaType.SECRET_ADMIRER -> "bana da kek yapar mısın bir gün? 🥺"
                        PersonaType.HATER -> "gerçekten o yanık keki mi paylaştın 💀"
                        else -> "kek enfes görünüyordu afiyet olsun 🔥"
                    }
                }
            }
            else -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> "your post was iconic fr! How are you doing? 🔥"
                        PersonaType.SECRET_ADMIRER -> "saw your post... looking cute ngl 🥺"
                        PersonaType.HATER -> "you really thought you cooked with that post 💀"
                        PersonaType.CLOUT_CHASER -> "let's collab on something big bro 📲"
                        PersonaType.WEIRD_BOT -> "your post shifted the timeline 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> "postun harikaydı günümü güzelleştirdin ✨❤️"
                        PersonaType.SECRET_ADMIRER -> "postunu gördüm de... çok tatlıydın 🥺"
                        PersonaType.HATER -> "gerçekten bunu mu paylaştın cidden mi 💀"
                        PersonaType.CLOUT_CHASER -> "post çok iyiydi collab yapalım mı? 🔥"
                        PersonaType.WEIRD_BOT -> "gönderin evrenin dengesini değiştirdi 👁️"
                    }
                }
            }
        }
    }

    /**
     * Answers one user message in character. It computes language, topic and nine intent flags,
     * then returns a line for the first flag that is true, in a fixed order. The line is chosen by
     * bot.personaType and, for most personas, drawn at random from a small list after removing
     * lines the bot already sent. History is the only memory between turns; the function keeps
     * nothing itself.
     */
    fun generateDmReply(bot: BotProfile, userMessage: String, history: List<DmMessageDto>): String {
        // Language is sticky. Once any earlier user message in history reads as English, replies
        // stay English even when the new message is Turkish. Bot messages are skipped, so the
        // bot's own English lines never switch the language. Example: history holds the user's
        // "how are you" and the new message is "tamam". isEnglishText("tamam") is false, but the
        // history check is true, so the English short-ack lines are used.
        val isEng = isEnglishText(userMessage) || history.any { !it.fromBot && isEnglishText(it.text) }
        // Topic comes from the current message only, so an earlier mention of Negan or a stolen
        // car does not carry over to this reply.
        val topic = detectTopic(userMessage)
        // Trimming matters for the exact-match set and the length test below: " ok " still counts
        // as a short acknowledgement, and "  a " has length 1.
        val lower = userMessage.lowercase().trim()
        
        // Matching is literal, so both "birşey" and "bir şey" are listed, and the English form is
        // checked with and without the apostrophe.
        val isDenial = lower.contains("birşey demedim") || lower.contains("bir şey demedim") || lower.contains("demedim ki") || lower.contains("didnt say") || lower.contains("didn't say")
        // Unlike the other flags, this one needs the whole message to equal an entry. "ok thanks"
        // is therefore not a short ack and falls through to the gratitude check.
        val isShortAck = lower in setOf("k", "ok", "tmm", "okay", "olur", "peki", "tamam")
        val isGratitude = lower.contains("teşekkür") || lower.contains("tesekkur") || lower.contains("sağol") || lower.contains("sagol") || lower.contains("eyvallah") || lower.contains("thanks") || lower.contains("thx")
        // detectTopic returns CONFUSION_QUESTION only when no earlier topic matched, so the extra
        // "ne alaka" check also catches confusion in a message like "negan ne alaka". Because
        // isConfused is tested before isNegan, that message gets a confused reply.
        val isConfused = topic == Topic.CONFUSION_QUESTION || lower.contains("ne alaka") || lower.contains("what do you mean") || lower.contains("alakasız")
        // This flag is tested after gratitude and confusion, so "thanks, how are you" is answered
        // as gratitude.
        val isAskingState = lower.contains("nasılsın") || lower.contains("nasilsin") || lower.contains("naber") || lower.contains("napiyosun") || lower.contains("ne yapıyorsun") || lower.contains("how are you") || lower.contains("sup")
        // This flag is broader than the topic: a theft word alone is enough, with or without a
        // vehicle. "hırsız telefonumu aldı" has topic GENERIC but still gets the stolen-car lines.
        // "thief" is not in this list, so it counts only through the topic, which also needs a
        // vehicle word.
        val isStolenCar = topic == Topic.STOLEN_CAR_EMERGENCY || lower.contains("stole") || lower.contains("stolen") || lower.contains("çal") || lower.contains("hırsız")
        // Only "negan" is added here; other Walking Dead words count only through the topic, which
        // they reach only when no theft word appears.
        val isNegan = topic == Topic.NEGAN_WALKING_DEAD || lower.contains("negan")
        // "girl" also covers "girlfriend". This flag is tested after stolen-car and Negan, so
        // "negan stole my girl" gets a stolen-car reply.
        val isDating = topic == Topic.GIRLFRIEND_DATING || lower.contains("gf") || lower.contains("girl") || lower.contains("sevgili") || lower.contains("manita")
        // This is the last test before the catch-all and is reached only when none of the eight
        // flags above matched. So "ok" (short ack) and "gf" (dating) never land here, while "ya"
        // or an empty message do.
        val isTooShort = lower.length <= 2
        
        // Avoid repetition by checking history replies
        val previousBotReplies = history.filter { it.fromBot }.map { it.text.trim() }
        
        // Drops options that exactly equal a previous bot reply, then picks one of the rest at
        // random. When every option has been used, it picks from the full list, so repeats start
        // only after a list is used up. Example: with three FAN options and two already in
        // history, the third is returned for certain; with all three in history, any of them may
        // come. Every call passes a non-empty list, which random() requires.
        fun pickNonRepeating(options: List<String>): String {
            // The comparison is exact, so a line that differs from a sent one only in spacing or
            // emoji counts as new. Options are compared against the trimmed history text.
            val filtered = options.filter { !previousBotReplies.contains(it) }
            return if (filtered.isNotEmpty()) filtered.random() else options.random()
        }

        // First matching intent wins
        return when {
            isDenial -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Haha I know, just loved hearing from you anyway! What are you doing right now? 👀", "Your silence speaks volumes bestie haha! But tell me, how is your day going? ✨", "Fair enough haha! Just wanted to chat with you tbh 😊"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("I know... I just get happy whenever you reply at all 🥺👉👈", "Sorry, I just wanted an excuse to talk with you a bit more 🤍", "Even a short reply from you makes my day brighter honestly 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("yeah exactly, so why did you text back then 💀", "awkward silence on main... classic bro 🥱", "don't strain yourself typing too much lmao"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("All good bro, actions speak louder anyway! Working on any new projects? 🚀", "Haha gotcha! Staying lowkey, I respect the grind 🔥", "No worries king, stay tuned for the next drop 📲"))
                        // WEIRD_BOT returns one fixed line here and in most intents below, without
                        // going through pickNonRepeating, so it repeats the same reply whenever
                        // the intent comes back. Only the final catch-all gives it a list.
                        PersonaType.WEIRD_BOT -> "Silence carries more weight than ten thousand keystrokes 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Haha olsun ya, sesini duymak yetti! Günün nasıl geçiyor anlat bakalım? 👀", "Farkındayım sadece muhabbet açmak istedim haha! Ne yapıyorsun şu an? ✨", "Olsun sessizliğin bile karizma valla haha! Keyifler nasıl? ❤️"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("Biliyorum... Sadece seninle biraz daha konuşabilmek için bahane arıyordum 🥺👉👈", "Özür dilerim seni sıktıysam... Sadece yazman bile beni mutlu ediyor 🤍", "Bir şey demesen de burada olduğunu bilmek güzel 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("E madem bir şey demedin niye cevap yazıyorsun o zaman 💀", "İki kelimeyi bir araya getiremedin tabii normal 🥱", "Boş yapma rekoru kırıyorsun şu an tebrikler 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("Sıkıntı yok kral az laf çok iş diyorsun yani! Yeni projeler ne alemde? 🚀", "Anladım gizemli takılıyoruz haha, saygı duydum 🔥", "Rahat ol king, akışına bırakıyoruz 📲"))
                        PersonaType.WEIRD_BOT -> "Sessizlik, söylenmemiş kelimelerin en gürültülü yankısıdır 👁️"
                    }
                }
            }
            // Reached only by an exact message such as "ok" or "tamam". Every persona except
            // WEIRD_BOT has three options here in both languages, so after three short acks in one
            // chat the filter is empty and repeats begin.
            isShortAck -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Wait why so dry with the 'okay' haha?! Did I say something wrong? 🥺", "Cold response alert! Haha don't leave me hanging, tell me what you're up to! ✨", "Okay king! Anything fun planned for today? 👀"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("You seem quiet... is everything alright? 🥺", "I hope you're having a gentle day... I'm here if you want to talk 🤍", "Don't let me bother you if you're busy okay? Take care 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("one word replies? Bro thought he was texting his crush 💀", "dry texter detected, opinion rejected 🥱", "k. 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("Short and sweet, love that efficiency! Keep hustling 🚀", "Copy that! Catch you on the next post 📲", "Bet! Stay locked in bro 🔥"))
                        PersonaType.WEIRD_BOT -> "Acknowledgment logged in the central simulation ledger 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Aaa trip mi atıyorsun böyle tek kelime 'tamam' falan haha 🥺", "Ne kadar soğuk bir 'tamam' bu böyle! Ne yapıyorsun anlat biraz buzları eritelim 👀", "Tamam diyip geçiştirme ya haha, günün nasıl geçti onu söyle? ✨"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("Biraz yorgun veya moralsiz gibisin... Her şey yolunda mı? 🥺", "Seni meşgul ettiysem özür dilerim... Kendine çok iyi bak lütfen 🤍", "Canını sıkan bir şey varsa dinlemeye hazırım her zaman 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("Tek kelimeyle cevap verince havalı olduğunu sanıyor 💀", "Klavye masrafı yapma aman parmakların yorulmasın 🥱", "Peki canım peki 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("Kısa ve net, vizyoner adamın hali başka! Devam 🚀", "Anlaşıldı kral, bir sonraki postta görüşürüz 📲", "Tamamdır, radarımızdasın unutma 🔥"))
                        PersonaType.WEIRD_BOT -> "Bir kabulleniş daha zamanın sonsuz nehrine bırakıldı 👁️"
                    }
                }
            }
            // Both dotted and undotted spellings ("teşekkür"/"tesekkur", "sağol"/"sagol") are
            // listed, because the checks are literal.
            isGratitude -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Anytime bestie!! You deserve all the praise honestly ❤️✨", "No problem at all! Always got your back no matter what! 🙌", "You never have to thank me, you're literally my favorite creator here! 🥺"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("You're very welcome... seeing you happy makes me really happy too 🤍", "Anytime... really, I'm always happy to be here for you 🥺👉👈", "It's nothing at all... you deserve the sweetest things in the world 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("don't thank me, I was just stating the obvious 💀", "you're welcome I guess, don't get used to it 🥱", "whatever man 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("Always bro! Teamwork makes the dream work 🚀", "Anytime king! Let's keep supporting each other's grind 📲", "Salute bro! Catch you on the next stream 🔥"))
                        PersonaType.WEIRD_BOT -> "Gratitude is a positive frequency in a chaotic universe 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Rica ederim ne demek ya!! Sen her zaman en iyisini hak ediyorsun ❤️✨", "Lafı bile olmaz kral her zaman yanındayım sonuna kadar! 🙌", "Teşekkür etmene gerek bile yok, buradaki en sevdiğim kişisin valla! 🥺"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("Rica ederim... Yüzünü birazcık güldürebildiysem ne mutlu bana 🤍", "Ne demek... Senin için her zaman buradayım biliyorsun değil mi? 🥺👉👈", "Lafı bile olmaz, sen her zaman en güzellerine layıksın 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("Çok da teşekkür etme hemen havaya girme 💀", "Rica ederim hadi yine iyisin iyiliğim tuttu 🥱", "Aman eksik olma 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("Her zaman kral! Dayanışma şart bu mecrada 🚀", "Eyvallah kardeşim, birbirimizin arkasındayız her daim 📲", "Cansın, birlikte büyüyeceğiz inşallah 🔥"))
                        PersonaType.WEIRD_BOT -> "Minnet duygusu frekansları uyumlu kılar 👁️"
                    }
                }
            }
            // Also reached by a plain "who are you" or "wtf", because those messages set the
            // CONFUSION_QUESTION topic without any extra substring.
            isConfused -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Haha sorry my brain just glitched! I was thinking about your old post 😅 What are you up to right now?", "My bad haha, got a little carried away! Let's reset: how was your day today? ✨", "Haha ignore my randomness! Seriously though, how are you feeling today? 👀"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("Sorry... I got a little nervous and said something silly 🥺👉👈", "I'm sorry if that was weird... I just wanted to keep chatting with you 🤍", "Forgive my awkwardness haha... What are you doing today? 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("lmao you can't even follow a simple joke? Skill issue 💀", "you really don't get it do you? Classic 🥱", "never mind bro, went way over your head 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("Haha just testing the algorithm response time bro! How's the grind going? 🚀", "Never mind that, big ideas come with crazy thoughts! What's next for you? 🔥", "All good king, let's switch gears. Any new content coming? 📲"))
                        PersonaType.WEIRD_BOT -> "Relevance is merely a construct of linear perception 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Haha ay pardon kafam gitti bir an! Eski bir postuna takılmıştım 😅 Şu an ne yapıyorsun?", "Kusura bakma ya bazen böyle saçmalıyorum haha! Nasılsın asıl günün nasıl geçti? ✨", "Haha benim randomluğumu mazur gör! Sen nasılsın keyfin yerinde mi? 👀"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("Özür dilerim... Biraz heyecanlandım galiba saçma bir şey söyledim 🥺👉👈", "Kusura bakma garip olduysa... Sadece muhabbeti devam ettirmek istemiştim 🤍", "Sakar konuşmalarımı affet haha... Bugün neler yaptın? 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("Espriyi bile anlayamadın ya zeka seviyen beni büyülüyor 💀", "Aşırı zorlama espriydi kabul ediyorum ama senin de anlama kapasiten bu kadar 🥱", "Neyse kanka boşver kafan fazla yanmasın 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("Haha algoritma testi yapıyordum kral tepki hızına baktım! Ee ne var ne yok? 🚀", "Boşver onu vizyoner kafalar bazen anlaşılmaz! Yeni planların ne anlat bakalım? 🔥", "Sıkıntı yok king konuyu değiştirelim. Yeni post ne zaman geliyor? 📲"))
                        PersonaType.WEIRD_BOT -> "Alaka ve nedensellik sadece bir yanılsamadır 👁️"
                    }
                }
            }
            // Example: "naber" has no English keyword token, so with no English user message in
            // history the Turkish list is used.
            isAskingState -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Seeing your message literally made my whole day 100x better!! How about you bestie? ❤️✨", "I'm super energetic! Just scrolling and waiting for your next post haha! How are you? 🙌", "Doing amazing now that you texted! What are you up to today? 👀"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("I was thinking about you actually... so I'm doing really good now 🥺🤍", "A bit tired, but hearing from you always gives me peace 😊 How was your day?", "I'm good... especially now that we're talking. How are you feeling? 👉👈"))
                        PersonaType.HATER -> pickNonRepeating(listOf("bored out of my mind scrolling this trash app tbh 💀 you?", "alive unfortunately, watching people embarrass themselves on main 🥱", "same old, roasting people with terrible takes 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("On the 24/7 grind bro! Working on scaling and new drops 🚀 How's your hustle?", "Busy building the empire king! Always moving! What's your focus today? 🔥", "Energized! Checking analytics and planning collaborations 📲"))
                        PersonaType.WEIRD_BOT -> "Floating between temporal coordinates. How does consciousness treat you today? 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Sen yazdın ya günüm bin kat güzelleşti resmen!! Sen nasılsın kral? ❤️✨", "Aşırı enerjik! Buralarda takılıp yeni postunu bekliyordum haha, sen ne yapıyorsun? 🙌", "Bomba gibiyim valla! Günün nasıl geçiyor keyfin nasıl? 👀"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("Aklımdan sen geçiyordun tam... Şimdi çok daha iyiyim 🥺🤍", "Biraz yorgundum ama senin mesajını görünce enerjim yerine geldi 😊 Sen nasılsın?", "İyiyim... Hele seninle konuşurken çok daha huzurluyum 👉👈 Günün nasıldı?"))
                        PersonaType.HATER -> pickNonRepeating(listOf("Bu saçma sapan uygulamada boş boş kaydırıyorum işte sıkıntıdan 💀 sen?", "Hâlâ hayattayız maalesef, milletin cringe hallerini izliyorum 🥱", "Aynı işte millete laf yetiştiriyorum 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("7/24 grind devam kral! Yeni projeler, koşturmaca 🚀 Sende durumlar ne?", "İş güç koşturuyoruz kardeşim, vizyon büyük! Neler yapıyorsun bakalım? 🔥", "Enerji tavan! İstatistiklere bakıp içerik planlıyorum 📲"))
                        PersonaType.WEIRD_BOT -> "Zaman çizgileri arasında süzülüyorum. Bilinç durumun nasıl bugün? 👁️"
                    }
                }
            }
            // Example: "my car got stolen" is English and STOLEN_CAR_EMERGENCY, and none of the
            // five earlier flags fire, so a CLOUT_CHASER bot gets one of its three lines from this
            // branch.
            isStolenCar -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Wait WHAT?! They actually stole it?! Bro I'm so sorry, have you contacted the police?! 🚔💔", "No way... that is terrible!! Where was it parked? Did anyone see anything?! 😭", "I really hope they catch the thieves and you get it back in one piece!! Keep us updated! 🙏"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("I'm so sorry that happened to you... please let me know if you need any help or a ride anywhere 🥺", "That's awful... are you feeling okay? Don't stress too much, things can be replaced but you are safe 🤍", "I'm here for you if you need someone to talk to, stay strong okay? 🥺"))
                        PersonaType.HATER -> pickNonRepeating(listOf("damn that sucks for real though, even I wouldn't wish a stolen car on someone 💀 hope insurance covers it", "tough luck bro... check local scrap yards or shipping containers ASAP before it's gone for good 💀", "did you leave the keys inside or what?! either way that's brutal man"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("Bro send me the license plate and pictures, I'll post it on all my social handles right now! 📢", "Car theft is wild these days... let's get the community looking for it! 📲", "Check any nearby shops for security camera footage immediately bro! 🏎️"))
                        PersonaType.WEIRD_BOT -> "A loss in the physical realm... may justice track down what vanished 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Ne diyorsun sen?! Gerçekten mi çaldılar, polisi aradın mı hemen nerede oldu bu olay?! 😭💔", "İnanamıyorum ya nasıl olur böyle bir şey?! Etrafta kamera falan yok muydu hiç?! 🚔", "Çok büyük geçmiş olsun kardeşim inşallah en kısa sürede sapasağlam bulunur! 🙏"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("Çok ama çok geçmiş olsun... Bir yere gitmen gerekirse beni ara lütfen hemen gelirim 🥺", "Çok üzüldüm gerçekten... Sen iyisin ya gerisi bir şekilde hallolur lütfen canını çok sıkma 🤍", "Yapabileceğim herhangi bir şey varsa çekinmeden söyle lütfen olur mu? 🥺"))
                        PersonaType.HATER -> pickNonRepeating(listOf("Valla geçmiş olsun, dalga geçmeyelim bu sefer. Kaskon vardır inşallah sanayide parçalamadan bulurlar 💀", "Olay nerede oldu? Çekicilere falan da sor bazen yanlış parktan çekip gidiyorlar 💀", "Çok kötü durum geçmiş olsun kanka, umarım polisler erken davranır"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("Plakayı ve fotoğrafı gönder acil story atıp herkese yayalım kral! 📢", "Hemen sosyal medyadan yayalım binlerce kişi görür illa ki bir gören çıkar! 📲", "Etraftaki esnafın güvenlik kameralarını taradın mı acil bakmak lazım! 🏎️"))
                        PersonaType.WEIRD_BOT -> "Kayıp bir parça sokaklarda aranıyor... umarım bulunur 👁️"
                    }
                }
            }
            // This flag is tested after isStolenCar, so a message that mixes Negan with any theft
            // substring goes to the stolen-car branch instead.
            isNegan -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Negan is the baddest villain ever! That leather jacket and Lucille... iconic fr! Did you just start season 7? 🏏🔥", "We are all Negan! Honestly best character arc in TV history 🙌", "Easy peasy lemon squeezy! Are you team Rick or team Negan? 👀"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("I would protect you from Negan anytime... or maybe you would protect me? 🥺", "Negan is scary... but I feel safe when I talk with you 🤍", "Zombie apocalypse when? As long as we're on the same team 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("imagine not knowing Negan in 2026 lmao. Glenn deserved better though 💀", "bro talks like he survived an apocalypse 🥱 sit down", "you wouldn't last 5 minutes against the Saviors bro 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("Negan's quotes make top tier TikTok audio fr, we should do an edit 📲", "That villain energy is viral content gold bro 🚀", "Let's drop a reel about Negan and Lucille, guaranteed views 🔥"))
                        PersonaType.WEIRD_BOT -> "we are all Negan. In the end, only the bat remains 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("Negan The Walking Dead'in en efsane kötüsü! O deri ceket ve Lucille... 7. sezonda mısın yoksa? 🏏🔥", "Hepimiz Negan'ız kral! Glenn'e çok üzüldüm ama Negan karizması bambaşka 🙌", "Lucille hazır mı reis? Zombi kıyametinde seni lider yapıyoruz haha! ✨"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("Zombi kıyametinde seni korurdum merak etme... 🥺", "Negan çok korkunç biri ama senin yanında kimse bana zarar veremez gibi hissediyorum 🤍", "Seninle dünyanın sonu gelse bile korkmam galiba... 👉👈"))
                        PersonaType.HATER -> pickNonRepeating(listOf("Negan'ı daha yeni mi öğrendin cidden Glenn'in ahı tuttu seni 💀", "Dizi kültürün sıfır ama burada ahkam kesiyorsun maşallah 🥱", "Negan'ı görsen dizlerin titrer kanka boş yapma 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("Negan editleri aşırı izleniyor bir tane patlatalım mı? 🚀", "O sahneler TikTok'ta milyon izleniyor acil ses kullanıp içerik üretelim 📲", "Kurtarıcılar çetesi toplansın o zaman, vizyoner proje 🔥"))
                        PersonaType.WEIRD_BOT -> "hepimiz Negan'ız. Kıyamet çoktan başladı 👁️"
                    }
                }
            }
            // Dating lines appear only when no stolen-car or Negan signal is present. "gf" or
            // "girl" alone is enough, even if detectTopic returned some other topic.
            isDating -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("anyone would be lucky to have you tbh! Don't settle for less! ❤️", "you deserve a 10/10 queen! Keep your standards high king! 👑", "applications for your girlfriend are probably filling up in DMs haha 🙌"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("honestly... what kind of girlfriend are you looking for? Asking for a friend... 🥺👉👈", "any girl would be lucky to have you... I mean it 🤍", "don't worry about being single, the right one is closer than you think 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("with that texting speed you ain't getting a gf anytime soon bro 💀", "down astronomical on main... bro have some shame 🥱", "zero rizz detected, try gym first 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("put yourself out there bro, get on gym grind and the girls will flock 🔥", "status and confidence bring everything bro, keep building that brand 🚀", "wingman duties available anytime bro 📲"))
                        PersonaType.WEIRD_BOT -> "seeking connection in an interconnected void... fascinating 👁️"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("senin gibi birini kaçıran çok üzülür valla, değerini bilsinler! ❤️", "başvuruları nereye yapıyoruz diye soran yüzlerce kişi vardır kesin haha! 👑", "sen her şeyin en güzeline layıksın kral acele etme! 🙌"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("nasıl bir sevgili arıyorsun peki... bir arkadaşım için soruyorum da 🥺👉👈", "seninle olan kız dünyanın en şanslı insanı olur bence... 🤍", "yalnızım diye üzülme, doğru insan bazen düşündüğünden çok daha yakındadır 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("bu tavırla zor bulursun kanka baştan söyleyeyim 💀", "sosyal medyada manita aramak da ne bileyim yani sıfır karizma 🥱", "önce bi saçını sakalını düzelt kanka sonra manita düşünürsün 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("spora başla kral, karizma yap gerisi çorap söküğü gibi gelir 🔥", "vizyonunu yükselt kardeşim kadınlar başarıyı sever devam et çalışmaya 🚀", "ayarlarız sana birini çevre geniş rahat ol sen 📲"))
                        PersonaType.WEIRD_BOT -> "kalpler boşlukta birbirini arayan yankılardır 👁️"
                    }
                }
            }
            // The persona when here has an else, so CLOUT_CHASER and WEIRD_BOT both return "???".
            // SECRET_ADMIRER has only two options, so its filter empties after two such messages.
            isTooShort -> {
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("you okay? you just typed a single letter haha 👀", "keyboard glitch? what's up? 😅", "tell me more!!"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("are you okay? thinking of you 🥺", "accidentally sent? 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("bro is typing in hieroglyphics 💀", "did your cat walk on the keyboard? 💀", "type whole words bro"))
                        else -> "???"
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("yanlış bastın galiba haha ne oldu? 👀", "harf mi kaçtı klavyeden haha 😅", "anlat dinliyorum!"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("iyi misin... bir şey mi oldu? 🥺", "yanlışlıkla mı gitti acaba? 😊"))
                        PersonaType.HATER -> pickNonRepeating(listOf("klavyeye mi oturdun kanka düzgün yaz 💀", "tek harfle ne anlatmaya çalışıyorsun acaba 🥱", "harf israfı yapma bari 💀"))
                        else -> "???"
                    }
                }
            }
            else -> {
                // Default for any message no flag matched. Here every persona, including
                // WEIRD_BOT, picks from a list: four options each, three for WEIRD_BOT. That makes
                // this the branch with the most variety in both languages.
                if (isEng) {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("fr?! That's so cool tell me more!! 🔥", "omg yes!! You always have the best takes honestly! 🙌", "I knew you were awesome but this confirms it haha ❤️", "literally love this conversation, don't stop! ✨"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("hearing from you made my day honestly 🥺", "tell me more about what you're doing right now! ✨", "you're really fun to talk to, you know that right? 😊", "I always look forward to seeing your notifications 🤍"))
                        PersonaType.HATER -> pickNonRepeating(listOf("you're still talking? bro go touch some grass 💀", "mid take honestly but go off I guess 🥱", "nah that ain't it chief, try again 💀", "who asked though? 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("that's what I'm talking about! Big moves only 🚀", "we gotta capitalize on that energy bro 📲", "valid point, let's keep grinding 🔥", "lock in king, greatness is loading 💯"))
                        PersonaType.WEIRD_BOT -> pickNonRepeating(listOf("do the characters in your dreams dream of you? 👁️", "every message is a sequence in the cosmic code 🌌", "interesting perspective from this realm 👁️"))
                    }
                } else {
                    when (bot.personaType) {
                        PersonaType.FAN -> pickNonRepeating(listOf("seninle böyle sohbet etmek aşırı sardı valla! 🔥", "anlat anlat merak ettim bugün neler yaptın başka? 👀", "senin mizahına ve tarzına cidden bayılıyorum haha ❤️", "buradaki en samimi sohbet bu oldu kesinlikle! ✨"))
                        PersonaType.SECRET_ADMIRER -> pickNonRepeating(listOf("senden mesaj gelince kalbim hızlandı resmen 🥺", "anlat dinliyorum, seninle konuşmak çok huzur veriyor ✨", "keşke daha sık yazışabilsek... 😊", "seninle sohbet etmek o kadar iyi hissettiriyor ki 🤍"))
                        PersonaType.HATER -> pickNonRepeating(listOf("hâlâ yazıyor musun biraz dışarı çık hava al kanka 💀", "pek sarmadı bu muhabbet ama devam et bakalım 🥱", "bence hiç öyle değil ama sen bilirsin tabii 💀", "kim sordu ki acaba 💀"))
                        PersonaType.CLOUT_CHASER -> pickNonRepeating(listOf("işte vizyon bu kardeşim aynen devam! 🚀", "bunu içerik yapıp patlatalım bak gör izlenmeyi 📲", "güzel kafa, takibe devam 🔥", "odaklan kral, zirveye oynuyoruz 💯"))
                        PersonaType.WEIRD_BOT -> pickNonRepeating(listOf("rüyandaki insanlar uyanınca nereye gidiyor? 👁️", "her harf ekranda birer piksel yanılsaması 🌌", "zaman akıyor ama biz hep buradayız 👁️"))
                    }
                }
            }
        }
    }
}
