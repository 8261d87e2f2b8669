package com.lordenor.app.broadcast

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.priralin.stream.Stream
import com.lordenor.app.broadcast.service.BroadcastForegroundService
import com.lordenor.app.broadcast.service.OverlayScene
import com.lordenor.app.broadcast.service.SyncMode
import com.lordenor.app.broadcast.service.SyncStatus
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.BroadcastDao
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.RoomWrites
import com.lordenor.app.data.currentClockSeconds
import com.lordenor.app.data.currentLiveSeconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Bridge between the screen and [BroadcastForegroundService]: exposes the loaded [broadcast] and the
 * service's states (stream, publishing, camera error, mic...) and hands the controls (camera, zoom, mic,
 * pause, stop) to the service. Score, fouls, period and clock are written to the local broadcast row.
 */
class LiveBroadcastViewModel(application: Application) : AndroidViewModel(application) {

    private val broadcastDao: BroadcastDao = AppDatabase.get(application).broadcastDao()
    private var currentId: Long = -1L
    private var loadJob: Job? = null

    /** The writes of [persist], so that an older row from Room doesn't replace the one set. */
    private val writes = RoomWrites()

    /**
     * These flows belong to the service and are shared directly, not copied, so every screen sees
     * the same service state.
     */
    val stream: StateFlow<Stream?> = BroadcastForegroundService.stream
    val isPublishing: StateFlow<Boolean> = BroadcastForegroundService.isPublishing
    /** Camera error message (service); null when there is no error. */
    val cameraError: StateFlow<String?> = BroadcastForegroundService.cameraError
    /** Microphone muted (service). */
    val micMuted: StateFlow<Boolean> = BroadcastForegroundService.micMuted
    /** Microphone available/capturing (service). */
    val micAvailable: StateFlow<Boolean> = BroadcastForegroundService.micAvailable
    /** Recording failure alert (service). */
    val recordingCrashAlert: StateFlow<String?> = BroadcastForegroundService.recordingCrashAlert
    /** Overlay scene (service). */
    val overlayScene: StateFlow<OverlayScene> = BroadcastForegroundService.overlayScene

    /** Sets the overlay scene; delegates to the service. */
    fun setOverlayScene(scene: OverlayScene) {
        BroadcastForegroundService.setOverlayScene(scene)
    }

    /** Sync status (service); in AUTO mode manual score/foul adjustments are locked. */
    val syncStatus: StateFlow<SyncStatus?> = BroadcastForegroundService.syncStatus

    /** Network warning: the writer's backlog (seconds) and reduced quality (service). */
    val streamBacklogSeconds: StateFlow<Float> = BroadcastForegroundService.streamBacklogSeconds
    val qualityReduced: StateFlow<Boolean> = BroadcastForegroundService.qualityReduced
    /** Exit after Stop: seconds of buffer still being drained (service). */
    val finishingDrainSeconds: StateFlow<Float?> = BroadcastForegroundService.finishingDrainSeconds
    /** True while the service is trying to reconnect the stream. */
    val reconnecting: StateFlow<Boolean> = BroadcastForegroundService.reconnecting

    private val _broadcast = MutableStateFlow<BroadcastEntity?>(null)
    val broadcast: StateFlow<BroadcastEntity?> = _broadcast

    /** Loads and observes broadcast [broadcastId] (idempotent). */
    fun load(broadcastId: Long) {
        // The same id is a no-op, so repeated calls don't start a second collector on the same
        // row.
        if (currentId == broadcastId) return
        currentId = broadcastId
        // The collector of an earlier broadcast stops, so it writes nothing of that one here.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            broadcastDao.observeById(broadcastId).collect {
                writes.readWhenLanded({ broadcastDao.observeById(broadcastId).first() }) { _broadcast.value = it }
            }
        }
    }

    /** Starts the service's camera/streaming engine for [broadcast]. */
    fun startEngine(broadcast: BroadcastEntity) {
        BroadcastForegroundService.bootEngine(getApplication(), broadcast)
    }

    /** Switches between the front and back camera. */
    fun switchCamera(useFront: Boolean) = BroadcastForegroundService.switchCamera(useFront)

    fun setZoom(ratio: Float) = BroadcastForegroundService.setZoom(ratio)

    fun maxZoomRatio(): Float = BroadcastForegroundService.maxZoomRatio()

    fun currentZoomRatio(): Float = BroadcastForegroundService.currentZoomRatio()

    /** Opens the stream connection (service). */
    fun connectStream() = BroadcastForegroundService.connectStream()

    /** Closes the stream connection (service). */
    fun disconnectStream() = BroadcastForegroundService.disconnectStream()

    /** Clears the camera error message. */
    fun clearCameraError() = BroadcastForegroundService.clearCameraError()

    /** Turns the microphone mute on or off. */
    fun toggleMic() = BroadcastForegroundService.toggleMic()

    /** Clears the recording failure alert. */
    fun clearRecordingCrashAlert() = BroadcastForegroundService.clearRecordingCrashAlert()

    /** Updates the broadcast in memory and writes it to Room. */
    private fun persist(updated: BroadcastEntity) {
        // The in-memory value changes synchronously, so a quick second tap builds on this update
        // instead of waiting for the Room write and the observer's re-emission.
        _broadcast.value = updated
        writes.launch(viewModelScope) { broadcastDao.update(updated) }
    }

    /** Сохраняет правку экрана эфира (диалог настроек, сторона камеры). */
    fun save(updated: BroadcastEntity) = persist(updated)

    /**
     * Starts the live broadcast: marks the broadcast live (not paused, not finished, with the start
     * anchor set to now), boots the engine and goes live in the service.
     */
    fun startLive() {
        val broadcast = _broadcast.value ?: return
        persist(
            broadcast.copy(
                isLive = true,
                isPaused = false,
                liveStartedAtMillis = System.currentTimeMillis(),
                isFinished = false,
            )
        )
        // The engine is booted and goLive is called with the broadcast read before the copy. Only
        // its title is passed here.
        BroadcastForegroundService.bootEngine(getApplication(), broadcast)
        BroadcastForegroundService.goLive(getApplication(), broadcast.title)
    }

    /**
     * Toggles pause/resume of the live broadcast. Pausing freezes the accumulated live time and clears
     * the anchor; resuming sets the anchor to now.
     */
    fun togglePause() {
        val current = _broadcast.value ?: return
        if (!current.isLive) return
        // Resuming keeps liveAccumulatedSeconds as the total accumulated so far and only sets a new anchor.
        if (current.isPaused) {
            persist(
                current.copy(
                    isPaused = false,
                    liveStartedAtMillis = System.currentTimeMillis(),
                )
            )
            BroadcastForegroundService.resumeFromBreak()
        } else {
            // Elapsed time is read from the row before the copy below clears liveStartedAtMillis.
            // After that, liveAccumulatedSeconds holds the frozen total.
            val elapsedSeconds = current.currentLiveSeconds()
            persist(
                current.copy(
                    isPaused = true,
                    liveStartedAtMillis = null,
                    liveAccumulatedSeconds = elapsedSeconds,
                )
            )
            BroadcastForegroundService.pauseForBreak()
        }
    }

    /** Final stop: freezes the live time, marks the broadcast finished and stops the service. */
    fun stopLive() {
        val current = _broadcast.value ?: return
        persist(
            current.copy(
                isLive = false,
                isPaused = false,
                liveStartedAtMillis = null,
                liveAccumulatedSeconds = current.currentLiveSeconds(),
                isFinished = true,
            )
        )
        BroadcastForegroundService.stop(getApplication())
    }

    /** True when the sync status is in AUTO mode (manual adjustments locked). */
    private fun isAutoScoreLocked(): Boolean {
        val sync = BroadcastForegroundService.syncStatus.value
        // A null sync status means no sync is active, which counts as unlocked.
        return sync?.mode == SyncMode.AUTO
    }

    /** Raises or lowers the given team's score (delta may be negative, minimum zero). Locked in AUTO. */
    fun adjustScore(isTeamOne: Boolean, delta: Int) {
        // The AUTO lock is checked first, so while locked even a loaded broadcast is never
        // changed.
        if (isAutoScoreLocked()) return
        val current = _broadcast.value ?: return
        val updated = if (isTeamOne) {
            current.copy(
                teamOneScore = (current.teamOneScore + delta).coerceAtLeast(0),
            )
        } else {
            current.copy(
                teamTwoScore = (current.teamTwoScore + delta).coerceAtLeast(0),
            )
        }
        persist(updated)
    }

    /** Raises or lowers the given team's fouls (delta may be negative, minimum zero). Locked in AUTO. */
    fun adjustFouls(isTeamOne: Boolean, delta: Int) {
        if (isAutoScoreLocked()) return
        val current = _broadcast.value ?: return
        if (isTeamOne) {
            persist(current.copy(teamOneFouls = (current.teamOneFouls + delta).coerceAtLeast(0)))
        } else {
            persist(current.copy(teamTwoFouls = (current.teamTwoFouls + delta).coerceAtLeast(0)))
        }
    }

    /** Resets both teams' fouls to zero; the score is left untouched. Locked in AUTO. */
    fun resetFouls() {
        if (isAutoScoreLocked()) return
        val current = _broadcast.value ?: return
        persist(current.copy(teamOneFouls = 0, teamTwoFouls = 0))
    }

    /** Raises or lowers the period (minimum 1). */
    fun adjustPeriod(delta: Int) {
        // Unlike score and fouls, the period isn't locked in AUTO mode.
        val current = _broadcast.value ?: return
        persist(current.copy(period = (current.period + delta).coerceAtLeast(1)))
    }

    /**
     * Play/pause of the local clock. Pausing freezes it at the current time and clears the anchor;
     * starting anchors it now and, in a countdown at zero, starts again from the full half length.
     */
    fun toggleClock() {
        val current = _broadcast.value ?: return
        if (current.clockRunning) {
            // The frozen value is read before clockRunStartedAtMillis is cleared by the copy
            // below.
            val elapsedSeconds = current.currentClockSeconds()
            persist(
                current.copy(
                    clockRunning = false,
                    clockSeconds = elapsedSeconds,
                    clockRunStartedAtMillis = null,
                )
            )
            return
        }
        persist(
            current.copy(
                clockRunning = true,
                clockSeconds = if (current.clockCountdown && current.clockSeconds == 0) {
                    current.halfMinutes * 60
                } else {
                    current.clockSeconds
                },
                clockRunStartedAtMillis = System.currentTimeMillis(),
            )
        )
    }

    /** Resets the clock to zero and stops it. */
    fun resetClock() {
        val current = _broadcast.value ?: return
        persist(
            current.copy(
                clockRunning = false,
                clockSeconds = 0,
                clockRunStartedAtMillis = null,
            )
        )
    }

    /** Turns the countdown on or off, starting from the current time. If running, re-anchors it now. */
    fun setClockCountdown(countdown: Boolean) {
        val current = _broadcast.value ?: return
        // The current time is read with the old counting direction before the flag flips. A
        // running clock is re-anchored now so the time already counted isn't counted again in the
        // new direction.
        val elapsedSeconds = current.currentClockSeconds()
        persist(
            current.copy(
                clockCountdown = countdown,
                clockSeconds = elapsedSeconds,
                clockRunStartedAtMillis = if (current.clockRunning) System.currentTimeMillis() else null,
            )
        )
    }

    /** Sets the clock's current time (minutes ≥ 0, seconds in 0..59). */
    fun setClockTime(minutes: Int, seconds: Int) {
        val current = _broadcast.value ?: return
        val safeMinutes = minutes.coerceAtLeast(0)
        val safeSeconds = seconds.coerceIn(0, 59)
        // Out-of-range input is clamped, not rejected. For example, (12, 75) becomes 12*60 + 59 =
        // 779 s, and (-3, -5) becomes 0.
        val totalSeconds = safeMinutes * 60 + safeSeconds
        persist(
            current.copy(
                clockSeconds = totalSeconds,
                clockRunStartedAtMillis = if (current.clockRunning) System.currentTimeMillis() else null,
            )
        )
    }

}
