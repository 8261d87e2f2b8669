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
import com.lordenor.app.data.currentClockSeconds
import com.lordenor.app.data.currentLiveSeconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Ponte entre a tela e o [BroadcastForegroundService]: expõe o [broadcast] carregado e os estados do
 * service (stream, publicando, erro de câmera, mic...) e delega os controles (câmera, zoom, mic, pausa,
 * stop) ao service. Placar, faltas, período e cronômetro são gravados no plantão local.
 */
class LiveBroadcastViewModel(application: Application) : AndroidViewModel(application) {

    private val broadcastDao: BroadcastDao = AppDatabase.get(application).broadcastDao()
    private var currentId: Long = -1L
    private var loadJob: Job? = null

    /** Writes that [persist] has started, and those of them that have landed in Room. */
    private var writesStarted = 0
    private var writesLanded = 0

    /**
     * These flows belong to the service and are shared directly, not copied, so every screen sees
     * the same service state.
     */
    val stream: StateFlow<Stream?> = BroadcastForegroundService.stream
    val isPublishing: StateFlow<Boolean> = BroadcastForegroundService.isPublishing
    /** Mensagem de erro da câmera (service). Null se sem erro. */
    val cameraError: StateFlow<String?> = BroadcastForegroundService.cameraError
    /** Microfone mutado (service). */
    val micMuted: StateFlow<Boolean> = BroadcastForegroundService.micMuted
    /** Microfone disponível/capturando (service). */
    val micAvailable: StateFlow<Boolean> = BroadcastForegroundService.micAvailable
    /** Alerta de falha de gravação (service). */
    val recordingCrashAlert: StateFlow<String?> = BroadcastForegroundService.recordingCrashAlert
    /** Cena do overlay (service). */
    val overlayScene: StateFlow<OverlayScene> = BroadcastForegroundService.overlayScene

    /** Atualiza a cena do overlay — delega ao service. */
    fun setOverlayScene(scene: OverlayScene) {
        BroadcastForegroundService.setOverlayScene(scene)
    }

    /** Status de sincronização (service); em modo AUTO os ajustes manuais de placar/faltas ficam travados. */
    val syncStatus: StateFlow<SyncStatus?> = BroadcastForegroundService.syncStatus

    /** Aviso de rede: backlog do writer (segundos) e qualidade reduzida (service). */
    val streamBacklogSeconds: StateFlow<Float> = BroadcastForegroundService.streamBacklogSeconds
    val qualityReduced: StateFlow<Boolean> = BroadcastForegroundService.qualityReduced
    /** Saída pós-Stop: segundos de buffer ainda sendo escoados (service). */
    val finishingDrainSeconds: StateFlow<Float?> = BroadcastForegroundService.finishingDrainSeconds
    /** True enquanto o service tenta reconectar a transmissão. */
    val reconnecting: StateFlow<Boolean> = BroadcastForegroundService.reconnecting

    private val _broadcast = MutableStateFlow<BroadcastEntity?>(null)
    val broadcast: StateFlow<BroadcastEntity?> = _broadcast

    /** Carrega e observa o plantão [broadcastId] (idempotente). */
    fun load(broadcastId: Long) {
        // The same id is a no-op, so repeated calls don't start a second collector on the same
        // row.
        if (currentId == broadcastId) return
        currentId = broadcastId
        // The collector of an earlier broadcast stops, so it writes nothing of that one here.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            broadcastDao.observeById(broadcastId).collect {
                // Room's answer may have been read before a write of persist landed, and so be
                // older than the row persist set: the row is read again once every write has
                // landed, and kept unless another write started meanwhile.
                val started = writesStarted
                if (writesLanded != started) return@collect
                val stored = broadcastDao.observeById(broadcastId).first()
                if (writesStarted == started) _broadcast.value = stored
            }
        }
    }

    /** Liga o engine de câmera/streaming do service para o [broadcast]. */
    fun startEngine(broadcast: BroadcastEntity) {
        BroadcastForegroundService.bootEngine(getApplication(), broadcast)
    }

    /** Alterna câmera frente/traseira. */
    fun switchCamera(useFront: Boolean) = BroadcastForegroundService.switchCamera(useFront)

    fun setZoom(ratio: Float) = BroadcastForegroundService.setZoom(ratio)

    fun maxZoomRatio(): Float = BroadcastForegroundService.maxZoomRatio()

    fun currentZoomRatio(): Float = BroadcastForegroundService.currentZoomRatio()

    /** Abre a conexão de transmissão (service). */
    fun connectStream() = BroadcastForegroundService.connectStream()

    /** Fecha a conexão de transmissão (service). */
    fun disconnectStream() = BroadcastForegroundService.disconnectStream()

    /** Limpa a mensagem de erro de câmera. */
    fun clearCameraError() = BroadcastForegroundService.clearCameraError()

    /** Liga/desliga o mute do microfone. */
    fun toggleMic() = BroadcastForegroundService.toggleMic()

    /** Limpa o alerta de falha de gravação. */
    fun clearRecordingCrashAlert() = BroadcastForegroundService.clearRecordingCrashAlert()

    /** Atualiza o plantão em memória e grava no Room. */
    private fun persist(updated: BroadcastEntity) {
        // The in-memory value changes synchronously, so a quick second tap builds on this update
        // instead of waiting for the Room write and the observer's re-emission.
        _broadcast.value = updated
        writesStarted++
        viewModelScope.launch { broadcastDao.update(updated); writesLanded++ }
    }

    /** Сохраняет правку экрана эфира (диалог настроек, сторона камеры). */
    fun save(updated: BroadcastEntity) = persist(updated)

    /**
     * Inicia a transmissão ao vivo: marca o plantão como ao vivo (não pausado, não encerrado, com a
     * âncora de início agora), liga o engine e entra ao vivo no service.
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
     * Alterna pausa/retomada da live. Pausar congela o tempo ao vivo acumulado e limpa a âncora;
     * retomar reinicia a âncora agora.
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

    /** Stop final: congela o tempo ao vivo, marca o plantão como encerrado e para o service. */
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

    /** True quando o status de sincronização está em modo AUTO (ajustes manuais travados). */
    private fun isAutoScoreLocked(): Boolean {
        val sync = BroadcastForegroundService.syncStatus.value
        // A null sync status means no sync is active, which counts as unlocked.
        return sync?.mode == SyncMode.AUTO
    }

    /** Incrementa/decrementa o placar da equipe indicada (delta pode ser negativo, mínimo zero). Trava em AUTO. */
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

    /** Incrementa/decrementa as faltas da equipe indicada (delta pode ser negativo, mínimo zero). Trava em AUTO. */
    fun adjustFouls(isTeamOne: Boolean, delta: Int) {
        if (isAutoScoreLocked()) return
        val current = _broadcast.value ?: return
        if (isTeamOne) {
            persist(current.copy(teamOneFouls = (current.teamOneFouls + delta).coerceAtLeast(0)))
        } else {
            persist(current.copy(teamTwoFouls = (current.teamTwoFouls + delta).coerceAtLeast(0)))
        }
    }

    /** Zera as faltas das duas equipes; o placar fica intocado. Trava em AUTO. */
    fun resetFouls() {
        if (isAutoScoreLocked()) return
        val current = _broadcast.value ?: return
        persist(current.copy(teamOneFouls = 0, teamTwoFouls = 0))
    }

    /** Incrementa/decrementa o período (mínimo 1). */
    fun adjustPeriod(delta: Int) {
        // Unlike score and fouls, the period isn't locked in AUTO mode.
        val current = _broadcast.value ?: return
        persist(current.copy(period = (current.period + delta).coerceAtLeast(1)))
    }

    /**
     * Play/Pause do cronômetro local. Pausar congela no tempo atual e limpa a âncora; iniciar ancora
     * agora e, em contagem regressiva zerada, recomeça do tempo cheio do tempo de jogo.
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

    /** Zera e para o cronômetro. */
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

    /** Liga/desliga a contagem regressiva, partindo do tempo atual. Se estiver rodando, reancora agora. */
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

    /** Ajusta o tempo atual do cronômetro (minutos ≥ 0, segundos em 0..59). */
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
