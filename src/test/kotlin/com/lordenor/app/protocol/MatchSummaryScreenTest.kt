/*
 * Checks the match summary screen against three goal events written straight to the database: the
 * score line, the event log text, per-player goal and assist counts, choosing a best player, the
 * team filter and the demo-mode refusal of protocol export. Statistics rows are matched in the
 * unmerged semantics tree through sibling texts, since each row holds the name and its numbers as
 * separate nodes.
 */
package com.lordenor.app.protocol

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.lordenor.app.resetViewModelFactory
import com.lordenor.app.waitFor
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.resetDatabase
import com.lordenor.app.ui.theme.LordenorTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatchSummaryScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private lateinit var seed: SeededMatch

    /** Reds 3 : 0 — Ivanov twice (once from Petrov), and an own goal by Sidorov of Blues. */
    @Before
    fun open() {
        resetDatabase()
        resetViewModelFactory()
        seed = SeededMatch(rule.activity)
        runBlocking {
            // createdAt equals the minute, so event order follows the minutes 10, 20 and 30.
            fun goal(team: Long, player: Long, name: String, minute: Int, assist: String? = null, own: Boolean = false) =
                MatchEventEntity(matchId = seed.matchId, teamId = team, type = "GOAL", playerId = player, playerName = name,
                    assistPlayerName = assist, isOwnGoal = own, minute = minute, createdAt = minute.toLong())
            listOf(goal(seed.reds, seed.ivanov, "Ivanov", 10, "Petrov"), goal(seed.reds, seed.ivanov, "Ivanov", 20),
                goal(seed.blues, seed.sidorov, "Sidorov", 30, own = true)).forEach { seed.db.matchEventDao().insert(it) }
            // The stored score is set to 3 : 0, matching two goals by Ivanov plus the Blues own
            // goal counted for Reds.
            seed.db.matchDao().update(seed.match()!!.copy(teamOneScore = 3))
        }
        rule.setContent { LordenorTheme { MatchSummaryScreen(seed.matchId, onBackToProtocol = {}) } }
        rule.waitForText("Sidorov")
    }

    /** A number in a player's statistics row (its texts are siblings in the unmerged tree). */
    private fun stat(player: String, value: String) = rule.onAllNodes(
        hasText(value) and hasAnySibling(hasText(player)), useUnmergedTree = true,
    ).fetchSemanticsNodes().isNotEmpty()

    /**
     * Matches the clickable node beside the player's name text, used to pick that player.
     */
    private fun rowOf(player: String): SemanticsMatcher = hasClickAction() and hasAnySibling(hasText(player))

    @Test
    fun statisticsAndBestPlayers() {
        rule.onNodeWithText("3 : 0").assertExists()
        rule.onNodeWithText("30'  Sidorov (автогол)").assertExists()
        // Log lines show the minute, two spaces, the scorer, then the assistant after "·"; an own
        // goal is marked "(автогол)".
        rule.onNodeWithText("10'  Ivanov  ·  асс. Petrov").assertExists()
        // Goals by player id without own goals; assists by name.
        assertEquals(listOf(true, true, false), listOf(stat("Ivanov", "2"), stat("Petrov", "1"), stat("Sidorov", "1")))

        rule.onNode(rowOf("Ivanov"), useUnmergedTree = true).performScrollTo().performClick()
        // Clicking Ivanov's row stores him as team one's best player, and the label follows.
        rule.waitFor { seed.match()!!.bestPlayerTeamOneId == seed.ivanov }
        rule.waitForText("Лучший игрок: Ivanov")
        // The team filter hides the other team's players.
        rule.onNode(hasText("Blues") and hasClickAction()).performScrollTo().performClick()
        // shown matches exact text, so the log line naming Petrov as assistant does not hold this
        // wait; Sidorov stays as a Blues player.
        rule.waitFor { !rule.shown("Petrov") }
        rule.onNodeWithText("Sidorov").assertExists()
    }

    @Test
    fun theProtocolImageAndGallerySaveShowTheRestrictionInDemo() {
        for (button in listOf("Сформировать протокол", "Сохранить в галерею")) {
            rule.onNodeWithText(button).performScrollTo().performClick()
            rule.waitForText("Недоступно")
            rule.onNodeWithText("Понятно").performClick()
            // Waiting for the dialog to close keeps the next button's wait from seeing this
            // dialog.
            rule.waitFor { !rule.shown("Недоступно") }
        }
        // No share action appears after the refusals, and the match stays unfinished.
        rule.onNodeWithText("Поделиться протоколом").assertDoesNotExist()
        assertFalse(seed.match()!!.isFinished)
    }
}
