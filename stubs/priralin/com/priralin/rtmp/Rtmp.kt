// Stand-in for the PriraLin streaming library (stubs/priralin): publishing over a TCP connection
// to the host and port of an rtmp:// address (1935 when none is given). No RTMP handshake or
// chunking is done: commands and media go out in the stand-in's packet framing (see
// media/MixerOutput.kt). The byte counters (connection -> socket -> socket) count what is queued
// and what has been written.
package com.priralin.rtmp

import android.net.Uri
import com.priralin.media.MixerOutput
import com.priralin.stream.Stream
import com.priralin.stream.StreamSession
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Receives a command's answer; the stand-in's server end sends none. */
interface Responder

internal class RtmpStreamSession(private val uri: Uri) : StreamSession {
    private val connection = RtmpConnection()
    override val stream: Stream = RtmpStream(connection)
    override val isConnected: Boolean get() = connection.isConnected

    override suspend fun connect(): Result<Unit> = runCatching {
        val host = uri.host ?: throw IOException("no host in $uri")
        connection.connect(host, if (uri.port > 0) uri.port else DEFAULT_PORT)
        val path = uri.pathSegments
        connection.call("connect", null, path.firstOrNull().orEmpty())
        connection.call("publish", null, path.drop(1).joinToString("/"), "live")
    }

    override suspend fun close(): Result<Unit> = runCatching { connection.close() }

    private companion object {
        const val DEFAULT_PORT = 1935
    }
}

class RtmpStream(private val connection: RtmpConnection) : Stream() {
    override fun writePacket(packet: ByteArray) {
        connection.send(packet)
    }
}

class RtmpConnection {
    @Volatile private var socket: RtmpSocket? = null

    val isConnected: Boolean get() = socket?.isConnected == true

    fun call(commandName: String, responder: Responder?, vararg args: Any?) {
        val text = (listOf(commandName) + args.map { it.toString() }).joinToString(" ").toByteArray()
        send(MixerOutput.packet(MixerOutput.COMMAND, System.nanoTime(), text.size, text))
    }

    internal suspend fun connect(host: String, port: Int) {
        close()
        val tcp = withContext(Dispatchers.IO) {
            // A small kernel buffer keeps the backlog of a slow link in the queue that is counted.
            Socket().apply { sendBufferSize = SEND_BUFFER_BYTES; connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS) }
        }
        socket = RtmpSocket(NetSocket(tcp))
    }

    internal fun send(packet: ByteArray) {
        socket?.write(packet)
    }

    internal fun close() {
        socket?.close()
        socket = null
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 10_000
        const val SEND_BUFFER_BYTES = 64 * 1024
    }
}

class RtmpSocket(private val socket: NetSocket) {
    val isConnected: Boolean get() = socket.isConnected

    fun write(packet: ByteArray) = socket.write(packet)

    fun close() = socket.close()
}

/** A TCP socket with a send queue: a writer thread drains it, a reader thread notices the close. */
class NetSocket(private val socket: Socket) {
    val queueBytesOut = AtomicLong()
    val totalBytesOut = AtomicLong()
    @Volatile var isConnected = true
        private set
    private val queue = LinkedBlockingQueue<ByteArray>()

    init {
        thread(name = "PriraLin-NetSocket-out", isDaemon = true) {
            try {
                val out = socket.getOutputStream()
                while (isConnected) {
                    val bytes = queue.take()
                    out.write(bytes)
                    queueBytesOut.addAndGet(-bytes.size.toLong())
                    totalBytesOut.addAndGet(bytes.size.toLong())
                }
            } catch (_: IOException) {
            } catch (_: InterruptedException) {
            }
            close()
        }
        thread(name = "PriraLin-NetSocket-in", isDaemon = true) {
            // The server's answers are not read; an end of stream or an error means the link is gone.
            runCatching { socket.getInputStream().use { input -> while (input.read(ByteArray(4096)) >= 0) Unit } }
            close()
        }
    }

    fun write(bytes: ByteArray) {
        if (!isConnected) return
        queueBytesOut.addAndGet(bytes.size.toLong())
        queue.put(bytes)
    }

    fun close() {
        if (!isConnected) return
        isConnected = false
        runCatching { socket.close() }
        queue.clear()
        queueBytesOut.set(0)
        // Wakes a writer that is waiting for data.
        queue.offer(ByteArray(0))
    }
}
