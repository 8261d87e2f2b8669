package com.lordenor.app.broadcast.audio

import android.content.Context
import android.media.AudioRecord
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import com.priralin.media.MediaBuffer
import com.priralin.media.MediaMixer
import com.priralin.media.source.AudioRecordSource
import com.priralin.media.source.AudioSource

/**
 * Обёртка над [AudioRecordSource] PriraLin, которая после открытия включает
 * платформенные [NoiseSuppressor] и [AutomaticGainControl] на audio-сессии записи.
 *
 * При [isMuted] в поток идут нулевые сэмплы (тишина), а устройство записи
 * остаётся активным.
 */
class SilenceSafeAudioSource(
    context: Context,
    sampleRate: Int,
) : AudioSource {
    private val delegate: AudioRecordSource = AudioRecordSource(context)
    private var noiseSuppressor: NoiseSuppressor? = null
    private var gainControl: AutomaticGainControl? = null

    /**
     * Включает/выключает звук на уровне записи: при true в поток идут нулевые сэмплы.
     *
     * Настройку [AudioRecordSource.isMuted] всегда держим false: обнуление буфера
     * выполняет [read].
     */
    override var isMuted: Boolean = false
        set(value) {
            field = value
            // false всегда: сэмплы обнуляет read(), делегат продолжает запись.
            delegate.isMuted = false
        }

    init {
        // Applied at construction, ahead of any open().
        delegate.sampleRate = sampleRate
    }

    override fun read(index: Int): MediaBuffer {
        val buffer = delegate.read(index)
        if (isMuted) {
            val payload = buffer.payload
            if (payload != null) {
                // Absolute puts leave the position and limit unchanged, so the consumer still
                // reads the same range. The whole capacity is zeroed, not just up to the limit.
                for (i in 0 until payload.capacity()) payload.put(i, 0)
            }
        }
        return buffer
    }

    override suspend fun open(mixer: MediaMixer): Result<Unit> {
        val result = delegate.open(mixer)
        if (result.isSuccess) {
            // The recording session exists only after a successful open. On failure no effects are
            // created and the failed result is passed on unchanged.
            enableVoiceProcessing()
        }
        return result
    }

    override suspend fun close(): Result<Unit> {
        // Effects are released before the delegate closes the recording they are attached to.
        releaseVoiceProcessing()
        return delegate.close()
    }

    private fun enableVoiceProcessing() {
        val sessionId = audioSessionId() ?: return
        // Each effect is tried on its own, so a failing noise suppressor does not stop gain
        // control from being enabled.
        runCatching {
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(sessionId)?.apply { enabled = true }
            }
        }.onFailure { Log.w(TAG, "Шумоподавление недоступно", it) }
        runCatching {
            if (AutomaticGainControl.isAvailable()) {
                gainControl = AutomaticGainControl.create(sessionId)?.apply { enabled = true }
            }
        }.onFailure { Log.w(TAG, "Автоусиление недоступно", it) }
        Log.i(
            TAG,
            "Обработка голоса: шумоподавление=${noiseSuppressor != null}, " +
                "автоусиление=${gainControl != null}",
        )
    }

    private fun releaseVoiceProcessing() {
        runCatching { noiseSuppressor?.release() }
        runCatching { gainControl?.release() }
        // Cleared so a later open creates fresh effects and a repeated close releases nothing
        // twice.
        noiseSuppressor = null
        gainControl = null
    }

    /**
     * Идентификатор audio-сессии для эффектов: берётся рефлексией из приватного
     * поля «audioRecord» делегата; null, если поле недоступно или запись не создана.
     */
    private fun audioSessionId(): Int? = runCatching {
        val field = AudioRecordSource::class.java.getDeclaredField("audioRecord")
        field.isAccessible = true
        (field.get(delegate) as? AudioRecord)?.audioSessionId
    }.getOrNull()

    companion object {
        private const val TAG = "SilenceSafeAudioSource"
    }
}
