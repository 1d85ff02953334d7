/*
 * Checks the Explore screen against the stub backend: the bot list, toggling a genre chip, and a
 * search. The search term is a parameter of ExploreScreen held in Compose state, so assigning it
 * recomposes the screen with the new query. Bot names are taken from the ViewModel state, and each
 * expectation is polled with waitFor until the screen matches.
 */
package com.example.lonleyai.ui.explore

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.lonleyai.shows
import com.example.lonleyai.signedUpViewModel
import com.example.lonleyai.startBackend
import com.example.lonleyai.waitFor
import dev.chrisbanes.haze.HazeState
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExploreScreenTest {
    @get:Rule val rule = createComposeRule()

    @Test fun listsTheBotsFiltersThemByGenreAndFindsASearchedBot() {
        val backend = startBackend()
        try {
            val vm = signedUpViewModel("explorer", "Explorer")
            // Only the first card fits the screen: it is a bot without the series genre.
            val first = vm.state.value.bots.first { "series" !in it.tags }.displayName
            // The "Series" chip is expected to filter on the "series" tag, so one bot with that
            // tag and one without it are picked.
            val series = vm.state.value.bots.first { "series" in it.tags }.displayName
            var query by mutableStateOf("")
            rule.setContent { ExploreScreen(vm, remember { HazeState() }, query, onOpenDm = {}) }
            waitFor("the first bot's card") { rule.shows(first) }

            // A genre chip keeps the bots that carry that genre and hides the others.
            rule.onNodeWithText("Series").performClick()
            waitFor("the genre filter") { rule.shows(series) && !rule.shows(first) }
            // Tapping the same chip a second time clears the filter.
            rule.onNodeWithText("Series").performClick()
            waitFor("the unfiltered list") { rule.shows(first) }

            // The search hides the unmatched first card and offers a find-or-create row for the
            // term. Tapping that row must lead to a bot shown as @sherlock.
            query = "Sherlock"
            waitFor("the search row") { !rule.shows(first) && rule.shows("Find or create “Sherlock”") }
            rule.onNodeWithText("Find or create “Sherlock”").performClick()
            waitFor("the found bot") { rule.shows("@sherlock") }
        } finally {
            backend.stop()
        }
    }
}
