/*
 * Robolectric UI tests that launch MainActivity on a fixed-size screen and drive it through the
 * Compose test rule by text and content description. The rules apply in order: the stub server
 * first, then a reset of the database, the notification panel and camera and microphone
 * permissions, and only then the activity launch. Helpers wait up to 30 seconds for text, click
 * the first matching node, wait for the bell badge to reach a count, and answer link requests
 * through the panel. The tests cover tab switching, the broadcast and protocol routes, and
 * notifications, including accepted and declined link requests.
 */
package com.lordenor.app

import android.Manifest
import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.NotificationsCenter
import com.lordenor.app.data.TeamEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app as it starts: MainActivity, its tabs, its routes, the notification centre and the link dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Lower order values are outer rules, so the stub server is running before the reset and
     * before MainActivity starts.
     */
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val fresh = object : ExternalResource() {
        override fun before() {
            // This runs before the activity rule at order 2, so MainActivity starts on a fresh
            // database with the panel closed.
            resetDatabase()
            NotificationsCenter.closePanel()
            // Camera and microphone are granted in the shadow application before launch, so
            // screens that check them find them already held.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        }
    }
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Passes once at least count nodes contain the text, matched as a substring by default; for
     * example, count 2 for "Трансляции" needs both the tab label and the top bar title. It throws
     * if 30 seconds pass first.
     */
    private fun waitFor(text: String, count: Int = 1, substring: Boolean = true) = rule.waitUntil(30_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().size >= count
    }

    /**
     * Index 0 is the first match in the semantics tree, so a text that appears more than once is
     * clicked wherever it comes first.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text, substring = true)[0].performClick()

    @Test
    fun startsOnBroadcastsAndEachTabOpensItsScreen() {
        // The tab's label and the screen's top bar.
        waitFor("Трансляции", 2)
        // After each tab click, a count of 2 shows that the new screen's title is present
        // alongside its tab label.
        click("Протокол матча")
        waitFor("Протокол матча", 2)
        click("Настройки")
        waitFor("Настройки", 2)
        click("Трансляции")
        waitFor("Трансляции", 2)
    }

    @Test
    fun broadcastAndProtocolRoutes() {
        val db = AppDatabase.get(app)
        runBlocking {
            db.broadcastDao().insert(BroadcastEntity(title = "Финал", destination = "PHONE_RECORDING",
                rtmpServer = "", rtmpKey = "", createdAt = 1))
            // The returned team ids become the match's teams, which yields the "Reds — Blues"
            // entry looked for below.
            val one = db.teamDao().insert(TeamEntity(name = "Reds", createdAt = 1))
            val two = db.teamDao().insert(TeamEntity(name = "Blues", createdAt = 2))
            db.matchDao().insert(MatchEntity(teamOneId = one, teamTwoId = two, createdAt = 3))
        }
        waitFor("Финал")
        click("Финал")
        waitFor("Начать трансляцию")
        click("Начать трансляцию")
        waitFor("Я готов, стартовать")
        click("Я готов, стартовать")
        waitFor("Начать эфир")
        // The arrow goes back one step to the screen with "Начать трансляцию"; the system back
        // press then returns to the broadcasts list.
        click("Назад")
        waitFor("Начать трансляцию")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

        waitFor("Трансляции", 2)
        click("Протокол матча")
        waitFor("Reds — Blues")
        click("Reds — Blues")
        waitFor("Открыть протокол")
        // The button is scrolled into view first, since it may lie below the visible part of the
        // screen.
        rule.onNodeWithText("Открыть протокол").performScrollTo().performClick()
        // waitFor matches only text, so this icon is awaited by its content description.
        rule.waitUntil(30_000) { rule.onAllNodesWithContentDescription("Итоги матча").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Итоги матча").performClick()
        waitFor("Голы · Reds")
    }

    /** The bell with [count] unread, or with no badge at all for null. */
    private fun waitForBell(count: Int?) = rule.waitFor {
        // Reads the bell's merged Text semantics, which come from the badge; without a badge the
        // property is absent and null is compared with null, and for three unread "3" equals "3".
        val bell = rule.onNodeWithContentDescription("Уведомления").fetchSemanticsNode().config
        bell.getOrNull(SemanticsProperties.Text)?.joinToString() == count?.toString()
    }

    /** Answers the link request behind [name]'s notification in the dialog; the local rows' link ids after. */
    private fun answerLinkRequest(name: String, answer: String, rows: Pair<Long, Long>): Pair<String?, String?> {
        // Opens the panel through the bell, then picks the notification by its title.
        rule.onNodeWithContentDescription("Уведомления").performClick()
        click("Протокол «$name»")
        waitFor("Протокол: $name")
        click(answer)
        // The link dialog ignores outside taps, so its disappearance means the answer was handled.
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Запрос на привязку")).fetchSemanticsNodes().isEmpty() }
        val db = AppDatabase.get(app)
        // Reads linkId from the local match and broadcast rows; both are null when no link was
        // stored.
        return runBlocking { db.matchDao().getById(rows.first)!!.linkId to db.broadcastDao().observeById(rows.second).first()!!.linkId }
    }

    @Test
    fun notificationsOpenWhatTheirTypeSaysAndLinkRequestsAreAnswered() {
        val me = AppPreferences.deviceId(app)
        val db = AppDatabase.get(app)
        // Broadcasts of another phone ask for this phone's matches; both have local rows here.
        val (accepted, declined) = listOf("Финал", "Кубок").map { name ->
            runBlocking {
                val b = LordenorApi.createBroadcast("dev-b", "Спартак", "Динамо")!!
                val p = LordenorApi.createProtocol(me, name)!!
                val match = db.matchDao().insert(MatchEntity(teamOneId = 1, teamTwoId = 2, createdAt = 1, serverId = p.id))
                val broadcast = db.broadcastDao().insert(
                    BroadcastEntity(title = name, rtmpServer = "", rtmpKey = "", createdAt = 1, serverId = b.id),
                )
                LordenorApi.createLink(b.id, p.id, "dev-b")!!.id to (match to broadcast)
            }
        }
        // Two link requests plus this news item make the expected badge count 3.
        stub.server.notify(me, "news", "Обновление приложения")
        // Pulls the new notifications right away, so the bell updates without waiting.
        NotificationsCenter.refresh(app)
        waitForBell(3)

        // Accepting stores the link id on both local rows, so the expected pair is that id twice.
        assertEquals(accepted.first to accepted.first, answerLinkRequest("Финал", "Принять", accepted.second))
        assertEquals("accepted", runBlocking { LordenorApi.linkStatus(accepted.first) }!!.status)
        waitForBell(2)
        assertEquals(null to null, answerLinkRequest("Кубок", "Отклонить", declined.second))
        assertEquals("rejected", runBlocking { LordenorApi.linkStatus(declined.first) }!!.status)
        // Each answer leaves one fewer unread, taking the badge from 3 to 2 to 1.
        waitForBell(1)

        rule.onNodeWithContentDescription("Уведомления").performClick()
        click("Прочитать все")
        // After marking all read the badge is gone altogether rather than showing 0.
        waitForBell(null)
        click("Показать все")
        // The button is gone, so the panel has closed and the full notifications screen has
        // replaced it.
        rule.onNodeWithText("Показать все").assertDoesNotExist()
        click("Обновление приложения")
        // Opening the news notification lands on Settings, seen as both the tab label and the
        // title.
        waitFor("Настройки", 2)
    }
}
