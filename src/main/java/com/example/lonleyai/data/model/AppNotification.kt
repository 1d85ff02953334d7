/*
 * Models the four kinds of app notification as one sealed hierarchy, so every kind carries an id,
 * a bot profile, a timestamp and a delay. The timestamp defaults to the moment the object is
 * built, and the delay defaults to zero.
 */
package com.example.lonleyai.data.model

/**
 * Because the class is sealed, a `when` over its subtypes can be exhaustive without an else
 * branch.
 */
sealed class AppNotification {
    abstract val id: String
    abstract val bot: BotProfile
    abstract val timestamp: Long
    abstract val delayMs: Long

    /**
     * didFollowBack is a var in the constructor, so changing it in place also changes this
     * object's equals and hashCode.
     */
    data class Follow(
        override val id: String,
        override val bot: BotProfile,
        override val timestamp: Long = System.currentTimeMillis(),
        override val delayMs: Long = 0L,
        var didFollowBack: Boolean = false
    ) : AppNotification()

    data class Like(
        override val id: String,
        override val bot: BotProfile,
        override val timestamp: Long = System.currentTimeMillis(),
        override val delayMs: Long = 0L,
        val postId: String = "",
        val additionalBots: List<BotProfile> = emptyList()
    ) : AppNotification()

    /**
     * Unlike the other optional fields, commentText has no default and must always be supplied.
     */
    data class CommentNotif(
        override val id: String,
        override val bot: BotProfile,
        override val timestamp: Long = System.currentTimeMillis(),
        override val delayMs: Long = 0L,
        val commentText: String,
        val postId: String = ""
    ) : AppNotification()

    data class DmNotif(
        override val id: String,
        override val bot: BotProfile,
        override val timestamp: Long = System.currentTimeMillis(),
        override val delayMs: Long = 0L,
        val previewText: String
    ) : AppNotification()
}
