/*
 * Defines each navigation destination and the route string it is reached by.
 */
package com.example.lonleyai.ui

/** The app's navigation destinations and their routes. */
sealed class Screen(val route: String) {
    data object Onboarding : Screen("onboarding")
    data object Feed : Screen("feed")
    data object Explore : Screen("explore")
    data object CreatePost : Screen("create_post")
    data object Notifications : Screen("notifications")
    data object Profile : Screen("profile")
    data object EditProfile : Screen("edit_profile")
    data object Settings : Screen("settings")
    data object DmInbox : Screen("dm_inbox")
    /**
     * The route keeps the {botId} placeholder as the pattern to declare; route(botId) builds the
     * concrete path, for example "dm_chat/42".
     */
    data object DmChat : Screen("dm_chat/{botId}") {
        fun route(botId: String) = "dm_chat/$botId"
    }
}
