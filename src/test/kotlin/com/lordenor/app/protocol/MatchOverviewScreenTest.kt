package com.lordenor.app.protocol

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.lordenor.app.StubServerRule
import com.lordenor.app.resetViewModelFactory
import com.lordenor.app.waitFor
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.resetDatabase
import com.lordenor.app.ui.theme.LordenorTheme
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MatchOverviewScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val server = StubServerRule()
    private lateinit var seed: SeededMatch
    private var finished = false
    private var roster: Long? = null

    @Before
    fun open() {
        resetDatabase()
        resetViewModelFactory()
        seed = SeededMatch(rule.activity)
        rule.setContent {
            LordenorTheme {
                MatchOverviewScreen(seed.matchId, onBack = {}, onOpenProtocol = {},
                    onOpenTeamRoster = { roster = it }, onFinish = { finished = true })
            }
        }
        rule.waitForText("Blues")
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** The screen scrolls: a control further down is brought into view first. */
    private fun scrollClick(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** The link status poll sleeps 2 s on the main looper's clock. */
    private fun waitPolling(text: String) = rule.waitFor {
        // Each check moves the clock one poll interval and then looks for the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        rule.shown(text)
    }

    @Test
    fun anotherMatchOnTheSameModelLeavesTheFirstOneBehind() {
        val model = ViewModelProvider(rule.activity)[MatchOverviewViewModel::class.java]
        // Gives back a second match id and the ids the model's match held in turn; the seeded id
        // followed by the second shows the switch replaced the first.
        val (second, held) = rule.matchesHeldAfterSwitch(seed, model.match) { model.load(it) }
        assertEquals(listOf(seed.matchId, second), held)
    }

    @Test
    fun settingsAreSavedAndRostersOpen() {
        // The registration (the heartbeat's first tick, 200 ms on the main looper's clock) is
        // answered only after the settings changed: a socket stands in for a slow server.
        val slow = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).apply { soTimeout = 20_000 }
        System.setProperty("lordenor.api.url", "http://127.0.0.1:${slow.localPort}")
        // 200 ms on the looper fires the heartbeat's first tick, so accept returns the
        // registration connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val registration = slow.accept()
        scrollClick("Изменить")
        rule.onNodeWithText("Главный судья").performTextInput("Кузнецов")
        click("Добавить ассистента")
        rule.onNodeWithText("Ассистент").performTextInput("Орлов")
        rule.onNodeWithText("Длительность тайма, мин").performTextReplacement("30")
        click("Сохранить")
        // The first toggleable node on the screen; the wait below checks that countdownMode is
        // stored as true.
        rule.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        rule.waitFor { seed.match()!!.countdownMode }
        val answer = """{"id":"p-1","deviceId":"this-phone","name":"Reds — Blues","createdAt":1}""".toByteArray()
        // A minimal HTTP reply with Connection: close, sent only now, so serverId p-1 is written
        // after the settings are saved.
        registration.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: ${answer.size}\r\nConnection: close\r\n\r\n".toByteArray() + answer)
        rule.waitFor { seed.match()!!.serverId == "p-1" }
        registration.close()
        slow.close()
        val m = seed.match()!!
        // Each edited setting survived the late registration answer.
        assertEquals(listOf("Кузнецов", "Орлов", "30", "true"), listOf(m.refereeName, m.assistantReferees, "${m.halfLengthMinutes}", "${m.countdownMode}"))
        rule.waitForText("Тайм: 30 мин")

        scrollClick("Blues")
        // Tapping the team opens its roster with the Blues id.
        assertEquals(seed.blues, roster)
    }

    @Test
    fun aBroadcastIsLinkedRejectedChosenAgainAndUnlinked() {
        runBlocking { LordenorApi.createBroadcast("broadcast-phone", "Reds", "Blues") }!!
        scrollClick("Выбрать трансляцию")
        rule.waitForText("Reds — Blues")
        click("Reds — Blues")
        rule.waitForText("Отменить запрос")
        val first = seed.match()!!
        // Choosing a broadcast registered the protocol on the server, so the match now has a
        // serverId.
        assertNotNull(first.serverId)

        // The broadcast phone declines: choose another shows the free list again.
        runBlocking { LordenorApi.respondToLink(first.linkId!!, accept = false) }
        waitPolling("Выбрать другую")
        scrollClick("Выбрать другую")
        rule.waitForText("Reds — Blues")
        click("Reds — Blues")
        // Waits for a new link id, different from the declined one.
        rule.waitFor { seed.match()!!.linkId.let { it != null && it != first.linkId } }

        runBlocking { LordenorApi.respondToLink(seed.match()!!.linkId!!, accept = true) }
        waitPolling("Отвязать")
        assertTrue(rule.shown("Протокол передаётся на трансляцию «Reds — Blues»"))
        // The second choice reused the protocol's serverId instead of registering again.
        assertEquals(first.serverId, seed.match()!!.serverId)

        scrollClick("Отвязать")
        rule.waitForText("Выбрать трансляцию")
        assertNull(seed.match()!!.linkId)
        // After unlinking, the broadcast is listed as free on the server again.
        rule.waitFor { runBlocking { LordenorApi.freeBroadcasts() }.any { it.name == "Reds — Blues" } }
    }

    @Test
    fun theGameIsCancelled() {
        scrollClick("Отменить игру")
        // Backing out of the confirmation leaves the match stored.
        click("Назад")
        assertTrue(seed.match() != null)
        scrollClick("Отменить игру")
        // The last node with this text is the confirming button, which deletes the match and calls
        // onFinish.
        rule.onAllNodesWithText("Отменить игру").onLast().performClick()
        rule.waitFor { finished }
        assertNull(seed.match())
    }
}
