/*
 * Drives the match protocol screen under Robolectric against a freshly reset database seeded by
 * SeededMatch, and checks both what the screen shows and the rows it writes. Each test taps
 * through the UI with record and tapEventButton, then waits on database reads from seed (match
 * score, event list), since the writes are not checked at once. Goals, cards, fouls, editing,
 * deleting and the demo-mode finish are covered, plus a check that a MatchViewModel switched to
 * another match stops following the first.
 */
package com.lordenor.app.protocol

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.lordenor.app.resetViewModelFactory
import com.lordenor.app.waitFor
import com.lordenor.app.resetDatabase
import com.lordenor.app.ui.theme.LordenorTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatchScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private lateinit var seed: SeededMatch
    /**
     * Counts calls of the screen's onFinish callback; the demo-mode test expects it to stay at
     * zero.
     */
    private var finished = 0

    @Before
    fun open() {
        // Both resets run before SeededMatch inserts its rows, so every test starts from the same
        // two teams and one match.
        resetDatabase()
        resetViewModelFactory()
        seed = SeededMatch(rule.activity)
        rule.setContent {
            LordenorTheme {
                MatchScreen(seed.matchId, onBack = {}, onOpenOverview = {}, onFinish = { finished++ }, onOpenSummary = {})
            }
        }
        // Waiting for the first team's name keeps the tests from tapping before the screen shows
        // the match.
        rule.waitForText("Reds")
    }

    /** Taps an event button of team one (index 0) or team two (index 1) and picks players by their labels. */
    private fun record(button: String, team: Int, vararg picks: String) {
        tapEventButton(button, team)
        // Each pick waits for its label first, since the picker appears only after the previous
        // tap; picks are clicked in the order given, for example scorer then assistant.
        picks.forEach { rule.waitForText(it); rule.onNodeWithText(it).performClick() }
    }

    /** Scrolls to the team's row of event buttons (its plain name label; log rows are clickable). */
    private fun tapEventButton(button: String, team: Int) {
        // The team name with no click action is the section header; plain hasText would also hit
        // clickable log rows that contain the name.
        val label = hasText(if (team == 0) "Reds" else "Blues") and !hasClickAction()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(label)
        // Both teams show the same button texts, so team one takes the first match and team two
        // the last, relying on team one's row coming first in the tree.
        val buttons = rule.onAllNodesWithText(button)
        (if (team == 0) buttons.onFirst() else buttons.onLast()).performScrollTo().performClick()
    }

    @Test
    fun goalWithAssistAndOwnGoalUpdateTheScore() {
        // Ivanov scores for Reds from Petrov's pass; the team-one score becomes 1 and the single
        // event keeps both names.
        record("Гол", 0, "№9 Ivanov", "№7 Petrov")
        rule.waitFor { seed.match()?.teamOneScore == 1 }
        val goal = seed.events().single()
        assertEquals(listOf("GOAL", "Ivanov", "Petrov"), listOf(goal.type, goal.playerName, goal.assistPlayerName))
        // Scrolling to the log row "Reds · асс. Petrov" also proves the row exists.
        rule.scrollToRow("Reds · асс. Petrov")

        // Team one's own-goal button lists the other side and records the goal with their team.
        tapEventButton("Гол", 0)
        rule.onNodeWithText("Автогол (игрок соперника)").performClick()
        rule.onNodeWithText("№4 Sidorov").performClick()
        rule.waitFor { seed.match()?.teamOneScore == 2 }
        // The own goal is recorded with Blues as its team but counted for Reds: team one's score
        // goes to 2 while team two stays at 0.
        val own = seed.events().first { it.isOwnGoal }
        assertEquals(seed.blues, own.teamId)
        assertEquals(0, seed.match()!!.teamTwoScore)
    }

    @Test
    fun secondYellowAddsTheRedAndTheWarning() {
        record("ЖК", 0, "№9 Ivanov")
        rule.scrollToRow("Жёлтая карточка · №9 Ivanov")
        // After one yellow no warning dialog exists yet.
        rule.onNodeWithText("Вторая жёлтая карточка").assertDoesNotExist()
        record("ЖК", 0, "№9 Ivanov")
        rule.waitForText("Вторая жёлтая карточка")
        // The second yellow for the same player adds a RED_CARD event flagged
        // isAutoFromSecondYellow for Ivanov.
        rule.waitFor { seed.events().any { it.type == "RED_CARD" } }
        val red = seed.events().single { it.type == "RED_CARD" }
        assertTrue(red.isAutoFromSecondYellow)
        assertEquals(seed.ivanov, red.playerId)
        rule.onNodeWithText("Понятно").performClick()
        rule.onNodeWithText("Вторая жёлтая карточка").assertDoesNotExist()

        // Deleting one of the two yellows takes the automatic red with it.
        rule.scrollToRow("Жёлтая карточка · №9 Ivanov")
        // Two log rows carry the same text, so the first one is opened.
        rule.onAllNodesWithText("Жёлтая карточка · №9 Ivanov").onFirst().performClick()
        rule.onNodeWithText("Удалить событие").performClick()
        rule.onNodeWithText("Удалить").performClick()
        // Exactly one yellow must remain: the deleted yellow and the automatic red are both gone.
        rule.waitFor { seed.events().map { it.type } == listOf("YELLOW_CARD") }
    }

    @Test
    fun anEventIsEditedAndDeletedAndTheScoreFollows() {
        // "Без ассистента" skips the assist; the goal counts for team two.
        record("Гол", 1, "№4 Sidorov", "Без ассистента")
        rule.scrollToRow("Гол · №4 Sidorov")
        rule.waitFor { seed.match()?.teamTwoScore == 1 }

        rule.onNodeWithText("Гол · №4 Sidorov").performClick()
        rule.onNodeWithText("Изменить событие").performClick()
        // Clearing the scorer in the edit dialog turns the row into "Гол · —" and leaves
        // playerName null.
        rule.onNodeWithText("Без игрока").performClick()
        rule.onNodeWithText("Сохранить").performClick()
        rule.scrollToRow("Гол · —")
        assertEquals(null, seed.events().single().playerName)

        rule.onNodeWithText("Гол · —").performClick()
        rule.onNodeWithText("Удалить событие").performClick()
        rule.onNodeWithText("Удалить").performClick()
        // Deleting the last event takes team two's score back from 1 to 0.
        rule.waitFor { seed.events().isEmpty() && seed.match()?.teamTwoScore == 0 }
    }

    @Test
    fun foulsAreCountedAndReset() {
        // Index 0 is team one's plus button and index 1 team two's, by their order in the tree.
        val plus = rule.onAllNodesWithContentDescription("Добавить фол")
        plus[0].performClick()
        rule.waitForText("Фолы: 1")
        plus[0].performClick()
        plus[1].performClick()
        // Each tap is stored as an event: three taps, three rows; team one is at 2, team two at 1.
        rule.waitFor { seed.events().size == 3 }
        rule.waitForText("Фолы: 2")
        rule.onAllNodesWithContentDescription("Убрать фол")[0].performClick()
        rule.waitFor { seed.events().size == 2 }
        // Removing a foul deletes its event, leaving 2 rows and both teams at "Фолы: 1".
        rule.waitFor { rule.onAllNodesWithText("Фолы: 1").fetchSemanticsNodes().size == 2 }

        rule.onNodeWithText("Обнулить фолы").performClick()
        // Confirming the reset sets both tallies to 0 without deleting the foul events.
        rule.onNodeWithText("Обнулить").performClick()
        rule.waitFor { rule.onAllNodesWithText("Фолы: 0").fetchSemanticsNodes().size == 2 }
        // The fouls stay in the log, out of the tally.
        assertEquals(listOf(false, false), seed.events().map { it.countsToFoulTally })
    }

    @Test
    fun anotherMatchOnTheSameModelLeavesTheFirstOneBehind() {
        // Taken from the activity's ViewModelProvider, so the test drives the MatchViewModel that
        // activity holds.
        val model = ViewModelProvider(rule.activity)[MatchViewModel::class.java]
        val (second, held) = rule.matchesHeldAfterSwitch(seed, model.match) { model.load(it) }
        // The expected list holds the first id, then the second and nothing more: after the
        // switch, the score update of the first match must not bring it back into model.match.
        assertEquals(listOf(seed.matchId, second), held)
    }

    @Test
    fun finishingInDemoShowsTheRestriction() {
        rule.onNodeWithText("Завершить").performClick()
        rule.onNodeWithText("Завершить матч?").assertExists()
        // The dialog's confirm button has the same text as the screen's button, so the last node
        // is the one in the dialog.
        rule.onAllNodesWithText("Завершить").onLast().performClick()
        rule.waitForText("Недоступно")
        rule.onNodeWithText("демо-режиме", substring = true).assertExists()
        // In demo mode the finish is refused: onFinish is not called and the stored match stays
        // unfinished.
        assertEquals(0, finished)
        assertFalse(seed.match()!!.isFinished)
    }
}
