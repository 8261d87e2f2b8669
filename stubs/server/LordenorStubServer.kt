// Stand-in for the app's server, which can't be had here: HTTP on the JDK's com.sun.net.httpserver,
// JSON by kotlinx.serialization, state in memory (StubState.kt). Paths and JSON shapes are those of
// the app's client (src/main/java/com/lordenor/app/data/LordenorApi.kt). README, "Server stand-in",
// tells how to run it on its own.
package com.lordenor.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The server stand-in on a loopback [port] (0: a free one), with its own empty state. */
class LordenorStubServer(private val requestedPort: Int = 0) {
    private val state = StubState()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val port: Int get() = checkNotNull(server) { "not started" }.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start() {
        check(server == null) { "already started" }
        val executor = Executors.newCachedThreadPool()
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0).apply {
            createContext("/") { handle(it) }
            setExecutor(executor)
            start()
        }
        pool = executor
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    /** Leaves a notification of any [type] for a device, as the server's other senders (its admins) do. */
    fun notify(deviceId: String, type: String, title: String, body: String = "") =
        synchronized(state) { state.notify(deviceId, type, title, body, emptyMap()) }

    private fun handle(exchange: HttpExchange) {
        val (code, answer) = try {
            val text = exchange.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text) as? JsonObject
                ?: throw StubError(400, "bad_json")
            val path = exchange.requestURI.rawPath.trim('/').split('/')
            200 to synchronized(state) { route(exchange.requestMethod, path, query(exchange.requestURI.rawQuery), body) }
        } catch (e: StubError) {
            e.code to buildJsonObject { put("error", e.message) }
        } catch (e: IllegalArgumentException) { // SerializationException among them
            400 to buildJsonObject { put("error", "bad_request") }
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: List<String>, query: Map<String, String>, body: JsonObject): JsonElement {
        val id = path.getOrElse(1) { "" }
        // broadcasts/{id}/..., protocols/{id}/..., links/{id}/...: the id's place is named "{id}"
        val shape = path.mapIndexed { i, part -> if (i == 1 && part != "free" && path[0] in STATIONS) "{id}" else part }
        return with(state) {
            when ("$method ${shape.joinToString("/")}") {
                "POST accounts/register" -> register(body.text("login"), body.text("password"), body.text("fio"),
                    body.text("phone"), body.text("deviceId"))
                "POST accounts/login" -> login(body.text("login"), body.text("password"), body.text("deviceId"))
                "GET license" -> { query.need("deviceId"); license() }
                "POST access-requests" -> { body.need("deviceId"); body.need("model"); requestAccess(body) }
                "POST devices/token" -> storeToken(body.need("deviceId"), body.need("token"))
                "GET notifications" -> notifications(query.need("deviceId"))
                "POST notifications/read" -> markRead(body.need("deviceId"),
                    (body["ids"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content }.orEmpty(),
                    (body["all"] as? JsonPrimitive)?.booleanOrNull == true)
                "POST broadcasts" -> registerStation(true, body.need("deviceId"),
                    "${body.need("teamOneName")} — ${body.need("teamTwoName")}")
                "POST protocols" -> registerStation(false, body.need("deviceId"), body.need("title"))
                "POST broadcasts/{id}/heartbeat" -> heartbeat(true, id)
                "POST protocols/{id}/heartbeat" -> heartbeat(false, id)
                "DELETE broadcasts/{id}" -> cancel(true, id)
                "DELETE protocols/{id}" -> cancel(false, id)
                "GET broadcasts/free" -> free(true)
                "GET protocols/free" -> free(false)
                "GET broadcasts/{id}/snapshot" -> snapshot(id)
                "POST protocols/{id}/snapshot" -> pushSnapshot(id, body.need("linkId"),
                    body["snapshot"] as? JsonObject ?: throw StubError(400, "missing_snapshot"))
                "POST links" -> createLink(body.need("broadcastId"), body.need("protocolId"), body.need("deviceId"))
                "GET links/{id}" -> link(id)
                "POST links/{id}/respond" -> respond(id,
                    (body["accept"] as? JsonPrimitive)?.booleanOrNull ?: throw StubError(400, "missing_accept"))
                "DELETE links/{id}" -> cancelLink(id)
                "POST diagnostics" -> { body.need("deviceId"); body.need("event"); logDiagnostics(body) }
                else -> throw StubError(404, "no_route")
            }
        }
    }

    private companion object {
        val STATIONS = setOf("broadcasts", "protocols", "links")
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }

    /** A string field, "" when absent (the account rules answer for blank ones). */
    private fun JsonObject.text(key: String): String = (this[key] as? JsonPrimitive)?.content.orEmpty()

    private fun JsonObject.need(key: String): String = text(key).ifBlank { throw StubError(400, "missing_$key") }

    private fun Map<String, String>.need(key: String): String = get(key).orEmpty().ifBlank { throw StubError(400, "missing_$key") }
}
