package com.lordenor.app.broadcast.service

import android.util.Log
import com.lordenor.app.broadcast.camera.ZoomableCamera2Source
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Пока эфир жив (и не «телефон»), раз в секунду смотрит на очередь исходящих
 * данных и адаптирует битрейт — целиком, включая экстренный сброс соединения с
 * нуля при отставании от 6 с и подъём качества, когда сеть держится.
 */
internal suspend fun monitorStreamBacklog() { var slowTicks = 0; var stableTicks = 0
    while (true) {
        delay(1000)
        val s = streamSession
        // While recording to the phone the backlog reads zero, but the slow and stable counters
        // keep their values.
        if (s == null || pendingDestination == "PHONE_RECORDING") {
            _streamBacklogSeconds.value = 0f; continue
        }
        // An exception from isConnected counts as disconnected. Only slowTicks resets here, so
        // stableTicks carries over the gap.
        if (!(try { s.isConnected() } catch (_: Throwable) { false })) { _streamBacklogSeconds.value = 0f; slowTicks = 0; continue }

        val buffered = readQueuedBytes(s.stream)
        if (buffered == null) {
            // Очередь отправки не читается — адаптация битрейта не работает.
            // Сообщаем один раз, не спамим каждую секунду.
            if (!queueReadFailureReported) {
                queueReadFailureReported = true
                Log.e("BroadcastService", "НЕ УДАЁТСЯ прочитать очередь отправки — адаптация битрейта и дослыл хвоста НЕ РАБОТАЮТ")
                    reportStreamDiagnostics("queue_unreadable", mapOf("note" to "reflection failed"))
            }
            continue
        }

        // Сколько секунд видео застряло в очереди отправки.
        val bytesPerSecond = (currentVideoBitRate + 64_000) / 8f
        // With the bitrate at 2,000,000 the rate is 258,000 bytes/s, so 774,000 queued bytes give
        // a backlog of 3.0 s.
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

        if (backlogSeconds >= 6f) {
            // Точно не вписываемся: сбрасываем соединение, не пытаясь дослать застрявшие данные.
            // Битрейт — на минимум, счётчики — с нуля.
            Log.e("BroadcastService", "Отставание $backlogSeconds с — сбрасываю соединение, чтобы вернуться в реальное время")
            currentVideoBitRate = 600_000
            climbIntervalSeconds = 60
            _qualityReduced.value = true
            _streamBacklogSeconds.value = 0f
            // A failed disconnect must not stop the fresh session from being built.
            runCatching { disconnectStreamAwait() }
            slowTicks = 0; stableTicks = 0
            buildFreshSession()
            connectStream()
        } else if (backlogSeconds >= 3f) {
            // Сеть не тянет текущий битрейт (но ещё не точка разрыва) — снижаю
            // после трёх таких тиков подряд.
            slowTicks++; stableTicks = 0
            if (slowTicks >= 3 && currentVideoBitRate > 600_000) {
                // Целюсь в 80% измеренной пропускной способности за вычетом звука;
                // шаг — не меньше 100 кбит, но не ниже 600 кбит.
                val measured = measuredThroughputBitsPerSecond(readTotalBytesOut(s.stream))
                // If there is no measurement, the fallback drops the bitrate by 500 kbit.
                val target = if (measured != null) (measured * 0.8f).toInt() - 64_000
                             else currentVideoBitRate - 500_000
                // The upper bound never falls below 600,000, so coerceIn cannot throw. Example:
                // current 2,000,000 and measured 2,500,000 give a target of 1,936,000, which is
                // capped to 1,900,000.
                currentVideoBitRate = target.coerceIn(600_000, (currentVideoBitRate - 100_000).coerceAtLeast(600_000))
                // Подняли и сразу затор — затягиваю возврат: в 2 раза
                // реже, с потолком в минуту.
                if (secondsSinceRaise <= 15) {
                    // Doubling from 10 goes 20, 40, then 60.
                    climbIntervalSeconds = (climbIntervalSeconds * 2).coerceAtMost(60)
                    Log.i("BroadcastService", "Затор сразу после подъёма — жду дольше, раз в $climbIntervalSeconds с")
                }
                _qualityReduced.value = true
                runCatching { s.stream.videoSetting.bitRate = currentVideoBitRate }
                Log.w("BroadcastService", "Отставание ${"%.1f".format(backlogSeconds)} с — снижаю битрейт до $currentVideoBitRate (измеренная сеть: $measured)")
                slowTicks = 0; stableTicks = 0
            }
        } else {
            // Поток проходит — считаю стабильные тики и помаленьку возвращаю качество.
            slowTicks = 0
            stableTicks++
            // Время с последнего подъёма.
            secondsSinceRaise = (secondsSinceRaise + 1).coerceAtMost(Int.MAX_VALUE - 1)
            // Давно тихо — поднимаю качество чаще, но не чаще раза в 10 с.
            if (secondsSinceRaise >= climbIntervalSeconds * 3 && climbIntervalSeconds > 10) {
                climbIntervalSeconds = (climbIntervalSeconds / 2).coerceAtLeast(10)
                Log.i("BroadcastService", "Сеть держится — пробую поднимать качество чаще, раз в $climbIntervalSeconds с")
            }
            // По одному шагу (500 кбит), не чаще раза в climbIntervalSeconds тиков,
            // до потолка 4 Мбит.
            if (stableTicks >= climbIntervalSeconds && currentVideoBitRate < 4_000_000) {
                currentVideoBitRate = (currentVideoBitRate + 500_000).coerceAtMost(4_000_000)
                runCatching { s.stream.videoSetting.bitRate = currentVideoBitRate }
                Log.i("BroadcastService", "Сеть догнала — поднимаю битрейт до $currentVideoBitRate")
                secondsSinceRaise = 0
                // The reduced-quality flag clears only at the 4 Mbit ceiling.
                if (currentVideoBitRate >= 4_000_000) _qualityReduced.value = false
                stableTicks = 0
            }
        }
    }
}
