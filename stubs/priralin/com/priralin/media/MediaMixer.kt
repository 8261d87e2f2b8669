// Stand-in for the PriraLin streaming library (stubs/priralin): opens the video and audio sources
// and feeds the registered outputs. The video source gets a Surface when attached (a camera starts
// capturing there); audio is pulled from the source every 20 ms. Compositing is a plain stand-in:
// a video tick goes out about 30 times a second with no picture in it.
package com.priralin.media

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import com.priralin.media.source.AudioSource
import com.priralin.media.source.VideoSource
import com.priralin.screen.ScreenObjectContainer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking

class MediaMixer(context: Context) {
    val screen = ScreenObjectContainer()
    private val outputs = CopyOnWriteArrayList<MixerOutput>()
    private val videoSources = ConcurrentHashMap<Int, VideoSource>()
    private val audioSources = ConcurrentHashMap<Int, AudioSource>()
    private val surfaces = ConcurrentHashMap<Int, Pair<SurfaceTexture, Surface>>()
    private val threads = mutableListOf<Thread>()
    @Volatile private var running = false

    fun registerOutput(output: MixerOutput) {
        outputs.addIfAbsent(output)
    }

    fun unregisterOutput(output: MixerOutput) {
        outputs.remove(output)
    }

    /** Opens [source]; only once it is open does it replace (and close) the track's previous one. */
    suspend fun attachVideo(track: Int, source: VideoSource?): Result<Unit> {
        val result = replace(videoSources, track, source, { it.open(this) }, { it.close() })
        if (result.isSuccess) {
            surfaces.remove(track)?.let { (texture, surface) -> surface.release(); texture.release() }
            source?.video?.let { video ->
                val texture = SurfaceTexture(false)
                texture.setDefaultBufferSize(video.surfaceSize.width, video.surfaceSize.height)
                val surface = Surface(texture)
                surfaces[track] = texture to surface
                video.listener?.onSurfaceChanged(surface)
            }
        }
        return result
    }

    suspend fun attachAudio(track: Int, source: AudioSource?): Result<Unit> =
        replace(audioSources, track, source, { it.open(this) }, { it.close() })

    private suspend fun <S : Any> replace(
        sources: MutableMap<Int, S>,
        track: Int,
        source: S?,
        open: suspend (S) -> Result<Unit>,
        close: suspend (S) -> Result<Unit>,
    ): Result<Unit> {
        if (source != null) {
            val opened = runCatching { open(source).getOrThrow() }
            if (opened.isFailure) return opened
        }
        val previous = if (source != null) sources.put(track, source) else sources.remove(track)
        if (previous != null && previous !== source) runCatching { close(previous) }
        return Result.success(Unit)
    }

    fun startRunning() {
        if (running) return
        running = true
        threads += thread(name = "PriraLin-VideoCodec", isDaemon = true) {
            tickEvery(VIDEO_TICK_MS) { now -> outputs.forEach { runCatching { it.encodeVideo(now) } } }
        }
        threads += thread(name = "PriraLin-AudioCodec", isDaemon = true) {
            tickEvery(AUDIO_TICK_MS) { now ->
                audioSources.forEach { (track, source) ->
                    val pcmBytes = runCatching { source.read(track).payload?.remaining() ?: 0 }.getOrDefault(0)
                    outputs.forEach { runCatching { it.encodeAudio(pcmBytes, now) } }
                }
            }
        }
    }

    private inline fun tickEvery(periodMs: Long, tick: (Long) -> Unit) {
        var next = System.nanoTime()
        while (running) {
            tick(System.nanoTime())
            next += periodMs * 1_000_000
            val waitMs = (next - System.nanoTime()) / 1_000_000
            if (waitMs <= 0) next = System.nanoTime()
            else try { Thread.sleep(waitMs) } catch (_: InterruptedException) { return }
        }
    }

    /** Stops the ticks and closes the sources; the mixer is not used again. */
    fun dispose() {
        running = false
        threads.forEach { it.interrupt() }
        threads.clear()
        runBlocking {
            videoSources.values.forEach { runCatching { it.close() } }
            audioSources.values.forEach { runCatching { it.close() } }
        }
        videoSources.clear()
        audioSources.clear()
        surfaces.values.forEach { (texture, surface) -> surface.release(); texture.release() }
        surfaces.clear()
        outputs.clear()
    }

    private companion object {
        const val VIDEO_TICK_MS = 33L
        const val AUDIO_TICK_MS = 20L
    }
}
