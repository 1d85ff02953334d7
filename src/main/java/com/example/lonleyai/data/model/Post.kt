package com.example.lonleyai.data.model

data class Post(
    val id: String,
    val author: BotProfile?, // null means authored by the user (You)
    val authorUsername: String?, // active user's username if author is null
    val imageUrl: String?,
    val caption: String,
    val hashtags: List<String> = emptyList(),
    val likeCount: Int = 0,
    val likedByMe: Boolean = false,
    val comments: List<Comment> = emptyList(),
    val timestamp: Long = System.currentTimeMillis(),
    val spicy: Boolean = false,
    val chaos: Boolean = false
) {
    /**
     * This is true for any user-authored post, whichever local username wrote it. Use isMine to
     * check ownership.
     */
    val isUserPost: Boolean
        get() = author == null

    /**
     * This needs both a null author and a matching stored username. A user post saved under
     * another username returns false even though isUserPost is true.
     */
    fun isMine(activeUsername: String): Boolean =
        author == null && authorUsername == activeUsername
}
