// Stand-in for the PriraLin streaming library (stubs/priralin): records what the mixer feeds to
// the file descriptor it is given, in the stand-in's packet framing (see MixerOutput.kt), not MP4.
package com.priralin.media

import android.content.Context
import java.io.FileDescriptor
import java.io.FileOutputStream

class MediaRecorder(context: Context) : MixerOutput() {
    private var out: FileOutputStream? = null

    /** [format] names the container; the stand-in writes its own framing whatever it is. */
    @Synchronized
    fun startRecording(fd: FileDescriptor, format: Int) {
        out = FileOutputStream(fd)
    }

    /** Flushes and stops writing; the descriptor stays open for its owner to close. */
    @Synchronized
    fun stopRecording() {
        runCatching { out?.flush() }
        out = null
    }

    @Synchronized
    override fun writePacket(packet: ByteArray) {
        out?.write(packet)
    }
}
