/*
 * Drives the broadcast engine from end to end under Robolectric. Each test stores a broadcast row
 * and opens it through LiveBroadcastViewModel. waitFor then hands every started intent to one
 * BroadcastForegroundService controller and advances the main looper. Media and commands go over
 * real TCP to RtmpListener, and the assertions read its counters and command list across threads.
 * StubServerRule answers the LordenorApi calls. setUp registers a back camera before any engine
 * starts, and tearDown destroys whatever service was built before it closes the listener.
 */
package com.lordenor.app.broadcast.service

import com.lordenor.app.pollUntil
import android.app.Application
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lordenor.app.StubServerRule
import com.lordenor.app.broadcast.LiveBroadcastViewModel
import com.lordenor.app.broadcast.overlay.drawScreen
import com.lordenor.app.broadcast.overlay.texts
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.data.ProtocolSnapshotDto
import com.lordenor.app.data.SnapshotEventDto
import com.lordenor.app.data.SnapshotPlayerDto
import com.lordenor.app.resetDatabase
import java.io.DataInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * The engine as the live screen drives it (LiveBroadcastViewModel → the service's companion
 * functions), with the intents that the app starts handed to one service instance as Android
 * would. The service's delays run on the main looper, which the tests advance in virtual time;
 * the network (a local TCP listener, the server stand-in) runs in real time.
 */
@RunWith(RobolectricTestRunner::class)
class BroadcastEngineTest {
    /**
     * Answers the LordenorApi calls; the RTMP side of every test goes to listener instead.
     */
    @get:Rule val stub = StubServerRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so every use fetches the database from AppDatabase.get at that moment rather than
     * one captured when the test object was built, before resetDatabase ran.
     */
    private val dao get() = AppDatabase.get(app).broadcastDao()
    private val listener = RtmpListener()
    /**
     * Null until waitFor meets the first started intent; every later intent goes to this same
     * controller, as repeated starts reach one running service. A test that destroys it itself
     * sets it back to null so tearDown skips it.
     */
    private var service: ServiceController<BroadcastForegroundService>? = null
    /**
     * Incremented before each startCommand, so the deliveries get start ids 1, 2, 3 and so on.
     */
    private var startId = 0

    @Before
    fun setUp() {
        resetDatabase()
        // Gives the shadow CameraManager one camera with id "0" facing back, so the engine has a
        // camera to open; the first test checks that cameraError stays null.
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", back)
    }

    @After
    fun tearDown() {
        service?.destroy()
        listener.close()
    }

    @Test
    fun goLiveToTheListenerThenStopDrainsAndFinishes() {
        val model = goLive(BroadcastEntity(title = "Финал", rtmpServer = listener.url, rtmpKey = "key1", createdAt = 1))
        // stepMs = 0 only runs what is already due, so this waits on real-time traffic; more than
        // 50 000 bytes shows media got through, not just commands.
        waitFor("media at the listener", stepMs = 0) { listener.mediaBytes.get() > 50_000 }
        // Only type-20 packets become commands, so this exact list shows connect and publish came
        // once each, in this order, before any other command.
        assertEquals(listOf("connect live", "publish key1 live"), listener.commands)
        assertNull(model.cameraError.value)
        assertTrue(model.micAvailable.value)

        model.stopLive()
        // The drain after stopLive runs on the service's clock, hence the default 20 ms step here.
        waitFor("the service to stop itself") { shadowOf(service!!.get()).isStoppedBySelf }
        assertFalse(model.isPublishing.value)
        assertNull(model.finishingDrainSeconds.value)
        assertTrue(shadowOf(service!!.get()).isForegroundStopped)
        // All that was queued went out before FCUnpublish, then the connection was closed.
        waitFor("the connection closed", stepMs = 0) { listener.closedPeers.get() == 1 }
        assertEquals("FCUnpublish key1", listener.commands.last())
        // Reads the row back through the first value of its Flow to see that stopping marked it
        // finished and not live.
        val stored = runBlocking { dao.observeById(model.broadcast.value!!.id).first() }!!
        assertTrue(stored.isFinished)
        assertFalse(stored.isLive)
    }

    @Test
    fun aDroppedConnectionReconnects() {
        val model = goLive(BroadcastEntity(title = "Финал", rtmpServer = listener.url, rtmpKey = "key1", createdAt = 1))
        // Closing the listener's end makes the engine's socket fail. The accept loop keeps
        // running, so a reconnect shows up as a second peer.
        listener.peers.single().close()
        waitFor("reconnecting") { model.reconnecting.value }
        // Two peers means a new TCP connection was made, not the old one revived.
        waitFor("connected again") { !model.reconnecting.value && listener.peers.size == 2 }
        assertTrue(model.isPublishing.value)
        assertEquals("publish key1 live", listener.commands.last())
    }

    @Test
    fun aServiceDestroyedWhileLiveClosesItsConnection() {
        goLive(BroadcastEntity(title = "Финал", rtmpServer = listener.url, rtmpKey = "key1", createdAt = 1))
        // Destroyed directly instead of through stopLive, so no drain is waited for; clearing
        // service keeps tearDown from destroying it twice.
        service!!.destroy()
        service = null
        waitFor("the connection closed", stepMs = 0) { listener.closedPeers.get() == 1 }
    }

    @Test
    fun aBreakShowsTheMatchSceneAndMutesTheMicUntilResumed() {
        val model = goLive(BroadcastEntity(title = "Финал", rtmpServer = listener.url, rtmpKey = "key1", createdAt = 1))
        waitFor("the microphone", stepMs = 0) { model.micAvailable.value }
        // STATS is chosen first so the pause can be seen replacing it with MATCH and resuming can
        // be seen bringing it back.
        model.setOverlayScene(OverlayScene.STATS)
        model.togglePause()
        assertEquals(OverlayScene.MATCH, model.overlayScene.value)
        assertTrue(model.micMuted.value)
        assertTrue(model.broadcast.value!!.isPaused)
        // Unmuted by hand during the break: resuming leaves the mic on.
        model.toggleMic()
        model.togglePause()
        assertEquals(OverlayScene.STATS, model.overlayScene.value)
        assertFalse(model.micMuted.value)
        assertFalse(model.broadcast.value!!.isPaused)
    }

    @Test
    fun theBitrateFollowsTheSendBacklog() {
        val model = goLive(BroadcastEntity(title = "Финал", rtmpServer = listener.url, rtmpKey = "key1", createdAt = 1))
        // While paused the reader takes nothing, and with its 8192-byte receive buffer the
        // engine's backlog grows until the adaptive bitrate falls below 4 000 000.
        listener.paused = true
        waitFor("a lower bitrate") { BroadcastForegroundService.currentVideoBitRate < 4_000_000 }
        val lowered = BroadcastForegroundService.currentVideoBitRate
        assertTrue(model.qualityReduced.value)
        // The lowered rate is also what the model's stream settings report.
        assertEquals(lowered, model.stream.value!!.videoSetting.bitRate)
        // No raise came before this congestion, so the climb interval is not lengthened.
        assertEquals(10, BroadcastForegroundService.climbIntervalSeconds)

        listener.paused = false
        waitFor("the backlog to clear") { model.streamBacklogSeconds.value < 3f }
        // Ten quiet seconds at 1 s per tick: nothing but the service's clock is waited for now.
        waitFor("the bitrate to climb again", stepMs = 200) { BroadcastForegroundService.currentVideoBitRate > lowered }
        assertEquals(BroadcastForegroundService.currentVideoBitRate, model.stream.value!!.videoSetting.bitRate)
        // Still one peer: the congestion only changed the bitrate and never forced a reconnect.
        assertEquals(1, listener.peers.size)
    }

    @Test
    fun protocolSyncFollowsTheLinkedProtocol() = runBlocking {
        val broadcast = LordenorApi.createBroadcast("phone-b", "Спартак", "Динамо")!!
        val protocol = LordenorApi.createProtocol("phone-p", "Кубок")!!
        val link = LordenorApi.createLink(broadcast.id, protocol.id, "phone-b")!!
        LordenorApi.respondToLink(link.id, accept = true)
        // Expected tallies traced from this history: team 1 has one goal, and team 2 has two
        // fouls, one with countsToFoulTally = false, so its foul count is 1.
        val history = listOf(
            SnapshotEventDto(1, 1, "GOAL", playerId = 11, playerName = "Иванов", minute = 5, createdAt = 1),
            SnapshotEventDto(2, 2, "FOUL", minute = 6, createdAt = 2),
            SnapshotEventDto(3, 2, "FOUL", minute = 7, createdAt = 3, countsToFoulTally = false),
        )
        // Every snapshot keeps half 2 and 303 elapsed seconds; only the score and the events vary,
        // and each push must be accepted.
        suspend fun push(score: Pair<Int, Int>, events: List<SnapshotEventDto>) = assertTrue(LordenorApi.pushSnapshot(
            protocol.id, link.id,
            ProtocolSnapshotDto(1, 2, "Спартак", "Динамо", teamOneScore = score.first, teamTwoScore = score.second, half = 2, elapsedSeconds = 303,
                teamTwoPlayers = listOf(SnapshotPlayerDto(21, "Петров", "7")), events = events),
        ))
        push(1 to 0, history)
        // A heartbeat for the protocol is sent before the engine starts, as a running protocol
        // phone would send one.
        LordenorApi.heartbeat(protocol.id)
        // An empty RTMP address and key: this test never goes live, it only boots the engine so
        // the sync runs; serverId and linkId tie the row to the server link.
        val id = dao.insert(BroadcastEntity(title = "Финал", rtmpServer = "", rtmpKey = "", createdAt = 1,
            serverId = broadcast.id, linkId = link.id))
        val model = LiveBroadcastViewModel(app)
        model.load(id)
        waitFor("the broadcast row", stepMs = 0) { model.broadcast.value != null }
        model.startEngine(model.broadcast.value!!)

        waitFor("automatic sync") { model.syncStatus.value?.mode == SyncMode.AUTO }
        val status = model.syncStatus.value!!
        assertEquals(listOf(1, 0, 0, 1), listOf(status.teamOneScore, status.teamTwoScore, status.teamOneFouls, status.teamTwoFouls))
        // The live screen shows the protocol's period and clock in AUTO, as the overlay does.
        assertEquals(2 to 303, status.period to status.clockSeconds)
        waitFor("team names from the protocol") { model.broadcast.value?.teamOneName == "Спартак" }
        // Events already in the protocol when the sync starts get no banner.
        val screen = BroadcastForegroundService.mixer!!.screen
        // 303 seconds is 5 min 3 s, hence 05:03, and the team name appears cut to its first six
        // letters.
        waitFor("the synced score on the scoreboard") { drawScreen(screen).texts.map { it.text }.containsAll(listOf("СПАРТА", "1", "0", "05:03")) }
        assertTrue(drawScreen(screen).texts.none { it.text == "ГОЛ!" })

        // Event 4, a goal by player 21, is the only event the sync has not seen, so it alone
        // should raise a banner.
        push(1 to 1, history + SnapshotEventDto(4, 2, "GOAL", playerId = 21, playerName = "Петров", minute = 9, createdAt = 4))
        waitFor("a banner for the new goal") { drawScreen(screen).texts.any { it.text == "ГОЛ!" } }
        // The banner joins player 21's shirt number from teamTwoPlayers with his name.
        assertTrue(drawScreen(screen).texts.any { it.text == "7. Петров" })
        assertEquals(1, model.syncStatus.value!!.teamTwoScore)
    }

    /**
     * Returns only once the model is publishing and the listener has exactly one peer, so every
     * test that uses it starts from one live connection.
     */
    private fun goLive(entity: BroadcastEntity): LiveBroadcastViewModel {
        val id = runBlocking { dao.insert(entity) }
        val model = LiveBroadcastViewModel(app)
        model.load(id)
        waitFor("the broadcast row", stepMs = 0) { model.broadcast.value != null }
        // The screen boots the engine when it opens; going live comes later.
        model.startEngine(model.broadcast.value!!)
        waitFor("the engine", stepMs = 0) { model.stream.value != null }
        model.startLive()
        model.connectStream()
        waitFor("publishing", stepMs = 0) { model.isPublishing.value && listener.peers.size == 1 }
        return model
    }

    /**
     * Hands the started intents to the service and runs the main looper until [done], advancing
     * its clock [stepMs] for every 10 ms of real time: about twice as fast as the network, so that
     * the watchdogs don't give up on a connect that is still under way. 0 runs only what is due.
     */
    private fun waitFor(what: String, stepMs: Long = 20, done: () -> Boolean) = pollUntil(what, step = {
        while (true) {
            // Drains every intent started since the last step: the first builds and creates the
            // service, the rest reuse it, and each gets its own start id.
            val intent = shadowOf(app).nextStartedService ?: break
            val controller = service ?: Robolectric.buildService(BroadcastForegroundService::class.java, intent).create()
            service = controller
            controller.withIntent(intent).startCommand(0, ++startId)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
    }, done = done)

    /** A TCP listener on 127.0.0.1 reading the stand-in's packets ([type:1][time:4][length:4][payload]). */
    private class RtmpListener : AutoCloseable {
        // The small receive buffer is set before bind so accepted sockets get it, letting a paused
        // reader back the sender up quickly; port 0 picks a free port, which url reads back.
        private val server = ServerSocket().apply {
            receiveBufferSize = 8192
            bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
        }
        val url = "rtmp://127.0.0.1:${server.localPort}/live"
        val peers = CopyOnWriteArrayList<Socket>()
        val commands = CopyOnWriteArrayList<String>()
        val mediaBytes = AtomicLong()
        val closedPeers = java.util.concurrent.atomic.AtomicInteger()
        // Set from the test thread and read by the reader threads.
        @Volatile var paused = false

        init {
            // The accept loop ends when close() makes accept throw, which runCatching turns into
            // null.
            thread(isDaemon = true) {
                while (true) {
                    val peer = runCatching { server.accept() }.getOrNull() ?: break
                    peers += peer
                    // One reader thread per connection, so a reconnect is read while the old peer
                    // winds down.
                    thread(isDaemon = true) { read(peer) }
                }
            }
        }

        private fun read(peer: Socket) {
            val input = DataInputStream(peer.getInputStream())
            runCatching {
                while (true) {
                    // Sleeping in 10 ms steps leaves unread bytes in the socket, so TCP pushes
                    // back on the sender.
                    while (paused) Thread.sleep(10)
                    val type = input.readUnsignedByte()
                    // The four-byte time field is read and ignored.
                    input.readInt()
                    val payload = ByteArray(input.readInt()).also { input.readFully(it) }
                    // Type-20 payloads are kept as command strings; the size of any other payload
                    // is added to mediaBytes.
                    if (type == 20) commands += String(payload) else mediaBytes.addAndGet(payload.size.toLong())
                }
            }
            // Reached whenever a read fails, whether from end of stream or from a socket shut by
            // close(); each peer counts once.
            closedPeers.incrementAndGet()
        }

        override fun close() {
            server.close()
            peers.forEach { runCatching { it.close() } }
        }
    }
}
