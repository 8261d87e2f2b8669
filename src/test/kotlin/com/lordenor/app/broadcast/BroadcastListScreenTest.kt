/*
 * Drives the broadcast list screen through Compose on Robolectric, against a fresh database and
 * the stub server that StubServerRule starts. Each test first drops the database and view model
 * factory singletons, then checks what the screen did to the stored rows (through the dao) and to
 * the server (through LordenorApi). The first test creates a broadcast through the form. The
 * second stops a live row and then deletes it from the finished tab.
 */
package com.lordenor.app.broadcast

import com.lordenor.app.waitFor
import com.lordenor.app.resetViewModelFactory
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.lordenor.app.StubServerRule
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.resetDatabase
import com.lordenor.app.ui.theme.LordenorTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BroadcastListScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val dao get() = AppDatabase.get(context).broadcastDao()

    @get:Rule
    val server = StubServerRule()

    @Before
    fun clean() {
        resetDatabase()
        // Without this the list's view model would get the first test's Application and its
        // preferences, so the default half length set in the first test would not reach it.
        resetViewModelFactory()
    }

    /**
     * True once at least one node carries the text; unlike onNodeWithText it does not fail when
     * none or several match, so it can be polled.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * observeAll emits the whole table on each change, and first takes the snapshot present now,
     * so this reads the rows once.
     */
    private fun all() = runBlocking { dao.observeAll().first() }

    @Test
    fun vkBroadcastNeedsAnRtmpLink() {
        // The new broadcast form takes its half length from this preference, so the created row
        // must hold 20.
        AppPreferences.setDefaultHalfLengthMinutes(context, 20)
        var opened: Long? = null
        rule.setContent { LordenorTheme { BroadcastListScreen(onOpenBroadcast = { opened = it }) } }
        rule.onNodeWithContentDescription("Новая").performClick()
        rule.onNodeWithText("Название").performTextInput("Финал ")
        rule.onNodeWithText("ВКонтакте").performClick()
        rule.onNodeWithText("URL сервера").performTextInput("https://vk.example/live")
        rule.onNodeWithText("Ключ трансляции").performTextInput("key-1")
        // The server link starts with https, so saving is refused and onOpenBroadcast is not
        // called.
        rule.onNodeWithText("Создать").performScrollTo().performClick()
        rule.onNodeWithText("Ссылка должна начинаться с rtmp://").assertExists()
        assertNull(opened)

        // The surrounding spaces are trimmed before the check and before storing, as the stored
        // title «Финал» without its trailing space also shows.
        rule.onNodeWithText("URL сервера").performTextReplacement(" rtmp://vk.example/live ")
        rule.onNodeWithText("Создать").performScrollTo().performClick()
        rule.waitFor { opened != null }
        // single also fails if the refused attempt had left a row behind.
        val b = all().single()
        assertEquals(opened, b.id)
        assertEquals(listOf("Финал", "VK", "rtmp://vk.example/live", "key-1"), listOf(b.title, b.destination, b.rtmpServer, b.rtmpKey))
        assertEquals(20, b.halfMinutes)
    }

    @Test
    fun stopReleasesTheServerAndKeepsTheLiveTimeDeleteAsksFirst() {
        // The row has been live for 90 s on top of 30 accumulated seconds, so stopping must add
        // the running time: at least 30 + 90 = 120.
        val started = System.currentTimeMillis() - 90_000
        // The row is tied to a broadcast registered on the stub server, which lists it among the
        // free broadcasts until the app releases it.
        val serverId = runBlocking { LordenorApi.createBroadcast(AppPreferences.deviceId(context), "Динамо", "Торпедо") }!!.id
        fun onServer() = runBlocking { LordenorApi.freeBroadcasts() }.any { it.id == serverId }
        assertTrue(onServer())
        runBlocking {
            dao.insert(BroadcastEntity(title = "Кубок", rtmpServer = "", rtmpKey = "", createdAt = 1, serverId = serverId,
                isLive = true, liveStartedAtMillis = started, liveAccumulatedSeconds = 30))
        }
        rule.setContent { LordenorTheme { BroadcastListScreen(onOpenBroadcast = {}) } }
        rule.waitFor { shown("В эфире") }
        rule.onNodeWithContentDescription("Действия").performClick()
        rule.onNodeWithText("Остановить трансляцию").performClick()
        rule.waitFor { all().single().isFinished }
        val stopped = all().single()
        assertEquals(false, stopped.isLive)
        assertTrue(stopped.liveAccumulatedSeconds >= 120)
        // Stopping also frees the broadcast on the server, and that happens off the main thread,
        // hence the polling.
        rule.waitFor { !onServer() }

        rule.waitFor { shown("Активных трансляций нет") }
        rule.onNodeWithText("Завершённые").performClick()
        rule.onNodeWithText("Завершена").assertExists()
        rule.onNodeWithContentDescription("Действия").performClick()
        rule.onNodeWithText("Удалить трансляцию").performClick()
        // Cancel keeps the row; only the confirm button in the same dialog deletes it.
        rule.onNodeWithText("Отмена").performClick()
        assertEquals(1, all().size)
        rule.onNodeWithContentDescription("Действия").performClick()
        rule.onNodeWithText("Удалить трансляцию").performClick()
        rule.onNodeWithText("Удалить").performClick()
        rule.waitFor { all().isEmpty() }
    }
}
