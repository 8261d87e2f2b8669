// Stand-in for the PriraLin streaming library (stubs/priralin): a stream (what the mixer feeds and
// a session publishes) and the session that connects it. Only rtmp:// is served (see ../rtmp).
package com.priralin.stream

import android.content.Context
import android.net.Uri
import com.priralin.media.MixerOutput
import com.priralin.rtmp.RtmpStreamSession
import java.util.concurrent.CopyOnWriteArrayList

/** Something that shows a stream, e.g. a preview view; the stand-in hands it no picture. */
interface StreamOutput

abstract class Stream : MixerOutput() {
    private val outputs = CopyOnWriteArrayList<StreamOutput>()

    fun registerOutput(output: StreamOutput) {
        outputs.addIfAbsent(output)
    }

    fun unregisterOutput(output: StreamOutput) {
        outputs.remove(output)
    }
}

interface StreamSession {
    val stream: Stream
    val isConnected: Boolean

    /** Connects and starts publishing; a failure is reported through the result. */
    suspend fun connect(): Result<Unit>

    suspend fun close(): Result<Unit>

    enum class Mode { PUBLISH }

    class Builder(context: Context, private val uri: Uri) {
        private var mode = Mode.PUBLISH

        fun setMode(mode: Mode): Builder = apply { this.mode = mode }

        fun build(): StreamSession {
            require(uri.scheme.equals("rtmp", ignoreCase = true)) { "unsupported stream address: $uri" }
            return RtmpStreamSession(uri)
        }
    }
}
