package com.lordenor.app.broadcast.service

import android.util.Log
import kotlinx.coroutines.delay

/**
 * Следит за соединением потока и переподключается при его потере.
 *
 * Каждые ~1.5с опрашивается isConnected текущей сессии:
 *  1) соединение живо — снимаются признаки переподключения и ошибка, в лог пишется длительность
 *     восстановления;
 *  2) после двух подряд опросов без связи (при запрошенном эфире) — пауза по [RECONNECT_BACKOFF_MS],
 *     затем сессия пересоздаётся и подключается заново; при смене сети пауза прерывается.
 */
internal suspend fun monitorStreamConnection() {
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
                // Set only at the first reconnect round of an outage, so the logged seconds cover
                // all attempts; integer division truncates, e.g. 3900 ms gives 3 s.
                BroadcastForegroundService.reconnectStartedAtMs?.let { started: Long ->
                    val seconds = ((System.currentTimeMillis() - started) / 1000).toInt()
                    BroadcastForegroundService.lastReconnectSeconds = seconds
                    Log.w("BroadcastService", "Связь восстановлена за ${seconds}с (попыток: $attempt)")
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
                Log.w("BroadcastService", "Связь с сервером потеряна — попытка переподключения №$attempt через ${backoffMs}мс")
                // Snapshot of the network generation; any change during the wait cuts the pause
                // short.
                val gen = BroadcastForegroundService.networkGeneration
                // Ждём квантами по 250мс, чтобы сразу среагировать на стоп эфира или смену сети.
                waitBackoff@ for (elapsedMs in 0L until backoffMs step 250L) {
                    if (!BroadcastForegroundService.liveRequested || BroadcastForegroundService.networkGeneration != gen) break@waitBackoff
                    // The last slice is shortened so the total equals the backoff, e.g. 600 ms
                    // waits 250, 250 and then 100 ms.
                    delay(minOf(250L, backoffMs - elapsedMs))
                }
                // Пауза прервана сменой сети ⇒ пробуем сразу, отсчёт попыток заново.
                if (BroadcastForegroundService.networkGeneration != gen) {
                    Log.w("BroadcastService", "Появилась новая сеть — пробуем сразу, не досиживая паузу")
                    attempt = 0
                }
                if (!BroadcastForegroundService.liveRequested) {  // стоп пришёл во время паузы — не переподключаемся
                    BroadcastForegroundService._reconnecting.value = false
                    BroadcastForegroundService.reconnectStartedAtMs = null
                    bad = 0
                    // Skips the 1.5 s poll delay and checks the session again at once.
                    continue
                }
                // Закрываем старое соединение, пересоздаём сессию и подключаемся заново.
                try { BroadcastForegroundService.disconnectStreamQuietly() } catch (t: Throwable) {
                    // ошибка закрытия не мешает переподключению
                }
                BroadcastForegroundService.buildFreshSession()
                BroadcastForegroundService.connectStream()
                // Counting restarts from zero, so two more failed polls are needed before the next
                // attempt; attempt is kept, so the next pause reads the following table entry.
                bad = 0
            }
        }
        delay(1500)
    }
}
