/*
 * Gathers the app's screen data in one data class: the human user, profiles, bots, the feed, posts
 * grouped by string key, stories, notifications and DM conversations keyed by string, plus busy
 * flags for loading, comment generation, upload and search, and optional messages.
 */
package com.example.lonleyai.engine

import com.example.lonleyai.data.model.AppNotification
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.data.model.DmConversation
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.data.model.Story
import com.example.lonleyai.data.model.UserProfile

data class AppState(
    val humanUser: HumanUser = HumanUser(),
    val profiles: List<UserProfile> = emptyList(),
    val activeProfileId: String? = null,
    val bots: List<BotProfile> = emptyList(),
    val feed: List<Post> = emptyList(),
    val botPosts: Map<String, List<Post>> = emptyMap(),
    val stories: List<Story> = emptyList(),
    val message: String? = null,
    val bannedMessage: String? = null,
    val notifications: List<AppNotification> = emptyList(),
    val dmConversations: Map<String, DmConversation> = emptyMap(),
    val isLoadingFeed: Boolean = false,
    val isGeneratingComments: Boolean = false,
    val isUploadingImage: Boolean = false,
    val isSearchingCharacter: Boolean = false,
    val activeCommentPostId: String? = null,
    val spicyModeEnabled: Boolean = false,
    val toastNotification: AppNotification? = null
) {
    /**
     * Computed on each read rather than stored: it returns the first profile whose id equals
     * activeProfileId, or null when none matches, as with the default empty list.
     */
    val activeProfile: UserProfile?
        get() = profiles.firstOrNull { it.id == activeProfileId }
}
