/*
 * Runs the live broadcast screen in a Compose test activity while the test plays the system's part
 * for BroadcastForegroundService: it creates and destroys the service, and deliver hands it every
 * intent the app has started. Rows are inserted with an RTMP link to a local ServerSocket, so one
 * test can read what the engine publishes and another can point at a closed port. Control taps go
 * through tap or tapMore, which wait in settle until the view model's row equals the stored one
 * before the next action. Results are read from the dao and from the service's shared state flows.
 */
package com.lordenor.app.broadcast

import android.Manifest
import android.app.Application
import androidx.activity.ComponentActivity
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.lordenor.app.broadcast.service.BroadcastForegroundService
import com.lordenor.app.broadcast.service.OverlayScene
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.idsHeldWhile
import com.lordenor.app.resetDatabase
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The live screen as MainActivity shows it, with the service run by Robolectric and the priralin stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h600dp-land")
class LiveBroadcastScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val dao get() = AppDatabase.get(app).broadcastDao()
    /**
     * Only a controller: the service is created in setUp, and its onStartCommand is called by
     * deliver rather than by Robolectric.
     */
    private val service = Robolectric.buildService(BroadcastForegroundService::class.java)
    /**
     * Port 0 picks a free port; the socket listens on loopback only, with a backlog of one for the
     * single connection the app makes.
     */
    private val listener = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    /**
     * Collects the bytes the app sends to the listener; the accepting thread writes it and the
     * test reads it.
     */
    private val received = ByteArrayOutputStream()
    /**
     * Counts onStopAndDone calls, so the finish test can require exactly one.
     */
    private var doneCalls = 0

    @Before
    fun setUp() {
        // The database singleton is dropped before the service is created, so both the service and
        // the screen open this test's database.
        resetDatabase()
        service.create()
    }

    @After
    fun tearDown() {
        service.destroy()
        listener.close()
    }

    /**
     * Without these grants the screen asks for permission and the engine is not started, as the
     * permission test shows.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /** A VK broadcast that streams to the local listener. */
    private fun insert(port: Int = listener.localPort): Long = runBlocking {
        dao.insert(
            BroadcastEntity(
                title = "Финал", rtmpServer = "rtmp://127.0.0.1:$port/live", rtmpKey = "key1", createdAt = 0,
                teamOneName = "Динамо", teamTwoName = "Спартак",
            ),
        )
    }

    private fun stored(id: Long): BroadcastEntity {
        rule.waitForIdle()
        // Idles first so that writes queued from the main thread have reached Room before the row
        // is read.
        return runBlocking { dao.observeById(id).first()!! }
    }

    private fun show(id: Long) = rule.setContent {
        LiveBroadcastScreen(id, onExit = {}, onGoBack = {}, onStopAndDone = { doneCalls++ })
    }

    /**
     * Waits until the row the screen's model holds is the stored one: each tap's write has landed
     * before the next tap, as at a person's pace.
     */
    private fun settle() {
        val model = ViewModelProvider(rule.activity)[LiveBroadcastViewModel::class.java]
        // A null row means the model has not loaded yet and counts as settled; otherwise the whole
        // entity is compared, so any field still behind keeps the wait going.
        rule.waitUntil(5_000) { model.broadcast.value.let { it == null || it == stored(it.id) } }
    }

    /** Hands the intents the app sent to the service, as the system would. */
    private fun deliver() {
        rule.waitForIdle()
        while (true) {
            // One tap may start several intents, so the queue is drained and each intent is
            // delivered in order until none is left.
            val intent = shadowOf(app).nextStartedService ?: break
            service.get().onStartCommand(intent, 0, 1)
        }
    }

    /** The screen without the engine, which the controls don't need. */
    private fun showControls(id: Long) {
        show(id)
        // The scoreboard shows the team name upper-cased and cut to six letters, so «ДИНАМО»
        // appearing means the row has loaded.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("ДИНАМО").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Pending intents are delivered on each look, because the text may appear only after the
     * service reacts to them; substring matching finds it inside longer labels.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        deliver()
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(description: String) {
        rule.onNodeWithContentDescription(description).performClick()
        settle()
    }

    /** A control of the row that «Больше» opens, which scrolls sideways. */
    private fun tapMore(description: String) {
        rule.onNodeWithContentDescription(description).performScrollTo().performClick()
        settle()
    }

    /**
     * Matches only the editable field with that label, not other text that carries the same words.
     */
    private fun type(label: String, text: String) = rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)

    @Test
    fun goesLiveToTheServerAndFinishes() {
        grant()
        // Accepts the one connection the app makes and copies everything it sends into received
        // until the stream closes; runCatching drops the error raised when tearDown closes the
        // socket.
        thread(isDaemon = true) {
            runCatching { listener.accept().getInputStream().use { it.copyTo(received) } }
        }
        val id = insert()
        show(id)
        // The engine must be ready before the start button can do anything.
        rule.waitUntil(10_000) { deliver(); BroadcastForegroundService.stream.value != null }

        rule.onNodeWithText("Начать эфир").performClick()
        waitFor("Перерыв")
        rule.onNodeWithText("В ЭФИРЕ", substring = true).assertExists()
        rule.waitUntil(5_000) { stored(id).isLive }
        // ISO-8859-1 maps each byte to one character, so the binary RTMP bytes decode and the text
        // of the publish request carrying the stream key can still be found.
        rule.waitUntil(10_000) { received.toString("ISO-8859-1").contains("publish key1 live") }

        rule.onNodeWithText("Перерыв").performClick()
        waitFor("ПЕРЕРЫВ")
        // The break shows on the controls while the overlay scene stays MATCH.
        assertEquals(OverlayScene.MATCH, BroadcastForegroundService.overlayScene.value)
        rule.onNodeWithText("Продолжить").performClick()
        waitFor("Перерыв")

        rule.onNodeWithText("Стоп").performClick()
        rule.onNodeWithText("Завершить трансляцию?").assertExists()
        rule.onNodeWithText("Завершить").performClick()
        // Confirming sends the stop to the service, and delivering it leads to onStopAndDone
        // exactly once.
        rule.waitUntil(10_000) { deliver(); doneCalls == 1 }
        rule.waitUntil(5_000) { stored(id).isFinished }
        assertFalse(stored(id).isLive)
        // The service has stopped publishing as well, not only the row being marked finished.
        assertFalse(BroadcastForegroundService.isPublishing.value)
    }

    @Test
    fun anotherBroadcastOnTheSameModelLeavesTheFirstOneBehind() {
        grant()
        val first = insert()
        showControls(first)
        val model = ViewModelProvider(rule.activity)[LiveBroadcastViewModel::class.java]
        val second = insert()
        // The same check as in the setup test: the title change on the first row after the switch
        // must not bring it back.
        val held = rule.idsHeldWhile(model.broadcast, { it?.id }) { model.load(second); runBlocking { dao.update(stored(first).copy(title = "Полуфинал")) } }
        assertEquals(listOf(first, second), held)
    }

    @Test
    fun scoreAndFoulsAreStoredAndShown() {
        grant()
        val id = insert()
        showControls(id)
        // The taps name team two «СПАРТА», the first six letters of «Спартак» upper-cased.
        repeat(2) { tap("Счёт ДИНАМО +1") }
        tap("Счёт СПАРТА +1")
        // One point up and two down: the score stops at 0 rather than going below it, so the board
        // shows 2 : 0.
        repeat(2) { tap("Счёт СПАРТА −1") }
        tap("Фолы ДИНАМО +1")
        repeat(3) { tap("Фолы СПАРТА +1") }
        rule.onNodeWithText("2 : 0").assertExists()
        rule.onNodeWithText("Фолы 1 : 3").assertExists()
        stored(id).let {
            assertEquals(listOf(2, 0, 1, 3), listOf(it.teamOneScore, it.teamTwoScore, it.teamOneFouls, it.teamTwoFouls))
        }

        rule.onNodeWithText("Обнулить фолы").performClick()
        rule.onNodeWithText("Обнулить фолы?").assertExists()
        // Confirming clears both foul counts and keeps the score.
        rule.onNodeWithText("Обнулить").performClick()
        rule.onNodeWithText("Фолы 0 : 0").assertExists()
        stored(id).let { assertEquals(listOf(2, 0, 0), listOf(it.teamOneScore, it.teamOneFouls, it.teamTwoFouls)) }
    }

    @Test
    fun clockPeriodScenesCameraAndSettings() {
        grant()
        val id = insert()
        showControls(id)
        tap("Больше")
        rule.onNodeWithText("Установить время").performScrollTo().performClick()
        type("Минуты", "12")
        type("Секунды", "34")
        rule.onNodeWithText("Сохранить").performClick()
        rule.onNodeWithText("12:34").assertExists()
        // 12 minutes 34 seconds is stored as 12 × 60 + 34 = 754 seconds.
        assertEquals(754, stored(id).clockSeconds)
        tap("Запустить время")
        assertTrue(stored(id).clockRunning)
        tap("Остановить время")
        assertFalse(stored(id).clockRunning)
        // A countdown that has run out starts again from the full half.
        rule.onNodeWithText("Обратный отсчёт").performScrollTo().performClick()
        // The reset sits in the sideways row, hence tapMore.
        tapMore("Обнулить время")
        rule.onNodeWithText("00:00").assertExists()
        tap("Запустить время")
        stored(id).let {
            assertTrue(it.clockCountdown && it.clockRunning)
            // The inserted row keeps the entity's default half length, and the restart is checked
            // as 25 × 60 = 1500 seconds.
            assertEquals(25 * 60, it.clockSeconds)
        }
        tap("Остановить время")

        tapMore("Тайм +1")
        rule.onNodeWithText("Тайм 2", substring = true).assertExists()
        repeat(2) { tapMore("Тайм −1") }
        // From period 2, two taps down end at 1, not 0: the period does not go below one.
        assertEquals(1, stored(id).period)

        rule.onNodeWithText("Статистика").performScrollTo().performClick()
        rule.onNodeWithText("Статистика").assertIsSelected()
        // No intent is delivered between the click and this check, so choosing the scene sets the
        // service's overlay flow directly.
        assertEquals(OverlayScene.STATS, BroadcastForegroundService.overlayScene.value)

        tapMore("Сменить камеру")
        assertTrue(stored(id).useFrontCamera)

        tap("Настройки")
        type("Первая команда", "Зенит")
        rule.onNodeWithText("Сохранить").performClick()
        rule.onNodeWithText("ЗЕНИТ").assertExists()
        stored(id).let {
            assertEquals("Зенит", it.teamOneName)
            // Saving the settings dialog changes the team name but keeps the camera and countdown
            // set earlier.
            assertTrue(it.useFrontCamera && it.clockCountdown)
        }
    }

    @Test
    fun cameraAndMicrophoneAreAskedForBeforeTheEngineStarts() {
        var exits = 0
        val id = insert()
        // No grant() here, so the screen starts by asking for permission.
        rule.setContent { LiveBroadcastScreen(id, onExit = { exits++ }, onGoBack = {}, onStopAndDone = {}) }
        waitFor("Разрешить")
        // Nothing has been sent to the service while the permission is missing.
        assertEquals(null, shadowOf(app).peekNextStartedService())
        rule.onNodeWithText("Не сейчас").performClick()
        // «Не сейчас» leaves through onExit; the request stays on screen, which the next step
        // uses.
        assertEquals(1, exits)

        rule.onNodeWithText("Разрешить").performClick()
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // Robolectric does not answer the request by itself, so the test sets the grant and calls
        // the activity's result callback by hand, on the UI thread.
        grant()
        rule.runOnUiThread {
            rule.activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED },
            )
        }
        rule.waitUntil(5_000) { deliver(); BroadcastForegroundService.stream.value != null }
        // Once the engine is up, the request is gone.
        rule.onAllNodesWithText("Разрешить").assertCountEquals(0)
    }

    @Test
    fun connectionFailureAndRecordingCrashAreShown() {
        grant()
        // The listener is closed before the row is made, so that port refuses the connection.
        val id = insert(port = listener.localPort.also { listener.close() })
        show(id)
        // Robolectric's device has no camera.
        waitFor("Камера не найдена на устройстве")
        tap("Скрыть")
        // «Скрыть» clears the camera error in the service's state.
        assertEquals(null, BroadcastForegroundService.cameraError.value)
        rule.onNodeWithText("Начать эфир").performClick()
        // Starting fails, the failure arrives in the same error flow, and the start button
        // remains.
        rule.waitUntil(10_000) { deliver(); BroadcastForegroundService.cameraError.value != null }
        rule.onNodeWithText(BroadcastForegroundService.cameraError.value!!).assertExists()
        rule.onNodeWithText("Начать эфир").assertExists()

        // The recorder's muxer failing on a codec thread only stops the phone's copy.
        thread(name = "VideoCodec") { throw IllegalStateException("Muxer is not started") }.join()
        waitFor("Запись на телефон остановилась")
        rule.onNodeWithText("Понятно").performClick()
        rule.onAllNodesWithText("Запись на телефон остановилась").assertCountEquals(0)
        // Dismissing the alert also clears it in the service's state.
        assertEquals(null, BroadcastForegroundService.recordingCrashAlert.value)
    }
}
