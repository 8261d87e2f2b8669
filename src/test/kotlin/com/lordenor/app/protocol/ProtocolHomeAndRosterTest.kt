/*
 * Exercises the protocol home screen and the team roster screen: starting a match from two typed
 * team names, refusing the same team on both sides, deleting a match both locally and on the stub
 * server, and editing a roster. Each test resets the database and the view-model factory, then
 * reads results back through the DAOs of AppDatabase; the server-facing test checks LordenorApi
 * against StubServerRule.
 */
package com.lordenor.app.protocol

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.lordenor.app.StubServerRule
import com.lordenor.app.resetViewModelFactory
import com.lordenor.app.waitFor
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.resetDatabase
import com.lordenor.app.ui.theme.LordenorTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProtocolHomeAndRosterTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val server = StubServerRule()
    /**
     * A getter, so each access calls AppDatabase.get for the current activity.
     */
    private val db get() = AppDatabase.get(rule.activity)

    @Before
    fun clean() {
        resetDatabase()
        resetViewModelFactory()
    }

    /**
     * onOpen receives the id of the match the screen opens.
     */
    private fun home(onOpen: (Long) -> Unit = {}) = rule.setContent {
        LordenorTheme { ProtocolHomeScreen(onOpenMatchOverview = onOpen, onOpenMatchResult = {}) }
    }

    @Test
    fun aNewMatchFromTwoNewTeamsOpensItsOverview() {
        var opened: Long? = null
        home { opened = it }
        rule.onNodeWithContentDescription("Новый матч").performClick()
        rule.onNodeWithText("Команда 1").performTextInput("Reds")
        rule.onNodeWithText("Команда 2").performTextInput("Blues")
        rule.onNodeWithText("Начать").performClick()
        // The screen reports the new match id through onOpenMatchOverview.
        rule.waitFor { opened != null }

        val match = runBlocking { db.matchDao().getById(opened!!) }!!
        // Both team rows exist with the typed names, in the order team one, team two.
        val names = runBlocking { listOf(match.teamOneId, match.teamTwoId).map { db.teamDao().getById(it)!!.name } }
        assertEquals(listOf("Reds", "Blues"), names)
        // The half length comes from the saved default, not a fixed value.
        assertEquals(AppPreferences.defaultHalfLengthMinutes(rule.activity), match.halfLengthMinutes)
        rule.waitForText("Reds — Blues")
    }

    @Test
    fun theSameSavedTeamTwiceStartsNothing() {
        val seed = SeededMatch(rule.activity)
        home()
        rule.onNodeWithContentDescription("Новый матч").performClick()
        rule.waitForText("Reds (2)")
        // Index 0 and 1 are the two team pickers; both get the same saved team.
        rule.onAllNodesWithText("Reds (2)")[0].performClick()
        rule.onAllNodesWithText("Reds (2)")[1].performClick()
        rule.onNodeWithText("Выберите две разные команды").assertExists()
        rule.onNodeWithText("Начать").performClick()
        // Lets the click settle before checking that only the seeded match is active.
        rule.waitForIdle()
        assertEquals(listOf(seed.matchId), runBlocking { db.matchDao().observeActive().first() }.map { it.id })
    }

    @Test
    fun aDeletedMatchLeavesTheListAndTheServer() {
        val seed = SeededMatch(rule.activity)
        // The stub server holds a protocol; its id written as the match's serverId ties the local
        // row to it.
        val protocol = runBlocking { LordenorApi.createProtocol("this-phone", "Reds — Blues") }!!
        runBlocking { db.matchDao().update(seed.match()!!.copy(serverId = protocol.id)) }
        home()
        rule.waitForText("Reds — Blues")
        rule.onNodeWithContentDescription("Удалить матч").performClick()
        rule.onNodeWithText("Удалить").performClick()
        rule.waitForText("Активных матчей нет")
        assertNull(seed.match())
        // Deletion reaches the server: the protocol leaves freeProtocols, polled since the removal
        // is not checked at once.
        rule.waitFor { runBlocking { LordenorApi.freeProtocols() }.none { it.id == protocol.id } }
    }

    @Test
    fun rosterPlayersAreAddedRemovedAndSaved() {
        val seed = SeededMatch(rule.activity)
        var back = false
        lateinit var model: TeamRosterViewModel
        rule.setContent {
            // Created inside setContent so the test holds the same model the screen uses and can
            // read its drafts.
            model = viewModel()
            LordenorTheme { TeamRosterScreen(seed.reds, onBack = { back = true }, model = model) }
        }
        rule.waitForText("Petrov")
        // The first editable field is the team name.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("Reds FC")

        // ✕ deletes a saved player at once; «+» adds a row to Ivanov and the three blank ones.
        rule.onAllNodesWithContentDescription("Удалить строку")[1].performClick()
        // Index 1 is Petrov's row; it leaves the database without pressing save.
        rule.waitFor { runBlocking { db.playerDao().getByTeam(seed.reds) }.none { it.name == "Petrov" } }
        rule.scrollToRow(hasContentDescription("Добавить строку"))
        rule.onNodeWithContentDescription("Добавить строку").performClick()
        // Ivanov, three blank rows and the added one make five drafts.
        rule.waitFor { model.playerDrafts.size == 5 }

        // The first blank row gets a number and a name; the other blank rows are not saved.
        val blank = hasSetTextAction() and hasText("")
        // Typing into the first blank field fills the number; that field is then no longer blank,
        // so the next index 0 is the same row's name field.
        rule.onAllNodes(blank)[0].performTextInput("10")
        rule.onAllNodes(blank)[0].performTextInput("Smirnov")
        rule.onNodeWithText("Сохранить").performClick()
        rule.waitFor { back }
        val players = runBlocking { db.playerDao().getByTeam(seed.reds) }.map { it.number to it.name }
        // Only filled rows are stored: Ivanov and Smirnov, with Petrov gone and the blanks
        // dropped.
        assertEquals(setOf("9" to "Ivanov", "10" to "Smirnov"), players.toSet())
        assertEquals("Reds FC", runBlocking { db.teamDao().getById(seed.reds) }!!.name)
    }
}
