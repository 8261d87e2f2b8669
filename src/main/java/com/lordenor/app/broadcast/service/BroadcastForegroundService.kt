/*
 * Runs a live video broadcast engine inside an Android foreground service. It builds a mixer fed
 * by a camera and a microphone, then either publishes the mix to an RTMP session or records it to
 * the phone's MediaStore, and draws a score overlay on top. Almost all state lives in the
 * companion object: the UI calls its functions and reads its StateFlows, while the service
 * instance handles intents and lifecycle. bootEngine starts the service to build the engine,
 * goLive promotes it to the foreground, connectStream opens the session, and stop drains and
 * closes the session before the service stops itself. Coroutines on one main-thread scope do four
 * jobs: watch the connection, adapt the bitrate to the send-queue backlog, poll the server
 * protocol for scores and event banners, and redraw the overlay every 16 ms.
 */
package com.lordenor.app.broadcast.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.provider.MediaStore
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.priralin.codec.CodecOption
import com.priralin.codec.VideoCodecProfileLevel
import com.priralin.device.CameraDevice
import com.priralin.device.DeviceManager
import com.priralin.media.MediaMixer
import com.priralin.media.MediaRecorder
import com.priralin.rtmp.RtmpConnection
import com.priralin.rtmp.RtmpStream
import com.priralin.stream.Stream
import com.priralin.stream.StreamSession
import com.lordenor.app.broadcast.audio.SilenceSafeAudioSource
import com.lordenor.app.broadcast.camera.ZoomableCamera2Source
import com.lordenor.app.broadcast.overlay.EventBannerData
import com.lordenor.app.broadcast.overlay.StreamOverlayRenderer
import com.lordenor.app.broadcast.overlay.toOverlayState
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.MatchEventType
import com.lordenor.app.data.currentClockSeconds
import com.lordenor.app.data.currentElapsedSeconds
import com.lordenor.app.data.toEventEntities
import com.lordenor.app.data.toProtocolSceneData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * The instance keeps no fields of its own. onCreate publishes the application context and a
 * coroutine scope into the companion so the static API can reach them, and onDestroy clears them
 * again.
 */
class BroadcastForegroundService : Service() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        // SupervisorJob keeps one failing child, such as a single watchdog loop, from cancelling
        // its siblings. Main.immediate means every loop launched here reads and writes the
        // companion state on the main thread.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        createChannel()
        // Called on every onCreate, but the guardInstalled flag in the companion limits
        // installation to once per process.
        installRecordingCrashGuard()
    }

    // A muxer crash on a codec thread only kills the local copy; the live stream keeps going.
    private fun installRecordingCrashGuard() {
        // The flag lives in the companion, so a recreated service does not wrap a second handler
        // around the first one.
        if (guardInstalled) return
        guardInstalled = true
        // The previous handler is captured so that every crash not matched below still reaches
        // whatever handler was installed before this one.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            val codecThread = thread.name.contains("Codec", ignoreCase = true)
            val muxerFinished =
                throwable is IllegalStateException &&
                        throwable.message?.contains("Muxer", ignoreCase = true) == true
            if (codecThread && muxerFinished) {
                Log.e(
                    TAG,
                    "Локальная запись упала на потоке ${thread.name} — гасим запись, эфир продолжается",
                    throwable,
                )
                // runCatching keeps a failure while stopping the recorder from escaping the
                // handler. The throwable is not passed on after this, so the process keeps running
                // and the alert flow tells the UI what happened.
                runCatching { stopLocalRecordingIfNeeded() }
                _recordingCrashAlert.value =
                    "Запись копии на телефон остановилась из-за сбоя стороннего компонента. Сама трансляция для зрителей продолжается без изменений — остановилась только резервная запись на этом телефоне."
            } else {
                previousHandler?.uncaughtException(thread, throwable)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any intent other than STOP cancels a stop that is still draining. Without this, a quick
        // restart after a stop could be followed by the old stop job removing the new foreground
        // notification and stopping the service.
        if (intent?.action != ACTION_STOP) {
            stopJob?.takeIf { it.isActive }?.cancel()
            stopJob = null
        }
        when (intent?.action) {
            ACTION_GO_LIVE -> {
                // A missing title falls back to a fixed word, so the notification always has a
                // title.
                val notification = buildNotification(intent.getStringExtra(EXTRA_TITLE) ?: "Трансляция")
                // From API 34 the foreground service type must be passed to startForeground.
                // Camera and microphone are declared together because the engine uses both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startForeground(
                        NOTIFICATION_ID,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
                    )
                } else {
                    startForeground(NOTIFICATION_ID, notification)
                }
                // Runs only after startForeground has been called. It does nothing unless the
                // destination is phone recording.
                startLocalRecordingIfNeeded()
                return START_NOT_STICKY
            }
            ACTION_STOP -> {
                // The stop runs on the scope so the queue drain (up to DRAIN_TIMEOUT_MS) and
                // FCUnpublish can suspend. runCatching ensures the recording is still finalized
                // and the service still stops even if the disconnect throws.
                stopJob = scope?.launch {
                    runCatching { disconnectStreamAwait() }
                    stopLocalRecordingIfNeeded()
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                } ?: run {
                    stopLocalRecordingIfNeeded()
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                    null
                }
                return START_NOT_STICKY
            }
        }
        // A missing id becomes -1. initEngine treats that as "no saved broadcast" and starts no
        // database observer, overlay ticker or protocol refresh.
        val broadcastId = intent?.getLongExtra(EXTRA_BROADCAST_ID, -1L) ?: -1L
        val broadcastChanged = currentBroadcastId != broadcastId
        // The engine is rebuilt only when there is none yet, the broadcast id changed, or a mixer
        // exists without its overlay renderer. Sending the same id twice with a full engine alive
        // does nothing, so repeated bootEngine calls cost nothing.
        val rendererMissing = mixer != null && overlayRenderer == null
        if (mixer == null || broadcastChanged || rendererMissing) {
            // The old engine is torn down first because initEngine overwrites the mixer, device
            // manager and session fields without releasing what they held.
            if (mixer != null) tearDownEngine()
            // Defaults when an extra is absent: back camera, stabilization on, microphone on.
            // Empty server and key strings make buildFreshSession use its fixed preview
            // destination.
            initEngine(
                intent?.getBooleanExtra(EXTRA_USE_FRONT, false) ?: false,
                intent?.getBooleanExtra(EXTRA_STABILIZATION, true) ?: true,
                intent?.getBooleanExtra(EXTRA_MIC_ENABLED, true) ?: true,
                intent?.getStringExtra(EXTRA_RTMP_SERVER) ?: "",
                intent?.getStringExtra(EXTRA_RTMP_KEY) ?: "",
                intent?.getStringExtra(EXTRA_DESTINATION) ?: "",
                broadcastId,
            )
        }
        return START_NOT_STICKY
    }

    /**
     * The order matters. tearDownEngine uses the scope to launch the NonCancellable session close,
     * so it must run before the scope is cancelled. appContext is cleared last because the
     * teardown still needs it to unregister the network callback.
     */
    override fun onDestroy() {
        super.onDestroy()
        tearDownEngine()
        scope?.cancel()
        scope = null
        appContext = null
    }

    /**
     * Returns every companion field to its declared default so the next initEngine starts clean.
     * The recording is stopped first, while the mixer still exists to unregister the recorder
     * from. All loops are cancelled before the mixer is disposed, so no loop touches a disposed
     * mixer.
     */
    private fun tearDownEngine() {
        stopLocalRecordingIfNeeded()
        broadcastObserverJob?.cancel()
        broadcastObserverJob = null
        overlayTickerJob?.cancel()
        overlayTickerJob = null
        protocolRefreshJob?.cancel()
        protocolRefreshJob = null
        connectionWatchdogJob?.cancel()
        connectionWatchdogJob = null
        backlogWatchdogJob?.cancel()
        backlogWatchdogJob = null
        _streamBacklogSeconds.value = 0f
        liveRequested = false
        _reconnecting.value = false
        _finishingDrainSeconds.value = null
        queueReadFailureReported = false
        diagnosticsTick = 0
        unregisterNetworkWatcher(appContext)
        // Resets the bitrate to 4 Mbit and the climb interval to its shortest value, so a new
        // broadcast does not inherit the previous one's throttling.
        currentVideoBitRate = VIDEO_BITRATE_MAX
        _qualityReduced.value = false
        climbIntervalSeconds = CLIMB_INTERVAL_MIN_SECONDS
        // Int.MAX_VALUE means "no raise yet". watchBacklog's premature-raise check then never
        // fires on the first slowdown.
        secondsSinceRaise = Int.MAX_VALUE
        overlayRenderer?.detach()
        overlayRenderer = null
        currentBroadcast = null
        currentBroadcastId = -1L
        _overlayScene.value = OverlayScene.NORMAL
        protocolSceneData = null
        lastProtocolUpdatedAt = null
        lastProtocolHeartbeatAt = null
        _syncStatus.value = null
        bannerQueue.clear()
        activeBanner = null
        activeBannerExpiresAt = 0L
        bannerSourceKey = null
        // bannerBaselineNeeded set to true makes the next snapshot mark its existing events as
        // seen instead of showing a banner for each of them.
        bannerSeenEventIds = mutableSetOf()
        bannerBaselineNeeded = true
        lastBannerSyncMode = null
        // The mixer is disposed before the device manager is released. Both references are then
        // dropped so later calls see no engine.
        mixer?.dispose()
        deviceManager?.release()
        mixer = null
        deviceManager = null
        activeCameraSource = null
        pendingZoomRatio = 1f
        activeAudioSource = null
        _micMuted.value = false
        _micAvailable.value = false
        sceneBeforePause = null
        mutedByPause = false
        // A session still open (destroyed while live, or rebuilt for another broadcast) is closed
        // on its own job, which the scope's cancel in onDestroy does not stop.
        streamSession?.let { session -> scope?.launch(NonCancellable) { session.close() } }
        streamSession = null
        sessionEverConnected = false
        _stream.value = null
        _isPublishing.value = false
        _cameraError.value = null
        // The wake lock is held for the whole life of the engine and is released only here.
        releaseWakeLock()
    }

    /**
     * Tapping the notification opens the app's launch activity. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses a single PendingIntent, and FLAG_IMMUTABLE is required for
     * PendingIntents on API 31 and later.
     */
    private fun buildNotification(title: String): Notification {
        val openAppIntent = packageManager.getLaunchIntentForPackage(packageName)
        val openAppPendingIntent =
            PendingIntent.getActivity(
                this,
                0,
                openAppIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Трансляция «$title» идёт")
            .setContentText("Эфир продолжится, даже если свернуть приложение")
            .setSmallIcon(android.R.drawable.ic_menu_camera)
            .setOngoing(true)
            .setContentIntent(openAppPendingIntent)
            .build()
    }

    /**
     * Low importance keeps the ongoing notification silent. Creating a channel whose id already
     * exists does not create a duplicate, so this can run on every onCreate.
     */
    private fun createChannel() {
        getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    "Трансляция",
                    NotificationManager.IMPORTANCE_LOW,
                ),
            )
    }

    /**
     * Binding is not supported; clients use the companion's functions and flows instead.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val TAG = "BroadcastService"
        /**
         * AUDIO_BITRATE is given to the encoder. AUDIO_BITRATE_APPROX is used only to turn queued
         * bytes into seconds of media, so the two must stay in step for those estimates to hold.
         */
        private const val AUDIO_CHANNELS = 1
        private const val AUDIO_BITRATE = 64_000
        private const val AUDIO_BITRATE_APPROX = 64_000
        private const val AUDIO_SAMPLE_RATE_FALLBACK = 48_000
        private const val CHANNEL_ID = "broadcast_live"
        private const val NOTIFICATION_ID = 1001

        /**
         * Both thresholds are seconds of queued media at the current bitrate. At 6 or more,
         * watchBacklog drops the connection and reconnects; at 3 or more, the tick counts as slow.
         */
        private const val BACKLOG_HARD_SECONDS = 6f
        private const val BACKLOG_SOFT_SECONDS = 3f
        private const val BANNER_DURATION_MS = 5_000L
        /**
         * The drain ends when 16,000 bytes or fewer remain queued, after 10 polls of 200 ms (about
         * 2 s) without the queue shrinking, or after 20 s, whichever comes first.
         */
        private const val DRAIN_DONE_BYTES = 16_000L
        private const val DRAIN_STALL_TICKS = 10
        private const val DRAIN_TIMEOUT_MS = 20_000L
        /**
         * A protocol heartbeat younger than 18 s puts the sync status in AUTO mode.
         */
        private const val HEARTBEAT_TIMEOUT_MS = 18_000L

        private const val ACTION_GO_LIVE = "com.lordenor.app.action.GO_LIVE"
        private const val ACTION_STOP = "com.lordenor.app.action.STOP"

        private const val EXTRA_USE_FRONT = "use_front"
        private const val EXTRA_STABILIZATION = "stabilization"
        private const val EXTRA_MIC_ENABLED = "mic_enabled"
        private const val EXTRA_RTMP_SERVER = "rtmp_server"
        private const val EXTRA_RTMP_KEY = "rtmp_key"
        private const val EXTRA_DESTINATION = "destination"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_BROADCAST_ID = "broadcast_id"

        /**
         * Kept in the companion so the lock outlives any single service instance until
         * releaseWakeLock drops it.
         */
        private var wakeLock: PowerManager.WakeLock? = null
        private var guardInstalled = false

        @Suppress("DEPRECATION")
        private fun acquireWakeLock(context: Context) {
            // Returns at once when a lock is already held, so each engine build keeps at most one
            // lock.
            if (wakeLock?.isHeld == true) return
            runCatching {
                val wakeLockManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                val newWakeLock =
                    wakeLockManager.newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK or
                                PowerManager.ON_AFTER_RELEASE,
                        "lordenor:broadcast",
                    )
                // 4 × 60 × 60 × 1000 = 14,400,000 ms. The lock releases itself after four hours
                // even if teardown never runs.
                newWakeLock.acquire(4 * 60 * 60 * 1000L)
                wakeLock = newWakeLock
            }.onFailure { Log.e(TAG, "acquireWakeLock failed", it) }
        }

        /**
         * The reference is cleared even when release throws, so the next acquire builds a new
         * lock.
         */
        private fun releaseWakeLock() {
            runCatching {
                wakeLock?.let { if (it.isHeld) it.release() }
            }
            wakeLock = null
        }

        /**
         * Set in onCreate and cleared in onDestroy. Most companion functions return early when it
         * is null, so static calls made outside the service's lifetime do nothing.
         */
        internal var appContext: Context? = null

        /**
         * Holds the stream of the current session for the preview UI. Every buildFreshSession
         * replaces it.
         */
        private val _stream = MutableStateFlow<Stream?>(null)
        val stream: StateFlow<Stream?> = _stream

        private val _isPublishing = MutableStateFlow(false)
        val isPublishing: StateFlow<Boolean> = _isPublishing

        private val _cameraError = MutableStateFlow<String?>(null)
        val cameraError: StateFlow<String?> = _cameraError

        private val _micMuted = MutableStateFlow(false)
        val micMuted: StateFlow<Boolean> = _micMuted

        private val _micAvailable = MutableStateFlow(false)
        val micAvailable: StateFlow<Boolean> = _micAvailable

        /**
         * Set by the crash guard when local recording dies. The UI clears it with
         * clearRecordingCrashAlert once the message has been shown.
         */
        private val _recordingCrashAlert = MutableStateFlow<String?>(null)
        val recordingCrashAlert: StateFlow<String?> = _recordingCrashAlert

        fun clearRecordingCrashAlert() {
            _recordingCrashAlert.value = null
        }

        /**
         * Null outside the service's lifetime. Every scope?.launch in the companion is then
         * skipped without an error.
         */
        internal var scope: CoroutineScope? = null
        internal var mixer: MediaMixer? = null
        private var streamSession: StreamSession? = null
        /**
         * After a session has started connecting once, connectStream replaces it with a fresh
         * session before connecting again, instead of reusing it.
         */
        private var sessionEverConnected: Boolean = false
        private var deviceManager: DeviceManager? = null
        private var recorder: MediaRecorder? = null
        private var recordingPfd: ParcelFileDescriptor? = null
        private var recordingUri: Uri? = null
        /**
         * Stays null when the microphone is disabled. toggleMic then has nothing to act on.
         */
        private var activeAudioSource: SilenceSafeAudioSource? = null
        private var activeCameraSource: ZoomableCamera2Source? = null
        /**
         * The last requested zoom. startCamera and switchCameraSource apply it to each newly
         * attached camera, so zoom survives camera switches and reopens.
         */
        private var pendingZoomRatio: Float = 1f
        private var broadcastObserverJob: Job? = null
        private var overlayTickerJob: Job? = null
        private var protocolRefreshJob: Job? = null

        /**
         * -1 means no saved broadcast is bound to the engine.
         */
        private var currentBroadcastId: Long = -1L
        internal var currentBroadcast: BroadcastEntity? = null
        private var overlayRenderer: StreamOverlayRenderer? = null

        private val _streamBacklogSeconds = MutableStateFlow(0f)
        val streamBacklogSeconds: StateFlow<Float> = _streamBacklogSeconds
        private val _qualityReduced = MutableStateFlow(false)
        val qualityReduced: StateFlow<Boolean> = _qualityReduced
        private val _finishingDrainSeconds = MutableStateFlow<Float?>(null)
        val finishingDrainSeconds: StateFlow<Float?> = _finishingDrainSeconds
        private val _reconnecting = MutableStateFlow(false)
        val reconnecting: StateFlow<Boolean> = _reconnecting
        private var connectionWatchdogJob: Job? = null
        private var backlogWatchdogJob: Job? = null
        /**
         * True from connectStream until disconnectStreamAwait. Both watchdogs reconnect only while
         * it is true, and a backoff wait ends early as soon as it turns false.
         */
        @Volatile internal var liveRequested: Boolean = false
        /**
         * watchConnection snapshots this value before a backoff wait. If it changes during the
         * wait, the wait ends and the reconnect happens at once with the attempt count reset.
         */
        @Volatile internal var networkGeneration: Int = 0
        private var networkCallback: ConnectivityManager.NetworkCallback? = null
        internal var currentNetworkId: String? = null
        /**
         * The adaptive bitrate state. watchBacklog lowers and raises currentVideoBitRate,
         * climbIntervalSeconds sets how many stable seconds must pass between raises, and
         * secondsSinceRaise measures how soon a slowdown followed the last raise.
         */
        internal var currentVideoBitRate: Int = VIDEO_BITRATE_MAX
        internal var climbIntervalSeconds: Int = CLIMB_INTERVAL_MIN_SECONDS
        internal var secondsSinceRaise: Int = Int.MAX_VALUE
        /**
         * Makes an unreadable send queue get logged and reported only once per engine rather than
         * every second.
         */
        private var queueReadFailureReported: Boolean = false
        /**
         * Counts backlog polls that read the queue; every 15th one sends a telemetry tick.
         */
        internal var diagnosticsTick: Int = 0
        /**
         * reconnectStartedAtMs is set when reconnecting begins and cleared once the link is back.
         * The measured duration is kept in lastReconnectSeconds for telemetry.
         */
        @Volatile private var reconnectStartedAtMs: Long? = null
        @Volatile private var lastReconnectSeconds: Int? = null
        /**
         * The previous byte-counter sample and its time, kept between calls to
         * measuredThroughputBitsPerSecond.
         */
        private var lastThroughputBytes: Long? = null
        private var lastThroughputAt: Long = 0L

        /**
         * The broadcast id is read before launching, so a teardown that runs before the coroutine
         * does cannot make the report go out under -1.
         */
        internal fun reportStreamDiagnostics(event: String, fields: Map<String, String>) {
            val broadcastId = currentBroadcastId
            scope?.launch { sendStreamDiagnostics(broadcastId, event, fields) }
        }

        // Reads the RTMP socket's send-queue size through the library's private fields.
        internal fun readQueuedBytes(stream: Any?): Long? {
            if (stream == null) return null
            return runCatching {
                // getDeclaredField sees only fields declared on the object's exact class, not its
                // superclasses. A field declared higher up therefore ends in an exception, which
                // runCatching turns into null.
                fun field(target: Any, name: String): Any? {
                    val declaredField = target.javaClass.getDeclaredField(name)
                    declaredField.isAccessible = true
                    return declaredField.get(target)
                }
                val connection = field(stream, "connection") ?: return null
                val socketHolder = field(connection, "socket") ?: return null
                val socket = field(socketHolder, "socket") ?: return null
                (socket.javaClass.getMethod("getQueueBytesOut").invoke(socket) as AtomicLong).get()
            }.getOrNull()
        }

        // Reads the total bytes sent over the RTMP socket through the library's private fields.
        internal fun readTotalBytesOut(stream: Any?): Long? {
            if (stream == null) return null
            return runCatching {
                fun field(target: Any, name: String): Any? {
                    val declaredField = target.javaClass.getDeclaredField(name)
                    declaredField.isAccessible = true
                    return declaredField.get(target)
                }
                val connection = field(stream, "connection") ?: return null
                val socketHolder = field(connection, "socket") ?: return null
                val socket = field(socketHolder, "socket") ?: return null
                (socket.javaClass.getMethod("getTotalBytesOut").invoke(socket) as AtomicLong).get()
            }.getOrNull()
        }

        /**
         * Example: 1,000,000 bytes at t = 0 and 1,500,000 bytes at t = 2,000 ms give 500,000 × 8 /
         * 2 = 2,000,000 bit/s. The first call after a null only stores a baseline and returns
         * null.
         */
        internal fun measuredThroughputBitsPerSecond(totalBytesOut: Long?): Int? {
            val now = System.currentTimeMillis()
            // A null counter also clears the stored sample, so the next real reading starts over
            // as a baseline.
            if (totalBytesOut == null) {
                lastThroughputBytes = null
                return null
            }
            val previousBytes = lastThroughputBytes
            val previousAt = lastThroughputAt
            lastThroughputBytes = totalBytesOut
            lastThroughputAt = now
            // The new sample is stored before these checks. A counter that did not grow, for
            // example after a fresh session restarts from zero, returns null but becomes the next
            // baseline.
            if (previousBytes == null || now <= previousAt) return null
            val deltaBytes = totalBytesOut - previousBytes
            if (deltaBytes <= 0L) return null
            val seconds = (now - previousAt) / 1000f
            if (seconds <= 0f) return null
            return (deltaBytes * 8f / seconds).toInt()
        }

        /**
         * NORMAL draws the score overlay through update; every other scene is drawn as a full
         * board through updateTablo.
         */
        private val _overlayScene = MutableStateFlow(OverlayScene.NORMAL)
        val overlayScene: StateFlow<OverlayScene> = _overlayScene

        private val _syncStatus = MutableStateFlow<SyncStatus?>(null)
        val syncStatus: StateFlow<SyncStatus?> = _syncStatus

        /**
         * refreshProtocol fills the queue and tickOverlay consumes it, showing one banner at a
         * time for BANNER_DURATION_MS each.
         */
        private val bannerQueue = ArrayDeque<EventBannerData>()
        private var activeBanner: EventBannerData? = null
        private var activeBannerExpiresAt = 0L
        /**
         * Marks which protocol source the seen event ids belong to, in the form
         * "network:<serverId>". When it changes, the seen set and the queue start over.
         */
        private var bannerSourceKey: String? = null
        private var bannerSeenEventIds: MutableSet<Long> = mutableSetOf()
        private var bannerBaselineNeeded = true

        /**
         * Non-null while a break is active; it holds the scene to restore when the break ends.
         */
        private var sceneBeforePause: OverlayScene? = null
        private var mutedByPause = false

        fun setOverlayScene(scene: OverlayScene) {
            _overlayScene.value = scene
        }

        /**
         * A second call during a break is ignored, so the remembered scene is not overwritten with
         * MATCH. mutedByPause records that the break did the muting, so resumeFromBreak does not
         * unmute a microphone the user had muted themselves.
         */
        fun pauseForBreak() {
            if (sceneBeforePause != null) return
            sceneBeforePause = _overlayScene.value
            _overlayScene.value = OverlayScene.MATCH
            if (!_micMuted.value) {
                mutedByPause = true
                toggleMic()
            }
        }

        /**
         * Restores the remembered scene. The microphone is unmuted only if the break muted it and
         * it is still muted, so a manual unmute during the break is not reversed.
         */
        fun resumeFromBreak() {
            val remembered = sceneBeforePause ?: return
            _overlayScene.value = remembered
            sceneBeforePause = null
            if (mutedByPause) {
                mutedByPause = false
                if (_micMuted.value) toggleMic()
            }
        }

        /**
         * The video bitrate moves between 0.6 and 4 Mbit in 500 kbit raises. Raises come every 10
         * to 60 stable seconds, and a slowdown within 15 s of a raise counts as premature.
         */
        private const val VIDEO_BITRATE_MAX = 4_000_000
        private const val VIDEO_BITRATE_MIN = 600_000
        private const val VIDEO_BITRATE_STEP = 500_000
        private const val CLIMB_INTERVAL_MIN_SECONDS = 10
        private const val CLIMB_INTERVAL_MAX_SECONDS = 60
        private const val PREMATURE_RAISE_SECONDS = 15

        /**
         * Written once a second by refreshProtocol and read every frame by tickOverlay and by the
         * banner logic.
         */
        @Volatile internal var lastProtocolUpdatedAt: Long? = null
        @Volatile internal var lastProtocolHeartbeatAt: Long? = null
        @Volatile internal var protocolSceneData: ProtocolSceneData? = null
        internal var lastBannerSyncMode: SyncMode? = null

        /**
         * The coroutine running an ACTION_STOP. onStartCommand cancels it when another command
         * arrives before it finishes.
         */
        private var stopJob: Job? = null

        /**
         * Kept only for telemetry; they record what the last session was configured with.
         */
        @Volatile internal var lastAudioSampleRate: Int = AUDIO_SAMPLE_RATE_FALLBACK
        @Volatile internal var lastVideoProfile: String = "?"

        /**
         * Kept between sessions so buildFreshSession and every reconnect rebuild with the same
         * destination. pendingDestination equal to "PHONE_RECORDING" switches the engine to local
         * recording, with no network publishing.
         */
        @Volatile private var pendingStabilization: Boolean = true
        @Volatile private var pendingRtmpServer: String = ""
        @Volatile private var pendingRtmpKey: String = ""
        @Volatile private var pendingDestination: String = ""

        /**
         * Attempts 1 to 4 wait 1, 2, 3 and 5 s. The fifth attempt and all later ones reuse the
         * last value, 5 s.
         */
        private val RECONNECT_BACKOFF_MS = listOf(1_000L, 2_000L, 3_000L, 5_000L)
        /**
         * Only these event types produce banners; fouls and every other type never do.
         */
        private val BANNER_EVENT_TYPES = setOf(MatchEventType.GOAL, MatchEventType.PENALTY_SCORED, MatchEventType.YELLOW_CARD, MatchEventType.RED_CARD)

        // Uses the phone's native output rate when it is one the encoder accepts.
        internal fun nativeAudioSampleRate(context: Context): Int {
            val supported = setOf(44100, 48000)
            val reported =
                runCatching {
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)?.toIntOrNull()
                }.getOrNull()
            val rate = reported?.takeIf { it in supported } ?: AUDIO_SAMPLE_RATE_FALLBACK
            lastAudioSampleRate = rate
            Log.i(TAG, "Частота звука: телефон сообщил ${reported ?: "ничего"}, берём $rate")
            return rate
        }

        /**
         * The names are trimmed and compared ignoring case, so a stored "Dynamo " and a protocol
         * "dynamo" cause no write. If either protocol name is blank, nothing is written.
         */
        internal suspend fun adoptTeamNamesIfDiffer(
            broadcast: BroadcastEntity,
            fromProtocolOne: String,
            fromProtocolTwo: String,
        ) {
            val teamOne = fromProtocolOne.trim()
            val teamTwo = fromProtocolTwo.trim()
            if (teamOne.isEmpty() || teamTwo.isEmpty()) return
            if (broadcast.teamOneName.trim().equals(teamOne, ignoreCase = true) &&
                broadcast.teamTwoName.trim().equals(teamTwo, ignoreCase = true)
            ) {
                return
            }
            val context = appContext ?: return
            runCatching {
                val dao = AppDatabase.get(context).broadcastDao()
                // The abbreviations are cleared along with the names, so the previous teams'
                // abbreviations are not shown beside the new names.
                dao.update(
                    broadcast.copy(
                        teamOneName = teamOne,
                        teamTwoName = teamTwo,
                        teamOneAbbreviation = "",
                        teamTwoAbbreviation = "",
                    ),
                )
            }.onFailure { Log.e(TAG, "не удалось подставить названия команд из протокола", it) }
        }

        // Main profile when any H.264 encoder supports it, Baseline otherwise.
        private fun supportedH264ProfileLevel(): VideoCodecProfileLevel {
            val supportsMain =
                runCatching {
                    MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
                        .asSequence()
                        .filter { info ->
                            info.isEncoder && info.supportedTypes.any { it.equals("video/avc", ignoreCase = true) }
                        }
                        .flatMap { info -> info.getCapabilitiesForType("video/avc").profileLevels.asSequence() }
                        .any { it.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain }
                }.getOrDefault(false)
            val level =
                if (supportsMain) VideoCodecProfileLevel.H264_MAIN_3_1 else VideoCodecProfileLevel.H264_BASELINE_3_1
            lastVideoProfile = if (supportsMain) "main" else "baseline"
            Log.i(TAG, "Профиль видео: чип поддерживает Main = $supportsMain, берём $lastVideoProfile")
            return level
        }

        /**
         * Uses a plain startService with no action, so onStartCommand takes the engine-build path
         * rather than the go-live or stop branches.
         */
        fun bootEngine(context: Context, broadcast: BroadcastEntity) {
            context.startService(
                Intent(context, BroadcastForegroundService::class.java).apply {
                    putExtra(EXTRA_TITLE, broadcast.title)
                    putExtra(EXTRA_USE_FRONT, broadcast.useFrontCamera)
                    putExtra(EXTRA_STABILIZATION, broadcast.stabilizationEnabled)
                    putExtra(EXTRA_MIC_ENABLED, broadcast.micEnabled)
                    putExtra(EXTRA_RTMP_SERVER, broadcast.rtmpServer)
                    putExtra(EXTRA_RTMP_KEY, broadcast.rtmpKey)
                    putExtra(EXTRA_DESTINATION, broadcast.destination)
                    putExtra(EXTRA_BROADCAST_ID, broadcast.id)
                },
            )
        }

        /**
         * startForegroundService requires the service to call startForeground soon after starting,
         * which the GO_LIVE branch does before anything else.
         */
        fun goLive(context: Context, title: String) {
            val intent = Intent(context, BroadcastForegroundService::class.java).apply {
                action = ACTION_GO_LIVE
                putExtra(EXTRA_TITLE, title)
            }
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * The RTMP settings are stored before buildFreshSession, which reads them and needs the
         * mixer field already set. The camera and microphone are attached asynchronously
         * afterwards, so this returns before the mixer is running.
         */
        private fun initEngine(
            useFrontCamera: Boolean,
            stabilizationEnabled: Boolean,
            micEnabled: Boolean,
            rtmpServer: String,
            rtmpKey: String,
            destination: String,
            broadcastId: Long,
        ) {
            val context = appContext ?: return
            // Set first so that onStartCommand's change check and any diagnostics see the new id
            // even if a later step fails.
            currentBroadcastId = broadcastId
            pendingStabilization = stabilizationEnabled
            acquireWakeLock(context)
            val manager = DeviceManager(context)
            deviceManager = manager
            val newMixer = MediaMixer(context)
            mixer = newMixer

            pendingRtmpServer = rtmpServer
            pendingRtmpKey = rtmpKey
            pendingDestination = destination
            buildFreshSession()

            // The renderer draws onto the mixer's screen, so the overlay is part of every output
            // registered with the mixer.
            val renderer = StreamOverlayRenderer(newMixer.screen)
            renderer.attach()
            overlayRenderer = renderer

            // Each bitmap decode is wrapped separately; a failure just leaves the renderer without
            // that image.
            runCatching {
                renderer.logo = BitmapFactory.decodeResource(
                    context.resources,
                    com.lordenor.app.R.drawable.winner_logo_mark,
                )
            }

            runCatching {
                renderer.tabloBackground = BitmapFactory.decodeResource(
                    context.resources,
                    com.lordenor.app.R.drawable.tablo_background,
                )
            }

            // The observer, the overlay ticker and the protocol refresh run only for a saved
            // broadcast (id 0 or higher). Without them, currentBroadcast stays null and no overlay
            // is drawn.
            if (broadcastId >= 0L) {
                val dao = AppDatabase.get(context).broadcastDao()
                broadcastObserverJob = scope?.launch {
                    // collectLatest keeps only the newest row. A null row is skipped, leaving the
                    // last state drawn.
                    dao.observeById(broadcastId).collectLatest { broadcast ->
                        if (broadcast != null) {
                            overlayRenderer?.state = broadcast.toOverlayState()
                            currentBroadcast = broadcast
                        }
                    }
                }
                overlayTickerJob = scope?.launch { tickOverlay() }
                protocolRefreshJob = scope?.launch { refreshProtocol() }
            }

            scope?.launch { startCamera(manager, useFrontCamera, context, newMixer, micEnabled) }
            // Both watchdogs start for every engine. In phone-recording mode, or while there is no
            // session, they only idle.
            connectionWatchdogJob = scope?.launch { watchConnection() }
            backlogWatchdogJob = scope?.launch { watchBacklog() }
        }

        /**
         * Removes the previous session's stream from the mixer but does not close the session;
         * callers that need it closed call disconnectStreamQuietly first.
         */
        internal fun buildFreshSession() {
            val context = appContext ?: return
            val currentMixer = mixer ?: return
            streamSession?.let { previous ->
                runCatching { currentMixer.unregisterOutput(previous.stream) }
            }
            // Trailing slashes on the server are stripped before the key is appended, so a server
            // ending in "…/live/" with key "abc" gives "…/live/abc". A blank server or key gives a
            // fixed loopback preview destination, so the mixer still has an output.
            val destinationUri =
                if (pendingRtmpServer.isNotBlank() && pendingRtmpKey.isNotBlank()) {
                    "${pendingRtmpServer.trimEnd('/')}/$pendingRtmpKey".toUri()
                } else {
                    "rtmp://127.0.0.1/preview/local".toUri()
                }
            val newSession =
                StreamSession
                    .Builder(context, destinationUri)
                    .setMode(StreamSession.Mode.PUBLISH)
                    .build()
            streamSession = newSession
            // 720p at the camera's last upper frame-rate bound, or 30 when no camera has reported
            // one yet. The bitrate is the current adaptive value, so a rebuilt session keeps any
            // throttling.
            newSession.stream.videoSetting.width = 1280
            newSession.stream.videoSetting.height = 720
            newSession.stream.videoSetting.frameRate =
                ZoomableCamera2Source.lastFrameRateUpper ?: 30
            newSession.stream.videoSetting.bitRate = currentVideoBitRate
            // CBR mode and the profile are each wrapped on their own; a rejected value leaves the
            // library default for just that setting.
            runCatching {
                newSession.stream.videoSetting.options =
                    listOf(CodecOption("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR))
            }.onFailure { Log.w(TAG, "Не удалось включить CBR — остаётся режим по умолчанию", it) }
            runCatching {
                newSession.stream.videoSetting.profileLevel = supportedH264ProfileLevel()
            }.onFailure { Log.w(TAG, "Профиль не принят чипом — остаётся дефолт", it) }
            newSession.stream.videoSetting.iFrameInterval = 2
            runCatching {
                newSession.stream.audioSetting.bitRate = AUDIO_BITRATE
                // Uses the same rate selection as the microphone source in startCamera, so the
                // encoder and the capture run at the same sample rate.
                newSession.stream.audioSetting.sampleRate =
                    appContext?.let { ctx -> nativeAudioSampleRate(ctx) } ?: AUDIO_SAMPLE_RATE_FALLBACK
                newSession.stream.audioSetting.channelCount = AUDIO_CHANNELS
            }.onFailure {
                Log.w(TAG, "Не удалось задать настройки звука — остаются дефолтные", it)
            }
            // The stream is registered with the mixer and published to the flow only after all
            // settings are applied.
            currentMixer.registerOutput(newSession.stream)
            _stream.value = newSession.stream
        }

        /**
         * A missing camera source counts as unhealthy. The camera is reopened on the saved
         * broadcast's side, or on the back camera when no broadcast is known.
         */
        fun reattachCameraIfNeeded() {
            if (mixer == null) return
            val healthy = activeCameraSource?.isHealthy ?: false
            if (!healthy) {
                Log.e(TAG, "Камера обнаружена нездоровой при возврате в приложение — переоткрываю")
                val useFront = currentBroadcast?.useFrontCamera ?: false
                switchCamera(useFront)
            }
        }

        /**
         * Does nothing when the engine is not built. The switch itself runs asynchronously on the
         * scope.
         */
        fun switchCamera(useFront: Boolean) {
            val context = appContext ?: return
            val manager = deviceManager ?: return
            val currentMixer = mixer ?: return
            scope?.launch { switchCameraSource(useFront, manager, context, currentMixer) }
        }

        /**
         * The ratio is stored even when no camera is attached, so the next attach applies it.
         */
        fun setZoom(ratio: Float) {
            pendingZoomRatio = ratio
            activeCameraSource?.setZoom(ratio)
        }

        fun maxZoomRatio(): Float = activeCameraSource?.maxZoomRatio ?: 1f

        /**
         * Before any camera is attached, this returns the pending ratio so the UI shows what will
         * be applied.
         */
        fun currentZoomRatio(): Float = activeCameraSource?.zoomRatio ?: pendingZoomRatio

        fun toggleMic() {
            val audioSource = activeAudioSource ?: return
            val muted = !_micMuted.value
            // The flow is updated only after isMuted is set. Without an audio source, toggling
            // does nothing.
            audioSource.isMuted = muted
            _micMuted.value = muted
        }

        /**
         * liveRequested is set before anything else so the watchdogs will reconnect from now on,
         * even in the early-return paths. The network callback is registered at most once.
         */
        fun connectStream() {
            liveRequested = true
            appContext?.let { registerNetworkWatcher(it) }
            // In phone-recording mode nothing connects; the flag alone tells the UI the broadcast
            // is running.
            if (pendingDestination == "PHONE_RECORDING") {
                _isPublishing.value = true
                return
            }
            if (sessionEverConnected) {
                buildFreshSession()
            }
            val session = streamSession ?: return
            // An already connected session is left alone. sessionEverConnected is set before the
            // asynchronous connect, so even a failed attempt makes the next call build a fresh
            // session.
            if (!session.isConnected) {
                sessionEverConnected = true
                scope?.launch { connectSession(session) }
            }
        }

        /**
         * Fire-and-forget version of disconnectStreamAwait. The caller gets no signal when the
         * drain and close finish.
         */
        fun disconnectStream() {
            scope?.launch { closeStreamNow() }
        }

        /**
         * On failure, networkCallback stays null, so a later connectStream tries to register
         * again.
         */
        private fun registerNetworkWatcher(context: Context) {
            if (networkCallback != null) return
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            val callback = NetworkWatcherCallback()
            runCatching {
                manager.registerDefaultNetworkCallback(callback)
                networkCallback = callback
            }.onFailure {
                Log.w(TAG, "Не удалось подписаться на смену сети", it)
            }
        }

        /**
         * The fields are cleared before unregistering, so a repeated call returns at the first
         * line.
         */
        private fun unregisterNetworkWatcher(context: Context?) {
            val callback = networkCallback ?: return
            networkCallback = null
            currentNetworkId = null
            val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            runCatching { manager?.unregisterNetworkCallback(callback) }
        }

        /**
         * Closes without draining or sending FCUnpublish, and leaves liveRequested and the UI
         * flags untouched. The reconnect paths use it so the watchdogs keep treating the broadcast
         * as live.
         */
        internal suspend fun disconnectStreamQuietly() {
            val session = streamSession ?: return
            runCatching { mixer?.unregisterOutput(session.stream) }
            runCatching { session.close() }
        }

        /**
         * liveRequested is cleared first so watchConnection does not start a reconnect during the
         * drain. The stream is removed from the mixer before draining, so no new frames are queued
         * while the old ones go out.
         */
        suspend fun disconnectStreamAwait() {
            liveRequested = false
            _reconnecting.value = false
            if (pendingDestination == "PHONE_RECORDING") {
                _isPublishing.value = false
                return
            }
            val session = streamSession ?: return
            // A session that is not connected is not closed; only the UI flags are reset.
            if (!session.isConnected) {
                _finishingDrainSeconds.value = null
                _isPublishing.value = false
                return
            }
            runCatching { mixer?.unregisterOutput(session.stream) }
            drainSendQueue(session)
            sendFcUnpublish(session)
            // Gives the FCUnpublish command a short window before the connection is closed.
            delay(200L)
            session.close()
            _finishingDrainSeconds.value = null
            _isPublishing.value = false
        }

        // Waits until the socket queue is nearly empty, stops growing smaller, or the timeout passes.
        private suspend fun drainSendQueue(session: StreamSession) {
            val deadline = System.currentTimeMillis() + DRAIN_TIMEOUT_MS
            var previousBytes = Long.MAX_VALUE
            var stagnantTicks = 0
            while (System.currentTimeMillis() < deadline) {
                // An unreadable queue ends the drain at once rather than waiting out the timeout.
                val bytes = readQueuedBytes(session.stream) ?: return
                if (bytes <= DRAIN_DONE_BYTES) break
                val outBytesPerSec = (currentVideoBitRate + AUDIO_BITRATE_APPROX) / 8f
                _finishingDrainSeconds.value = bytes / outBytesPerSec
                stagnantTicks = if (bytes >= previousBytes) stagnantTicks + 1 else 0
                previousBytes = bytes
                if (stagnantTicks >= DRAIN_STALL_TICKS) break
                delay(200L)
            }
            _finishingDrainSeconds.value = null
        }

        /**
         * Reaches the stream's private connection through reflection and sends FCUnpublish with
         * the stream key. It is skipped for non-RTMP streams, closed connections or a blank key;
         * errors are only logged.
         */
        private fun sendFcUnpublish(session: StreamSession) {
            runCatching {
                val stream = session.stream as? RtmpStream ?: return
                val connection =
                    stream.javaClass.getDeclaredField("connection").also { it.isAccessible = true }
                        .get(stream) as? RtmpConnection ?: return
                if (!connection.isConnected || pendingRtmpKey.isBlank()) return
                connection.call("FCUnpublish", null, pendingRtmpKey)
            }.onFailure { Log.e(TAG, "sendFcUnpublish failed", it) }
        }

        fun clearCameraError() {
            _cameraError.value = null
        }

        /**
         * Uses a plain startService with the STOP action; onStartCommand runs the drain, recording
         * finalization and self-stop.
         */
        fun stop(context: Context) {
            context.startService(
                Intent(context, BroadcastForegroundService::class.java).apply {
                    action = ACTION_STOP
                },
            )
        }

        /**
         * Works only in phone-recording mode, and clears leftover pending files first. The file
         * name comes from the current local time in yyyyMMdd_HHmmss form. If insert or
         * openFileDescriptor returns null, no recording starts and no error is shown.
         */
        private fun startLocalRecordingIfNeeded() {
            if (pendingDestination != "PHONE_RECORDING") return
            val context = appContext ?: return
            val currentMixer = mixer ?: return
            cleanupStalePendingRecordings(context)
            runCatching {
                val resolver = context.contentResolver
                val displayName = "Lordenor_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}.mp4"
                val values =
                    ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                        put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                        // On API 29 and later, the file goes to Movies/Lordenor and stays pending,
                        // hidden from other apps, until stopLocalRecordingIfNeeded clears
                        // IS_PENDING.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/Lordenor")
                            put(MediaStore.MediaColumns.IS_PENDING, 1)
                        }
                    }
                val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                if (uri != null) {
                    val pfd = resolver.openFileDescriptor(uri, "w")
                    if (pfd != null) {
                        recordingUri = uri
                        recordingPfd = pfd
                        val newRecorder = MediaRecorder(context)
                        recorder = newRecorder
                        // The recorder is registered with the mixer before recording starts, so it
                        // receives the same overlaid frames as any stream output.
                        currentMixer.registerOutput(newRecorder)
                        newRecorder.startRecording(pfd.fileDescriptor, 0)
                    }
                }
            }.onFailure {
                // Any exception is shown through the camera error flow, the same channel the UI
                // already displays.
                _cameraError.value = describeError(it, "Не удалось начать запись на телефон")
            }
        }

        // Removes recordings left pending by an earlier session that never finished.
        private fun cleanupStalePendingRecordings(context: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
            runCatching {
                val resolver = context.contentResolver
                val collection =
                    MediaStore.setIncludePending(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                // MediaStore stores RELATIVE_PATH with a trailing slash, so the filter must
                // include it to match "Movies/Lordenor".
                resolver
                    .query(
                        collection,
                        arrayOf(MediaStore.MediaColumns._ID),
                        "${MediaStore.MediaColumns.RELATIVE_PATH} = ? AND " +
                                "${MediaStore.MediaColumns.IS_PENDING} = 1",
                        arrayOf("Movies/Lordenor/"),
                        null,
                    )
                    ?.use { cursor ->
                        val idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                        var deleted = 0
                        while (cursor.moveToNext()) {
                            val staleUri =
                                ContentUris.withAppendedId(collection, cursor.getLong(idIndex))
                            if (runCatching { resolver.delete(staleUri, null, null) }.isSuccess) {
                                deleted++
                            }
                        }
                        Log.d(TAG, "cleanupStalePendingRecordings: найдено ${cursor.count}, удалено $deleted")
                    }
            }
        }

        /**
         * Repeated calls return at once, because the recorder field is cleared. The recording is
         * stopped before the file descriptor closes, so the container is finished while the file
         * is still open. Each step is wrapped separately so one failure does not skip the rest.
         */
        private fun stopLocalRecordingIfNeeded() {
            val rec = recorder ?: return
            runCatching { rec.stopRecording() }
            runCatching { mixer?.unregisterOutput(rec) }
            recorder = null
            runCatching { recordingPfd?.close() }
            recordingPfd = null
            val uri = recordingUri
            val context = appContext
            // Clearing IS_PENDING is what makes the finished file visible to the gallery and other
            // apps.
            if (uri != null && context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
                runCatching {
                    context.contentResolver.update(
                        uri,
                        values,
                        null,
                        null,
                    )
                }
            }
            recordingUri = null
        }

        /**
         * Example: an IOException with a null message becomes "<fallback> (IOException)". A
         * message consisting of the literal word "null" is treated the same way.
         */
        internal fun describeError(error: Throwable, fallback: String): String {
            val message = error.message
            if (message.isNullOrBlank() || message.equals("null", ignoreCase = true)) {
                return "$fallback (${error::class.simpleName})"
            }
            return message
        }

        /**
         * connect returns a Result. A failure only sets the error text; liveRequested stays true,
         * so watchConnection keeps retrying.
         */
        private suspend fun connectSession(session: StreamSession) {
            session.connect()
                .onSuccess {
                    _isPublishing.value = true
                    _cameraError.value = null
                }
                .onFailure { connectError ->
                    _cameraError.value = describeError(connectError, "Не удалось подключиться к серверу трансляции")
                }
        }

        private suspend fun closeStreamNow() {
            disconnectStreamAwait()
        }

        /**
         * Runs every 16 ms, about 60 times a second. Each pass invalidates the camera layout,
         * picks the score source, computes the clock, draws, and rotates banners. Nothing is drawn
         * while currentBroadcast is null, and an exception only skips that frame.
         */
        private suspend fun tickOverlay() {
            while (true) {
                try {
                    activeCameraSource?.video?.invalidateLayout()
                } catch (ignored: Throwable) {
                }
                currentBroadcast?.let { entity ->
                    val scene = _overlayScene.value
                    try {
                        if (scene == OverlayScene.NORMAL) {
                            val latestSync = _syncStatus.value
                            // Score source order: the sync status while it is AUTO; otherwise the
                            // protocol snapshot if one exists, with fouls counted from its events;
                            // otherwise the stored broadcast row as it is.
                            val renderedEntity = if (latestSync?.mode == SyncMode.AUTO) {
                                entity.copy(
                                    teamOneScore = latestSync.teamOneScore,
                                    teamTwoScore = latestSync.teamTwoScore,
                                    teamOneFouls = latestSync.teamOneFouls,
                                    teamTwoFouls = latestSync.teamTwoFouls,
                                    period = latestSync.period
                                )
                            } else {
                                protocolSceneData?.match?.let { match ->
                                    val events = protocolSceneData?.events.orEmpty()
                                    entity.copy(
                                        teamOneScore = match.teamOneScore,
                                        teamTwoScore = match.teamTwoScore,
                                        teamOneFouls = events.count { it.type == MatchEventType.FOUL && it.teamId == match.teamOneId && it.countsToFoulTally },
                                        teamTwoFouls = events.count { it.type == MatchEventType.FOUL && it.teamId == match.teamTwoId && it.countsToFoulTally },
                                        period = match.half
                                    )
                                } ?: entity
                            }

                            val broadcastMatch = protocolSceneData?.match
                            // Example: a countdown match with 25-minute halves and 300 s elapsed
                            // shows 1,500 − 300 = 1,200 s; past the half length it stays at 0.
                            // Without a snapshot, the broadcast row's own clock is used.
                            val clockSeconds = if (broadcastMatch != null) {
                                val elapsed = broadcastMatch.currentElapsedSeconds()
                                if (broadcastMatch.countdownMode) {
                                    (broadcastMatch.halfLengthMinutes * 60 - elapsed).coerceAtLeast(0)
                                } else {
                                    elapsed
                                }
                            } else {
                                entity.currentClockSeconds()
                            }

                            // Matches that don't count fouls show no foul tally on the overlay
                            val finalEntity = if (protocolSceneData?.match?.countFouls == false) {
                                renderedEntity.copy(teamOneFouls = 0, teamTwoFouls = 0)
                            } else {
                                renderedEntity
                            }

                            overlayRenderer?.update(
                                finalEntity,
                                clockSeconds
                            )
                        } else {
                            overlayRenderer?.updateTablo(scene, entity, protocolSceneData)
                        }
                        val now = System.currentTimeMillis()
                        // A new banner is taken when none is active or the active one has run 5 s.
                        // An empty queue gives null with expiry 0, so the next queued banner
                        // appears on the very next frame.
                        if (activeBanner == null || now >= activeBannerExpiresAt) {
                            activeBanner = bannerQueue.removeFirstOrNull()
                            activeBannerExpiresAt = if (activeBanner != null) now + BANNER_DURATION_MS else 0L
                        }
                        overlayRenderer?.updateBanner(activeBanner)
                    } catch (error: Throwable) {
                        Log.e(TAG, "overlay update failed", error)
                    }
                }
                delay(16)
            }
        }

        // Once a second: refreshes the linked broadcast's protocol snapshot, publishes the sync status
        // and queues banners for events that have not been shown yet.
        private suspend fun refreshProtocol() {
            while (true) {
                val current = BroadcastForegroundService.currentBroadcast
                val serverId = current?.serverId
                // The broadcast counts as network-linked only when it has both a server id and a
                // link id.
                val isNetwork = serverId != null && current.linkId != null
                if (isNetwork) {
                    val id = requireNotNull(serverId)
                    try {
                        val dto = LordenorApi.broadcastSnapshot(id)
                        val snapshot = dto?.snapshot
                        // A snapshot is applied only when the server reports it linked and sends
                        // one; otherwise, and when the fetch throws, the previous snapshot stays
                        // in place.
                        if (dto != null && dto.linked && snapshot != null) {
                            val (match, teamOne, teamTwo) = snapshot.toProtocolSceneData()
                            BroadcastForegroundService.protocolSceneData =
                                ProtocolSceneData(match, teamOne, teamTwo, snapshot.toEventEntities())
                            BroadcastForegroundService.lastProtocolUpdatedAt = dto.updatedAt
                            BroadcastForegroundService.lastProtocolHeartbeatAt = dto.lastHeartbeatAt
                            BroadcastForegroundService.adoptTeamNamesIfDiffer(
                                current,
                                snapshot.teamOneName,
                                snapshot.teamTwoName,
                            )
                        }
                    } catch (e: Throwable) {
                        Log.e(TAG, "network protocol refresh failed", e)
                    }
                } else if (current != null) {
                    BroadcastForegroundService.protocolSceneData = null
                }

                val status = if (!isNetwork) {
                    null
                } else {
                    val heartbeatAge = BroadcastForegroundService.lastProtocolHeartbeatAt?.let { System.currentTimeMillis() - it }
                    // A heartbeat within the last 18 seconds means the protocol is being kept up automatically
                    val mode = when {
                        // Example: a heartbeat 5 s old gives AUTO, one 25 s old gives MANUAL, and
                        // no heartbeat ever received gives NONE.
                        heartbeatAge != null && heartbeatAge < HEARTBEAT_TIMEOUT_MS -> SyncMode.AUTO
                        BroadcastForegroundService.lastProtocolHeartbeatAt == null -> SyncMode.NONE
                        else -> SyncMode.MANUAL
                    }
                    val match = BroadcastForegroundService.protocolSceneData?.match
                    val events = BroadcastForegroundService.protocolSceneData?.events.orEmpty()
                    val elapsedSeconds = match?.currentElapsedSeconds() ?: 0
                    val displaySeconds = if (match?.countdownMode == true) {
                        (match.halfLengthMinutes * 60 - elapsedSeconds).coerceAtLeast(0)
                    } else {
                        elapsedSeconds
                    }
                    // The fouls flag is true unless the match explicitly says fouls are not
                    // counted; with no match at all it stays true.
                    SyncStatus(
                        mode,
                        match?.teamOneScore ?: 0,
                        match?.teamTwoScore ?: 0,
                        events.countTeamFouls(match, isTeamOne = true),
                        events.countTeamFouls(match, isTeamOne = false),
                        BroadcastForegroundService.lastProtocolUpdatedAt,
                        displaySeconds,
                        match?.half ?: 1,
                        match?.countFouls != false,
                    )
                }
                BroadcastForegroundService._syncStatus.value = status

                // When the source key changes, for example when a different server broadcast is
                // linked, the seen ids and the queued banners are discarded and a new baseline is
                // taken.
                val bannerSourceKey = if (isNetwork) "network:$serverId" else null
                if (bannerSourceKey != BroadcastForegroundService.bannerSourceKey) {
                    BroadcastForegroundService.bannerSourceKey = bannerSourceKey
                    BroadcastForegroundService.bannerSeenEventIds = linkedSetOf()
                    BroadcastForegroundService.bannerBaselineNeeded = true
                    BroadcastForegroundService.bannerQueue.clear()
                }
                val currentSyncMode = BroadcastForegroundService._syncStatus.value?.mode
                // On a switch from MANUAL to AUTO, the next snapshot is re-baselined, so events
                // entered while syncing was manual do not all appear as banners at once.
                if (currentSyncMode == SyncMode.AUTO && BroadcastForegroundService.lastBannerSyncMode == SyncMode.MANUAL) {
                    BroadcastForegroundService.bannerBaselineNeeded = true
                }
                BroadcastForegroundService.lastBannerSyncMode = currentSyncMode

                val matchSnapshot = BroadcastForegroundService.protocolSceneData?.match
                // With no linked source or no match yet, the baseline stays pending until a
                // snapshot with a match arrives.
                if (bannerSourceKey == null || matchSnapshot == null) {
                    BroadcastForegroundService.bannerBaselineNeeded = true
                } else {
                    val bannerEvents = BroadcastForegroundService.protocolSceneData?.events.orEmpty()
                        .filter { it.type in BroadcastForegroundService.BANNER_EVENT_TYPES }
                    val ids = bannerEvents.map(MatchEventEntity::id).toSet()
                    // The baseline marks every current banner-type event as seen and queues none,
                    // so only events added afterwards produce banners.
                    if (BroadcastForegroundService.bannerBaselineNeeded) {
                        BroadcastForegroundService.bannerSeenEventIds = ids.toMutableSet()
                        BroadcastForegroundService.bannerBaselineNeeded = false
                    } else {
                        // Unseen events are queued in ascending id order and added to the seen
                        // set, so each id is queued at most once per source.
                        val fresh = bannerEvents.filterNot { it.id in BroadcastForegroundService.bannerSeenEventIds }
                            .sortedBy { it.id }
                        if (fresh.isNotEmpty()) {
                            BroadcastForegroundService.bannerSeenEventIds.addAll(fresh.map(MatchEventEntity::id))
                            val broadcastForBanner = BroadcastForegroundService.currentBroadcast
                            fresh.forEach { event ->
                                val teamColor = if (event.teamId == matchSnapshot.teamOneId) {
                                    broadcastForBanner?.teamOneColor
                                } else {
                                    broadcastForBanner?.teamTwoColor
                                }
                                val players = if (event.teamId == matchSnapshot.teamOneId) {
                                    BroadcastForegroundService.protocolSceneData?.teamOnePlayers
                                } else {
                                    BroadcastForegroundService.protocolSceneData?.teamTwoPlayers
                                }.orEmpty()
                                // The shirt number comes from the protocol roster by player id. A
                                // blank number becomes null, and a blank player name becomes a
                                // fixed placeholder.
                                val number = players.find { it.id == event.playerId }
                                    ?.number
                                    ?.takeIf(String::isNotBlank)
                                BroadcastForegroundService.bannerQueue.addLast(
                                    EventBannerData(
                                        event.type,
                                        event.playerName?.takeIf(String::isNotBlank)
                                            ?: "Без имени",
                                        number,
                                        event.assistPlayerName?.takeIf(String::isNotBlank),
                                        event.isOwnGoal,
                                        teamColor ?: 0xFF1974B0,
                                    )
                                )
                            }
                        }
                    }
                }
                delay(1_000L)
            }
        }

        /**
         * Applies the same foul rule as tickOverlay's snapshot path: fouls by that team that count
         * toward the tally. A null match gives 0.
         */
        private fun List<MatchEventEntity>.countTeamFouls(match: MatchEntity?, isTeamOne: Boolean): Int {
            if (match == null) return 0
            return count {
                it.type == MatchEventType.FOUL &&
                    it.teamId == (if (isTeamOne) match.teamOneId else match.teamTwoId) &&
                    it.countsToFoulTally
            }
        }

        /**
         * Подключает к микшеру камеру (с нужной стороны, иначе первую найденную) и, если [micEnabled],
         * микрофон, после чего запускает микшер.
         */
        private suspend fun startCamera(
            manager: DeviceManager,
            useFrontCamera: Boolean,
            context: Context,
            mixer: MediaMixer,
            micEnabled: Boolean,
        ) {
            // When no camera sits on the requested side, the first listed camera of any side is
            // used.
            val list = manager.cameraList
            val wanted =
                if (useFrontCamera) CameraDevice.Position.FRONT else CameraDevice.Position.BACK
            val cameraInfo =
                list.firstOrNull { it.position == wanted } ?: list.firstOrNull()
            if (cameraInfo == null) {
                BroadcastForegroundService._cameraError.value = "Камера не найдена на устройстве"
            } else {
                // Свой VideoSource на Camera2: поддерживает зум и стабилизацию.
                val cam = ZoomableCamera2Source(context, cameraInfo.id, BroadcastForegroundService.pendingStabilization)
                // activeCameraSource changes only on success, so after a failed attach
                // reattachCameraIfNeeded finds no healthy source and tries again.
                val video = mixer.attachVideo(0, cam)
                if (video.isSuccess) {
                    // Камера подключена — запоминаем источник и выставляем запрошенный зум (pendingZoomRatio).
                    BroadcastForegroundService.activeCameraSource = cam
                    cam.setZoom(BroadcastForegroundService.pendingZoomRatio)
                    BroadcastForegroundService._cameraError.value = null
                }
                video.exceptionOrNull()?.let { e ->
                    BroadcastForegroundService._cameraError.value =
                        BroadcastForegroundService.describeError(e, "Не удалось подключить камеру")
                }
            }

            if (micEnabled) {
                // Микрофон с нативной частотой дискретизации устройства.
                val audio = SilenceSafeAudioSource(context, BroadcastForegroundService.nativeAudioSampleRate(context))
                BroadcastForegroundService.activeAudioSource = audio
                mixer.attachAudio(0, audio)
            }
            // Mirrors the requested setting, not whether the audio attach succeeded.
            BroadcastForegroundService._micAvailable.value = micEnabled

            // источники подключены → запускаем микшер
            mixer.startRunning()
        }

        private suspend fun switchCameraSource(
            useFront: Boolean,
            manager: DeviceManager,
            context: Context,
            mixer: MediaMixer
        ) {
            // There is no fallback here: if the requested side has no camera, the current camera
            // stays and no error is shown.
            val targetPosition = if (useFront) CameraDevice.Position.FRONT else CameraDevice.Position.BACK
            val target = manager.cameraList.firstOrNull { it.position == targetPosition } ?: return
            val source = ZoomableCamera2Source(context, target.id, BroadcastForegroundService.pendingStabilization)
            // Attaches to slot 0, the same slot startCamera uses. The zoom and the cleared error
            // apply only when the attach succeeds.
            mixer.attachVideo(0, source).onSuccess {
                BroadcastForegroundService.activeCameraSource = source
                source.setZoom(BroadcastForegroundService.pendingZoomRatio)
                BroadcastForegroundService._cameraError.value = null
            }.onFailure {
                BroadcastForegroundService._cameraError.value = BroadcastForegroundService.describeError(it, "Не удалось переключить камеру")
            }
        }

        /**
         * Следит за соединением потока и переподключается при его потере.
         *
         * Каждые ~1.5с опрашивается isConnected текущей сессии:
         *  1) соединение живо — снимаются признаки переподключения и ошибка, в лог пишется длительность
         *     восстановления;
         *  2) после двух подряд опросов без связи (при запрошенном эфире) — пауза по [RECONNECT_BACKOFF_MS],
         *     затем сессия пересоздаётся и подключается заново; при смене сети пауза прерывается.
         */
        private suspend fun watchConnection() {
            // attempt counts reconnects since the last healthy poll and selects the backoff; bad
            // counts consecutive failed polls.
            var attempt = 0
            var bad = 0
            while (true) {
                val s = BroadcastForegroundService.streamSession
                if (s != null && BroadcastForegroundService.pendingDestination != "PHONE_RECORDING") {  // телефон — нет соединения/реконнекта
                    // isConnected может бросить — считаем это отсутствием связи.
                    if (runCatching { s.isConnected }.getOrDefault(false)) {
                        // Соединение живо: снимаем бейдж и ошибку, фиксируем время переподключения.
                        if (!BroadcastForegroundService._isPublishing.value) BroadcastForegroundService._isPublishing.value = true
                        if (BroadcastForegroundService._cameraError.value != null) BroadcastForegroundService._cameraError.value = null
                        BroadcastForegroundService.reconnectStartedAtMs?.let { started: Long ->
                            val seconds = ((System.currentTimeMillis() - started) / 1000).toInt()
                            BroadcastForegroundService.lastReconnectSeconds = seconds
                            Log.w(TAG, "Связь восстановлена за ${seconds}с (попыток: $attempt)")
                            BroadcastForegroundService.reconnectStartedAtMs = null
                        }
                        attempt = 0
                        BroadcastForegroundService._reconnecting.value = false
                        bad = 0
                    } else if (BroadcastForegroundService.liveRequested && ++bad >= 2) {
                        // Переподключаемся только после двух подряд опросов без связи (≈3с).
                        BroadcastForegroundService._reconnecting.value = true
                        if (BroadcastForegroundService.reconnectStartedAtMs == null) {
                            BroadcastForegroundService.reconnectStartedAtMs = System.currentTimeMillis()
                        }
                        // Пауза по таблице RECONNECT_BACKOFF_MS, после её конца повторяется последнее значение.
                        attempt++
                        val backoffMs = BroadcastForegroundService.RECONNECT_BACKOFF_MS.getOrElse(attempt - 1) {
                            BroadcastForegroundService.RECONNECT_BACKOFF_MS.last()
                        }
                        Log.w(TAG, "Связь с сервером потеряна — попытка переподключения №$attempt через ${backoffMs}мс")
                        // The network generation is read before waiting, so a change during the
                        // backoff can be detected.
                        val gen = BroadcastForegroundService.networkGeneration
                        // Ждём квантами по 250мс, чтобы сразу среагировать на стоп эфира или смену сети.
                        waitBackoff@ for (elapsedMs in 0L until backoffMs step 250L) {
                            if (!BroadcastForegroundService.liveRequested || BroadcastForegroundService.networkGeneration != gen) break@waitBackoff
                            delay(minOf(250L, backoffMs - elapsedMs))
                        }
                        // Пауза прервана сменой сети ⇒ пробуем сразу, отсчёт попыток заново.
                        if (BroadcastForegroundService.networkGeneration != gen) {
                            Log.w(TAG, "Появилась новая сеть — пробуем сразу, не досиживая паузу")
                            attempt = 0
                        }
                        if (!BroadcastForegroundService.liveRequested) {  // стоп пришёл во время паузы — не переподключаемся
                            BroadcastForegroundService._reconnecting.value = false
                            BroadcastForegroundService.reconnectStartedAtMs = null
                            bad = 0
                            continue
                        }
                        // Закрываем старое соединение, пересоздаём сессию и подключаемся заново.
                        try { BroadcastForegroundService.disconnectStreamQuietly() } catch (t: Throwable) {
                            // ошибка закрытия не мешает переподключению
                        }
                        BroadcastForegroundService.buildFreshSession()
                        BroadcastForegroundService.connectStream()
                        bad = 0
                    }
                }
                // Example timing: a drop is confirmed after two 1.5 s polls, then the first
                // attempt waits 1 s, so it starts about 4 s after the link went down.
                delay(1500)
            }
        }

        /**
         * Пока эфир жив (и не «телефон»), раз в секунду смотрит на очередь исходящих
         * данных и адаптирует битрейт — целиком, включая экстренный сброс соединения с
         * нуля при отставании от 6 с и подъём качества, когда сеть держится.
         */
        private suspend fun watchBacklog() { var slowTicks = 0; var stableTicks = 0
            while (true) {
                // The delay comes first, so a new engine waits a full second before its first
                // reading.
                delay(1000)
                val s = streamSession
                if (s == null || pendingDestination == "PHONE_RECORDING") {
                    _streamBacklogSeconds.value = 0f; continue
                }
                // A disconnected session resets slowTicks but not stableTicks, and no bitrate
                // change is made.
                if (!(try { s.isConnected } catch (_: Throwable) { false })) { _streamBacklogSeconds.value = 0f; slowTicks = 0; continue }

                val buffered = readQueuedBytes(s.stream)
                if (buffered == null) {
                    // Очередь отправки не читается — адаптация битрейта не работает.
                    // Сообщаем один раз, не спамим каждую секунду.
                    if (!queueReadFailureReported) {
                        queueReadFailureReported = true
                        Log.e(TAG, "НЕ УДАЁТСЯ прочитать очередь отправки — адаптация битрейта и дослыл хвоста НЕ РАБОТАЮТ")
                            reportStreamDiagnostics("queue_unreadable", mapOf("note" to "reflection failed"))
                    }
                    continue
                }

                // Сколько секунд видео застряло в очереди отправки.
                val bytesPerSecond = (currentVideoBitRate + AUDIO_BITRATE_APPROX) / 8f
                // Example: at 4,000,000 + 64,000 bit/s, 508,000 bytes make one second, so
                // 2,032,000 queued bytes are 4.0 s — past the soft limit but under the hard one.
                val backlogSeconds = buffered / bytesPerSecond
                _streamBacklogSeconds.value = backlogSeconds

                // Раз в ~15 секунд — короткая телеметрия.
                diagnosticsTick++
                if (diagnosticsTick % 15 == 0) {
                    val bps = measuredThroughputBitsPerSecond(readTotalBytesOut(s.stream))
                    reportStreamDiagnostics(
                        "tick",
                        mapOf(
                            "backlogSeconds" to String.format(Locale.US, "%.1f", backlogSeconds),
                            "queuedBytes" to buffered.toString(),
                            "videoBitRate" to currentVideoBitRate.toString(),
                            "measuredBps" to (bps?.toString() ?: "?"),
                            "cameraFps" to (ZoomableCamera2Source.lastFrameRateRange ?: "?"),
                            "audioHz" to lastAudioSampleRate.toString(),
                            "videoProfile" to lastVideoProfile,
                            "stab" to ZoomableCamera2Source.lastStabilization,
                            "reconnectSec" to (lastReconnectSeconds?.toString() ?: "-"),
                        )
                    )
                }

                if (backlogSeconds >= BACKLOG_HARD_SECONDS) {
                    // Точно не вписываемся: сбрасываем соединение, не пытаясь дослать застрявшие данные.
                    // Битрейт — на минимум, счётчики — с нуля.
                    Log.e(TAG, "Отставание $backlogSeconds с — сбрасываю соединение, чтобы вернуться в реальное время")
                    // The new session takes this minimum bitrate when buildFreshSession configures
                    // it. The climb interval jumps to its 60 s maximum, so quality returns slowly.
                    currentVideoBitRate = VIDEO_BITRATE_MIN
                    climbIntervalSeconds = CLIMB_INTERVAL_MAX_SECONDS
                    _qualityReduced.value = true
                    _streamBacklogSeconds.value = 0f
                    runCatching { disconnectStreamQuietly() }
                    slowTicks = 0; stableTicks = 0
                    buildFreshSession()
                    connectStream()
                } else if (backlogSeconds >= BACKLOG_SOFT_SECONDS) {
                    // Сеть не тянет текущий битрейт (но ещё не точка разрыва) — снижаю
                    // после трёх таких тиков подряд.
                    slowTicks++; stableTicks = 0
                    if (slowTicks >= 3 && currentVideoBitRate > VIDEO_BITRATE_MIN) {
                        // Целюсь в 80% измеренной пропускной способности за вычетом звука;
                        // шаг — не меньше 100 кбит, но не ниже 600 кбит.
                        val measured = measuredThroughputBitsPerSecond(readTotalBytesOut(s.stream))
                        // Example: a measured 3,000,000 bit/s gives 2,400,000 − 64,000 =
                        // 2,336,000, within 600,000 to 3,900,000 when the current rate is
                        // 4,000,000. A measured 6,000,000 is capped at 3,900,000, and with no
                        // measurement the rate drops by 500,000.
                        val target = if (measured != null) (measured * 0.8f).toInt() - AUDIO_BITRATE_APPROX
                                     else currentVideoBitRate - VIDEO_BITRATE_STEP
                        currentVideoBitRate = target.coerceIn(VIDEO_BITRATE_MIN, (currentVideoBitRate - 100_000).coerceAtLeast(VIDEO_BITRATE_MIN))
                        // Подняли и сразу затор — затягиваю возврат: в 2 раза
                        // реже, с потолком в минуту.
                        if (secondsSinceRaise <= PREMATURE_RAISE_SECONDS) {
                            climbIntervalSeconds = (climbIntervalSeconds * 2).coerceAtMost(CLIMB_INTERVAL_MAX_SECONDS)
                            Log.i(TAG, "Затор сразу после подъёма — жду дольше, раз в $climbIntervalSeconds с")
                        }
                        _qualityReduced.value = true
                        // The new rate is applied to the live stream's setting directly, without
                        // rebuilding the session.
                        runCatching { s.stream.videoSetting.bitRate = currentVideoBitRate }
                        Log.w(TAG, "Отставание ${"%.1f".format(backlogSeconds)} с — снижаю битрейт до $currentVideoBitRate (измеренная сеть: $measured)")
                        slowTicks = 0; stableTicks = 0
                    }
                } else {
                    // Поток проходит — считаю стабильные тики и помаленьку возвращаю качество.
                    slowTicks = 0
                    stableTicks++
                    // Время с последнего подъёма.
                    if (secondsSinceRaise < Int.MAX_VALUE) secondsSinceRaise++
                    // Давно тихо — поднимаю качество чаще, но не чаще раза в 10 с.
                    if (secondsSinceRaise >= climbIntervalSeconds * 3 && climbIntervalSeconds > CLIMB_INTERVAL_MIN_SECONDS) {
                        climbIntervalSeconds = (climbIntervalSeconds / 2).coerceAtLeast(CLIMB_INTERVAL_MIN_SECONDS)
                        Log.i(TAG, "Сеть держится — пробую поднимать качество чаще, раз в $climbIntervalSeconds с")
                    }
                    // По одному шагу (500 кбит), не чаще раза в climbIntervalSeconds тиков,
                    // до потолка 4 Мбит.
                    if (stableTicks >= climbIntervalSeconds && currentVideoBitRate < VIDEO_BITRATE_MAX) {
                        currentVideoBitRate = (currentVideoBitRate + VIDEO_BITRATE_STEP).coerceAtMost(VIDEO_BITRATE_MAX)
                        runCatching { s.stream.videoSetting.bitRate = currentVideoBitRate }
                        Log.i(TAG, "Сеть догнала — поднимаю битрейт до $currentVideoBitRate")
                        secondsSinceRaise = 0
                        if (currentVideoBitRate >= VIDEO_BITRATE_MAX) _qualityReduced.value = false
                        stableTicks = 0
                    }
                }
            }
        }

        /**
         * Сеть вернулась — закрываю старое соединение и подключаюсь заново.
         */
        internal suspend fun reconnectOnNetworkChange() { _reconnecting.value = true
                    if (reconnectStartedAtMs == null) reconnectStartedAtMs = System.currentTimeMillis()
                    // Ошибка при закрытии не мешает переподключению.
                    runCatching { disconnectStreamQuietly() }
                    buildFreshSession()
                    connectStream()
        }
    }
}
