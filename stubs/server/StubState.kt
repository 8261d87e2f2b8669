// Stand-in for the app's server, which can't be had here: its state, in memory, and its rules.
// LordenorStubServer.kt carries it over HTTP; the paths and JSON shapes are those of the app's
// client (src/main/java/com/lordenor/app/data/LordenorApi.kt). The stand-in never grants full access.
package com.lordenor.stubs.server

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.UUID

/** An answer other than 200: [code] with `{"error": message}`. */
internal class StubError(val code: Int, message: String) : Exception(message)

@Serializable
internal data class StubNotification(
    val id: String, val type: String, val title: String, val body: String,
    val payload: Map<String, String>, val createdAt: Long, var readAt: Long? = null,
)

@Serializable
internal data class StubLink(
    val id: String, val broadcastId: String, val protocolId: String, val initiatorDeviceId: String,
    var status: String, val createdAt: Long, var respondedAt: Long? = null,
    val broadcastName: String? = null, val protocolName: String? = null,
) {
    @Transient var snapshot: JsonObject? = null
    @Transient var snapshotAt: Long? = null
}

/** A registered broadcast or protocol. */
internal class StubStation(val id: String, val deviceId: String, val name: String, val createdAt: Long, var lastHeartbeatAt: Long)

private class Account(val password: String, val deviceId: String, val fio: String, val phone: String)

internal class StubState(private val now: () -> Long = System::currentTimeMillis) {
    private val accounts = HashMap<String, Account>()
    private val notifications = HashMap<String, MutableList<StubNotification>>()
    private val broadcasts = LinkedHashMap<String, StubStation>()
    private val protocols = LinkedHashMap<String, StubStation>()
    private val links = LinkedHashMap<String, StubLink>()
    private val deviceTokens = HashMap<String, String>()
    private val accessRequests = ArrayList<JsonObject>()
    private val diagnostics = ArrayList<JsonObject>()

    private val json = Json { encodeDefaults = true }
    private val ok = buildJsonObject { put("ok", true) }

    // Accounts: the account is bound to the device it was registered from.

    fun register(login: String, password: String, fio: String, phone: String, deviceId: String): JsonElement {
        if (listOf(login, password, fio, phone, deviceId).any { it.isBlank() }) throw StubError(400, "missing_fields")
        if (!LOGIN.matches(login)) throw StubError(400, "bad_login")
        if (password.length < 4) throw StubError(400, "short_password")
        if (accounts.containsKey(login.lowercase())) throw StubError(409, "login_taken")
        accounts[login.lowercase()] = Account(password, deviceId, fio, phone)
        return ok
    }

    fun login(login: String, password: String, deviceId: String): JsonElement {
        val account = accounts[login.lowercase()]
        if (account == null || account.password != password) throw StubError(401, "invalid_credentials")
        if (account.deviceId != deviceId) throw StubError(403, "device_mismatch")
        return buildJsonObject { put("ok", true); put("status", LICENSE); put("role", "user") }
    }

    fun license(): JsonElement = buildJsonObject { put("status", LICENSE) }

    // Stored, nothing more: access requests (an administrator answers them elsewhere), push tokens, diagnostics.

    fun requestAccess(request: JsonObject): JsonElement { accessRequests.add(request); return ok }

    fun storeToken(deviceId: String, token: String): JsonElement { deviceTokens[deviceId] = token; return ok }

    fun logDiagnostics(entry: JsonObject): JsonElement { diagnostics.add(entry); return ok }

    // Notifications per device, newest first.

    fun notify(deviceId: String, type: String, title: String, body: String, payload: Map<String, String>) {
        notifications.getOrPut(deviceId) { ArrayList() }
            .add(0, StubNotification(UUID.randomUUID().toString(), type, title, body, payload, now()))
    }

    fun notifications(deviceId: String): JsonElement {
        val items = notifications[deviceId].orEmpty()
        return buildJsonObject {
            put("items", json.encodeToJsonElement(ListSerializer(StubNotification.serializer()), items))
            put("unread", items.count { it.readAt == null })
        }
    }

    fun markRead(deviceId: String, ids: List<String>, all: Boolean): JsonElement {
        val at = now()
        notifications[deviceId].orEmpty().filter { it.readAt == null && (all || it.id in ids) }.forEach { it.readAt = at }
        return notifications(deviceId)
    }

    // Broadcasts and protocols: "free" = registered, alive (a heartbeat within ALIVE_MS; the
    // register call counts as one) and in no pending or accepted link.

    fun registerStation(broadcast: Boolean, deviceId: String, name: String): JsonElement {
        val station = StubStation(UUID.randomUUID().toString(), deviceId, name, now(), now())
        (if (broadcast) broadcasts else protocols)[station.id] = station
        return dto(station)
    }

    fun heartbeat(broadcast: Boolean, id: String): JsonElement {
        station(broadcast, id).lastHeartbeatAt = now()
        return ok
    }

    fun cancel(broadcast: Boolean, id: String): JsonElement {
        station(broadcast, id)
        (if (broadcast) broadcasts else protocols).remove(id)
        links.values.removeAll { (if (broadcast) it.broadcastId else it.protocolId) == id }
        return ok
    }

    fun free(broadcast: Boolean): JsonElement = JsonArray((if (broadcast) broadcasts else protocols).values
        .filter { now() - it.lastHeartbeatAt <= ALIVE_MS && activeLink(it.id) == null }.map { dto(it) })

    private fun station(broadcast: Boolean, id: String): StubStation =
        (if (broadcast) broadcasts else protocols)[id] ?: throw StubError(404, "not_found")

    private fun activeLink(stationId: String): StubLink? = links.values.lastOrNull {
        (it.broadcastId == stationId || it.protocolId == stationId) && it.status != REJECTED
    }

    private fun dto(s: StubStation): JsonElement = buildJsonObject {
        put("id", s.id); put("deviceId", s.deviceId); put("name", s.name); put("createdAt", s.createdAt)
        activeLink(s.id)?.let { put("linkId", it.id); put("linkStatus", it.status) }
    }

    // Links: the initiator is one side's device; the other side's device gets a link_request.

    fun createLink(broadcastId: String, protocolId: String, deviceId: String): JsonElement {
        val b = station(true, broadcastId)
        val p = station(false, protocolId)
        if (activeLink(b.id) != null || activeLink(p.id) != null) throw StubError(409, "already_linked")
        val other = when (deviceId) {
            b.deviceId -> p.deviceId
            p.deviceId -> b.deviceId
            else -> throw StubError(403, "not_a_side")
        }
        val link = StubLink(UUID.randomUUID().toString(), b.id, p.id, deviceId, PENDING, now(),
            broadcastName = b.name, protocolName = p.name)
        links[link.id] = link
        notify(other, "link_request", "Запрос на привязку", "Протокол «${p.name}» ↔ эфир «${b.name}»",
            mapOf("linkId" to link.id, "protocolName" to p.name, "broadcastName" to b.name))
        return link(link.id)
    }

    /** JSON null for a link that doesn't exist (any more). */
    fun link(id: String): JsonElement = links[id]?.let { json.encodeToJsonElement(StubLink.serializer(), it) } ?: JsonNull

    fun respond(id: String, accept: Boolean): JsonElement {
        val link = links[id] ?: throw StubError(404, "not_found")
        if (link.status != PENDING) throw StubError(409, "not_pending")
        link.status = if (accept) ACCEPTED else REJECTED
        link.respondedAt = now()
        return link(id)
    }

    fun cancelLink(id: String): JsonElement {
        links.remove(id) ?: throw StubError(404, "not_found")
        return ok
    }

    // Snapshots: the protocol side pushes on its accepted link, the broadcast side reads.

    fun pushSnapshot(protocolId: String, linkId: String, snapshot: JsonObject): JsonElement {
        station(false, protocolId)
        val link = links[linkId]
        if (link == null || link.protocolId != protocolId || link.status != ACCEPTED) throw StubError(409, "not_linked")
        link.snapshot = snapshot
        link.snapshotAt = now()
        return ok
    }

    fun snapshot(broadcastId: String): JsonElement {
        station(true, broadcastId)
        val link = links.values.lastOrNull { it.broadcastId == broadcastId && it.status == ACCEPTED }
            ?: return buildJsonObject { put("linked", false) }
        return buildJsonObject {
            put("linked", true)
            put("protocolName", link.protocolName)
            link.snapshot?.let { put("snapshot", it) }
            put("updatedAt", link.snapshotAt)
            put("lastHeartbeatAt", protocols[link.protocolId]?.lastHeartbeatAt)
        }
    }

    private companion object {
        val LOGIN = Regex("[A-Za-z0-9._-]{3,24}")
        /** The stand-in never grants full access: every device, known or new, is in demo. */
        const val LICENSE = "demo"
        const val ALIVE_MS = 90_000L // the apps beat every 60 s at the slowest
        const val PENDING = "pending"
        const val ACCEPTED = "accepted"
        const val REJECTED = "rejected"
    }
}
