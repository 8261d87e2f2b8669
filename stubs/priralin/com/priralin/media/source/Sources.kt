// Stand-in for the PriraLin streaming library (stubs/priralin): the source interfaces that the
// mixer opens, and the microphone source, which records 16-bit mono PCM with AudioRecord.
package com.priralin.media.source

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.priralin.media.MediaBuffer
import com.priralin.media.MediaMixer
import com.priralin.screen.VideoScreenObject
import java.nio.ByteBuffer

interface VideoSource {
    val video: VideoScreenObject
    suspend fun open(mixer: MediaMixer): Result<Unit>
    suspend fun close(): Result<Unit>
}

interface AudioSource {
    var isMuted: Boolean
    fun read(index: Int): MediaBuffer
    suspend fun open(mixer: MediaMixer): Result<Unit>
    suspend fun close(): Result<Unit>
}

class AudioRecordSource(context: Context) : AudioSource {
    override var isMuted: Boolean = false
    var sampleRate: Int = 44_100
    private var audioRecord: AudioRecord? = null
    private var buffer: ByteBuffer? = null

    @SuppressLint("MissingPermission")
    override suspend fun open(mixer: MediaMixer): Result<Unit> = runCatching {
        // 20 ms of samples per read, the pace at which the mixer pulls.
        val chunk = sampleRate / 50 * 2
        val minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, maxOf(minSize, chunk * 4),
        )
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            error("AudioRecord could not be initialised at $sampleRate Hz")
        }
        record.startRecording()
        audioRecord = record
        buffer = ByteBuffer.allocateDirect(chunk)
    }

    override fun read(index: Int): MediaBuffer {
        val record = audioRecord ?: return MediaBuffer(null)
        val payload = buffer ?: return MediaBuffer(null)
        payload.clear()
        val read = record.read(payload, payload.capacity())
        payload.limit(read.coerceAtLeast(0))
        if (isMuted) for (i in 0 until payload.limit()) payload.put(i, 0)
        return MediaBuffer(payload)
    }

    override suspend fun close(): Result<Unit> = runCatching {
        audioRecord?.let { runCatching { it.stop() }; it.release() }
        audioRecord = null
        buffer = null
    }
}
