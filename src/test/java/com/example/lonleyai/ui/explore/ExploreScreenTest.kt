package com.example.lonleyai.ui.explore

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.settled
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

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun listsTheBotsFiltersThemByGenreAndFindsASearchedBot() {
        val backend = startBackend()
        try {
            val vm = ChaosViewModel(ApplicationProvider.getApplicationContext<Application>())
            waitFor("the start-up load") { settled() }
            vm.createProfile("explorer", "Explorer", "", "", "")
            waitFor("the bots") { vm.state.value.bots.isNotEmpty() && settled() }
            val first = vm.state.value.bots.first().displayName
            var query by mutableStateOf("")
            rule.setContent { ExploreScreen(vm, remember { HazeState() }, query, onOpenDm = {}) }
            waitFor("the first bot's card") { shows(first) }

            // The stand-in's bots carry persona tags only, so a genre chip leaves none of them.
            rule.onNodeWithText("Anime").performClick()
            waitFor("the genre filter") { !shows(first) && shows("No bots match these filters.") }
            rule.onNodeWithText("Anime").performClick()
            waitFor("the unfiltered list") { shows(first) }

            query = "Sherlock"
            waitFor("the search row") { !shows(first) && shows("Find or create “Sherlock”") }
            rule.onNodeWithText("Find or create “Sherlock”").performClick()
            waitFor("the found bot") { shows("@sherlock") }
        } finally {
            backend.stop()
        }
    }
}
