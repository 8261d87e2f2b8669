// Stand-in for the PriraLin streaming library (stubs/priralin): what the mixer feeds (a Stream or
// a MediaRecorder) and its encoder settings. Encoding is a plain stand-in: each video tick and
// each audio read becomes one packet of zero bytes, sized by the configured bitrate, framed as
// [type:1][timestamp ms:4][length:4][payload].
package com.priralin.media

import com.priralin.codec.CodecOption
import com.priralin.codec.VideoCodecProfileLevel
import java.nio.ByteBuffer

abstract class MixerOutput {
    val videoSetting = VideoSetting()
    val audioSetting = AudioSetting()
    private var lastVideoAtNs = 0L

    /** One composited frame: as many bytes as the bitrate gives for the time since the last one. */
    internal fun encodeVideo(nowNs: Long) {
        val size = if (lastVideoAtNs == 0L) 0 else (videoSetting.bitRate / 8.0 * (nowNs - lastVideoAtNs) / 1e9).toInt()
        lastVideoAtNs = nowNs
        if (size > 0) writePacket(packet(VIDEO, nowNs, size))
    }

    /** [pcmBytes] of 16-bit PCM read from the microphone, as the audio bitrate sizes them. */
    internal fun encodeAudio(pcmBytes: Int, nowNs: Long) {
        val pcmPerSecond = audioSetting.sampleRate * audioSetting.channelCount * 2
        val size = (audioSetting.bitRate / 8.0 * pcmBytes / pcmPerSecond).toInt()
        if (size > 0) writePacket(packet(AUDIO, nowNs, size))
    }

    protected abstract fun writePacket(packet: ByteArray)

    internal companion object {
        const val AUDIO = 8
        const val VIDEO = 9
        const val COMMAND = 20

        fun packet(type: Int, nowNs: Long, size: Int, payload: ByteArray? = null): ByteArray =
            ByteBuffer.allocate(9 + size).put(type.toByte()).putInt((nowNs / 1_000_000).toInt()).putInt(size)
                .apply { payload?.let { put(it) } }.array()
    }
}

class VideoSetting {
    var width = 1280
    var height = 720
    var frameRate = 30
    @Volatile var bitRate = 2_000_000
    var iFrameInterval = 2
    var profileLevel = VideoCodecProfileLevel.H264_BASELINE_3_1
    var options: List<CodecOption> = emptyList()
}

class AudioSetting {
    @Volatile var bitRate = 64_000
    @Volatile var sampleRate = 44_100
    @Volatile var channelCount = 1
}

/** One buffer read from a source; [payload] is null when nothing could be read. */
class MediaBuffer(val payload: ByteBuffer?)
