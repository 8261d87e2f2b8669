/*
 * Exercises the broadcast setup screen on Robolectric: edits saved to the row, the view model
 * switching rows, linking a protocol from the stub server, and the checks made before going live.
 * Each test drops the database and view model factory singletons, inserts rows straight through
 * the dao, composes the screen and then polls with waitFor, because Room and the server answer off
 * the main thread. The protocol tests build on askForProtocol and play the protocol phone's side
 * themselves through LordenorApi. waitPolling moves the main looper's clock so that the screen's
 * timed polls run without real waiting.
 */
package com.lordenor.app.broadcast

import com.lordenor.app.waitFor
import com.lordenor.app.resetViewModelFactory
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.lordenor.app.StubServerRule
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.data.ProtocolDto
import com.lordenor.app.data.ProtocolSnapshotDto
import com.lordenor.app.idsHeldWhile
import com.lordenor.app.resetDatabase
import com.lordenor.app.ui.theme.LordenorTheme
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BroadcastSetupScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val dao get() = AppDatabase.get(context).broadcastDao()

    @get:Rule
    val server = StubServerRule()

    @Before
    fun clean() {
        resetDatabase()
        resetViewModelFactory()
    }

    /**
     * Rows start with empty RTMP fields and no server id; isLive lets a test stage a broadcast
     * that is already on air.
     */
    private fun insert(title: String, isLive: Boolean = false) = runBlocking {
        dao.insert(BroadcastEntity(title = title, rtmpServer = "", rtmpKey = "", createdAt = 1, isLive = isLive))
    }

    /**
     * The !! makes a read of a deleted or missing id fail at once.
     */
    private fun stored(id: Long) = runBlocking { dao.observeById(id).first()!! }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Form fields below the fold must be scrolled into view before a click reaches them.
     */
    private fun clickInForm(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun everyEditIsStored() {
        val id = insert("Кубок")
        rule.setContent { LordenorTheme { BroadcastSetupScreen(id, onBack = {}, onGoLive = {}) } }
        rule.waitFor { shown("Название трансляции") }
        // Registered on the server as soon as the row is there, not a heartbeat later.
        rule.waitFor { stored(id).serverId != null }
        rule.onNodeWithText("Первая команда").performTextReplacement("Спартак")
        // Index 1 is the second team's abbreviation field; the first one is left empty, as the
        // assertion below checks.
        rule.onAllNodesWithText("Сокращение")[1].performTextReplacement("ДИН")
        // Two taps up on the half length and one tap down on the foul circles give the stored 27
        // and 4.
        rule.onNodeWithContentDescription("Длительность тайма, мин: больше").performScrollTo().performClick().performClick()
        rule.onNodeWithContentDescription("Кружков фолов на табло: меньше").performScrollTo().performClick()
        clickInForm("Бегущая строка")
        // Each switch flips its value: the marquee and the front camera end on, the microphone
        // ends off, as the stored booleans below show.
        clickInForm("Микрофон")
        clickInForm("Фронтальная камера")
        // A new colour joins the shared palette and is chosen for the team at once.
        rule.onAllNodesWithContentDescription("Добавить цвет")[1].performScrollTo().performClick()
        click("Добавить")
        // The front camera is the last edit, so waiting for it gives the earlier writes time to
        // land before the row is read.
        rule.waitFor { stored(id).useFrontCamera }
        val b = stored(id)
        assertEquals(listOf("Спартак", "", "ДИН", 27, 4), listOf(b.teamOneName, b.teamOneAbbreviation, b.teamTwoAbbreviation, b.halfMinutes, b.maxFoulCirclesShown))
        assertEquals(listOf(true, false, true), listOf(b.bottomTextIsMarquee, b.micEnabled, b.useFrontCamera))
        val palette = AppPreferences.customTeamColors(context)
        // One colour was added, giving six; the new one is last in the palette and is held by team
        // two.
        assertEquals(6, palette.size)
        assertEquals(palette.last(), b.teamTwoColor)

        // The swatch menu moves a colour one place (TeamColorRow passes a direction, not an index).
        rule.onAllNodesWithContentDescription("Выбран", useUnmergedTree = true)[0].performScrollTo().performTouchInput { longClick() }
        click("Переместить вправо →")
        // The palette's first two colours swap places and the rest keep their order.
        assertEquals(listOf(palette[1], palette[0]) + palette.drop(2), AppPreferences.customTeamColors(context))
        // Moving a swatch changes only the palette order, not the colour stored for team one.
        assertEquals(0xFF1974B0, stored(id).teamOneColor)
    }

    @Test
    fun anotherBroadcastOnTheSameModelLeavesTheFirstOneBehind() {
        val first = insert("Кубок")
        rule.setContent { LordenorTheme { BroadcastSetupScreen(first, onBack = {}, onGoLive = {}) } }
        rule.waitFor { shown("Название трансляции") }
        // The same instance the screen uses, since both come from the activity's ViewModelStore.
        val model = ViewModelProvider(rule.activity)[BroadcastSetupViewModel::class.java]
        val second = insert("Лига")
        // The first row is edited after the switch, which makes it emit again; the model must
        // ignore that, so the ids go first then second and never back.
        val held = rule.idsHeldWhile(model.broadcast, { it?.id }) { model.load(second); runBlocking { dao.update(stored(first).copy(title = "Кубок района")) } }
        assertEquals(listOf(first, second), held)
    }

    /** The link poll and the snapshot wait sleep 2 s on the main looper's clock. */
    private fun waitPolling(condition: () -> Boolean) = rule.waitFor {
        // Each look moves the Robolectric clock on by 2 s, which fires the screen's delayed
        // callbacks that idling alone would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        condition()
    }

    /** A free protocol «Кубок района», and the setup screen of broadcast «Кубок» that has asked for it. */
    private fun askForProtocol(): Pair<ProtocolDto, Long> {
        // The protocol is created through the API first, so the choose dialog finds it in the free
        // list.
        val protocol = runBlocking { LordenorApi.createProtocol("protocol-phone", "Кубок района") }!!
        val id = insert("Кубок")
        rule.setContent { LordenorTheme { BroadcastSetupScreen(id, onBack = {}, onGoLive = {}) } }
        rule.waitFor { shown("Выбрать протокол") }
        click("Выбрать протокол")
        rule.waitFor { shown("Кубок района") }
        click("Кубок района")
        // The request is pending: the row has a linkId, but the protocol side has not answered
        // yet.
        rule.waitFor { shown("Отменить запрос") }
        return protocol to id
    }

    @Test
    fun linkedProtocolGivesTheTeamNamesAndCanBeUnlinked() {
        val (protocol, id) = askForProtocol()
        assertTrue(shown("Ждём подтверждения: «Кубок района»"))
        // The link that the pending request created; the test answers it as the protocol phone
        // would.
        val linkId = stored(id).linkId!!

        // The protocol phone accepts and sends its first snapshot.
        runBlocking {
            LordenorApi.respondToLink(linkId, accept = true)
            LordenorApi.pushSnapshot(protocol.id, linkId, ProtocolSnapshotDto(1, 2, "Динамо", "Торпедо"))
        }
        waitPolling { shown("Названия команд взяты из протокола") }
        // The dialog lists each field that changed, from its label to the new name.
        assertTrue(shown("«Первая команда» → «Динамо»\n«Вторая команда» → «Торпедо»"))
        click("Понятно")
        assertEquals("Динамо" to "Торпедо", stored(id).let { it.teamOneName to it.teamTwoName })
        rule.onNodeWithText("Первая команда").assertTextContains("Динамо")
        assertTrue(shown("Привязан протокол «Кубок района»"))
        // A name edited after the acceptance stays: the answered link is not asked again.
        rule.onNodeWithText("Первая команда").performTextReplacement("Спартак")
        val until = System.currentTimeMillis() + 1_000
        waitPolling { System.currentTimeMillis() > until }
        // The name is still «Спартак» after another second of polling, so the snapshot's names are
        // not applied again.
        assertEquals("Спартак", stored(id).teamOneName)

        click("Отвязать")
        rule.waitFor { stored(id).linkId == null && shown("Выбрать протокол") }
        // Unlinking also removes the link on the server, which no longer reports a status for it.
        assertNull(runBlocking { LordenorApi.linkStatus(linkId) })
    }

    @Test
    fun rejectedLinkLetsChooseAnother() {
        val (protocol, id) = askForProtocol()
        // The protocol side refuses, and the screen learns this on its next poll.
        runBlocking { LordenorApi.respondToLink(stored(id).linkId!!, accept = false) }
        waitPolling { shown("Протокол «Кубок района» отклонил запрос") }
        click("Выбрать другой")
        // The link is dropped here and the free list opens again, the rejected protocol in it.
        rule.waitFor { shown("Выберите протокол") && shown("Кубок района") }
        assertNull(stored(id).linkId)

        // Another broadcast links it before the tap: the refusal shows in the dialog, which stays.
        runBlocking {
            val other = LordenorApi.createBroadcast("other-phone", "А", "Б")!!
            // The protocol is now linked to another broadcast, so the app's own request for it
            // fails on the server.
            LordenorApi.createLink(other.id, protocol.id, "other-phone")!!
        }
        click("Кубок района")
        rule.waitFor { shown("Не удалось связаться с сервером") }
        // The dialog stays open after the failed tap, so another protocol can still be picked.
        assertTrue(shown("Выберите протокол"))
        assertNull(stored(id).linkId)
    }

    @Test
    fun startIsRefusedWhileAnotherBroadcastIsLive() {
        // This row is already on air, so starting a second one must be blocked, with the live
        // row's title named in the message.
        val other = insert("Вечерний эфир", isLive = true)
        val id = insert("Кубок")
        var goLive: Boolean? = null
        rule.setContent { LordenorTheme { BroadcastSetupScreen(id, onBack = {}, onGoLive = { goLive = it }) } }
        rule.waitFor { shown("Начать трансляцию") }
        click("Начать трансляцию")
        rule.waitFor { shown("Нельзя начать эфир") }
        assertTrue(shown("Трансляция «Вечерний эфир» уже идёт с этого устройства. Сначала завершите её — " +
            "вести две трансляции с одного телефона одновременно нельзя."))
        assertNull(goLive)
        click("Понятно")
        // Once the other row is finished, nothing blocks the start.
        runBlocking { dao.update(stored(other).copy(isLive = false, isFinished = true)) }
        click("Начать трансляцию")
        // Not live yet and the checklist not switched off: the checklist comes first.
        rule.waitFor { goLive != null }
        assertEquals(false, goLive)
    }

    @Test
    fun checklistDontShowAgainSkipsItNextTime() {
        val id = insert("Кубок")
        // Compose state, so setting it later recomposes the content into the setup screen for the
        // same row.
        var screen by mutableStateOf("checklist")
        var live = false
        var goLive: Boolean? = null
        rule.setContent {
            LordenorTheme {
                if (screen == "checklist") PreflightChecklistScreen(id, onBack = {}, onLive = { live = true })
                else BroadcastSetupScreen(id, onBack = {}, onGoLive = { goLive = it })
            }
        }
        rule.onNodeWithText("Перед эфиром").assertExists()
        click("Больше не показывать")
        // Ticking the box alone stores nothing; the choice is saved only when the broadcast
        // starts.
        assertFalse(AppPreferences.skipPreflightChecklist(context))
        click("Я готов, стартовать")
        assertTrue(live)
        assertTrue(AppPreferences.skipPreflightChecklist(context))
        screen = "setup"
        rule.waitFor { shown("Начать трансляцию") }
        click("Начать трансляцию")
        rule.waitFor { goLive != null }
        // The saved preference makes setup skip the checklist and report true to onGoLive.
        assertEquals(true, goLive)
    }
}
