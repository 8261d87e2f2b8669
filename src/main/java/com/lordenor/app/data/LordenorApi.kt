/*
 * Sends the app's JSON HTTP requests to its server and returns the outcomes as DTOs, flags, sealed
 * results or exceptions. Each call builds a request with get, post or delete, which all prefix
 * baseUrl, and passes it to a matching execute or fetch helper. Most calls return that helper's
 * nullable result unchanged; the list calls turn null into an empty list and licenseStatus turns
 * it into an exception. Calls answered only by a success flag go through ok, and optional
 * parameters are left out of the body rather than sent as null.
 */
package com.lordenor.app.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * The app's server. Identity is the device id sent in the body or the query; the server decides
 * the licence, this client only carries its answers. Every call runs on [Dispatchers.IO].
 */
object LordenorApi {
    /** Server address; the system property `lordenor.api.url` points it elsewhere (the stand-in in stubs/server). */
    val baseUrl: String
        get() = System.getProperty("lordenor.api.url") ?: "http://127.0.0.1:8787"

    /**
     * One shared client, so every request reuses its connection pool. Connecting may take up to 10
     * seconds and each read up to 15.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * ignoreUnknownKeys lets extra fields from the server decode without error, and explicitNulls
     * = false leaves null properties out when DTOs are encoded, as in pushSnapshot.
     */
    val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * The three builders append path to baseUrl directly, so each path must start with "/".
     * Because baseUrl is read again on every call, a changed system property affects the next
     * request.
     */
    fun get(path: String): Request.Builder = Request.Builder().url(baseUrl + path).get()

    /**
     * The body is the compact toString form of the JsonObject, sent as UTF-8 JSON.
     */
    fun post(path: String, body: JsonObject): Request.Builder =
        Request.Builder().url(baseUrl + path).post(body.toString().toRequestBody(jsonType))

    fun delete(path: String): Request.Builder = Request.Builder().url(baseUrl + path).delete()

    sealed class RegisterResult {
        object Success : RegisterResult()
        object LoginTaken : RegisterResult()
        data class BadInput(val message: String) : RegisterResult()
        object NetworkError : RegisterResult()
    }

    sealed class AccountLoginResult {
        data class Success(val status: String, val role: String?) : AccountLoginResult()
        object InvalidCredentials : AccountLoginResult()
        object DeviceMismatch : AccountLoginResult()
        object NetworkError : AccountLoginResult()
    }

    /**
     * Returns true only when executePostOk gives a non-null result whose "ok" entry equals true. A
     * null result, a missing key or any other value gives false.
     */
    private suspend fun ok(builder: Request.Builder): Boolean =
        withContext(Dispatchers.IO) { executePostOk(builder)?.get("ok") == true }

    suspend fun registerAccount(
        login: String, password: String, fio: String, phone: String, deviceId: String, deviceName: String?,
    ): RegisterResult = withContext(Dispatchers.IO) {
        registerAccountRequest(login, password, fio, phone, deviceId, deviceName)
    }

    /**
     * For example, name = null and phone = "123" gives a body with deviceId, phone and model only,
     * with no "name" key.
     */
    suspend fun requestAccess(
        deviceId: String, name: String?, surname: String?, role: String?, phone: String?, model: String,
    ): Boolean = ok(post("/access-requests", buildJsonObject {
        put("deviceId", deviceId)
        name?.let { put("name", it) }
        surname?.let { put("surname", it) }
        role?.let { put("role", it) }
        phone?.let { put("phone", it) }
        put("model", model)
    }))

    /** Throws when the server can't be reached or gives no status, so the cached status stays. */
    suspend fun licenseStatus(deviceId: String): String =
        fetchLicenseStatus(get("/license?deviceId=$deviceId"))?.status
            ?: throw IllegalStateException("license status unavailable")

    /**
     * The token travels in the JSON body rather than in the query, alongside the device id.
     */
    suspend fun registerDeviceToken(deviceId: String, token: String): Boolean =
        ok(post("/devices/token", buildJsonObject { put("deviceId", deviceId); put("token", token) }))

    suspend fun notifications(deviceId: String): NotificationsResponseDto? =
        withContext(Dispatchers.IO) { executeNotifications(get("/notifications?deviceId=$deviceId")) }

    suspend fun markNotificationsRead(
        deviceId: String, ids: List<String>? = null, all: Boolean = false,
    ): NotificationsResponseDto? = withContext(Dispatchers.IO) {
        // A null ids list leaves out the "ids" key, and all = false leaves out "all". For example,
        // ids = ["a","b"] gives {"deviceId":…, "ids":["a","b"]}, while all = true with no ids
        // marks everything read.
        executeMarkNotificationsRead(post("/notifications/read", buildJsonObject {
            put("deviceId", deviceId)
            ids?.let { list -> putJsonArray("ids") { list.forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } } }
            if (all) put("all", true)
        }))
    }

    suspend fun respondToLink(linkId: String, accept: Boolean): LinkDto? = withContext(Dispatchers.IO) {
        // Only the accept flag is sent, because the link id is part of the path.
        executeRespondToLink(post("/links/$linkId/respond", buildJsonObject { put("accept", accept) }))
    }

    suspend fun createBroadcast(deviceId: String, teamOneName: String, teamTwoName: String): BroadcastDto? =
        executeCreateBroadcast(post("/broadcasts", buildJsonObject {
            put("deviceId", deviceId); put("teamOneName", teamOneName); put("teamTwoName", teamTwoName)
        }))

    /**
     * The heartbeat posts an empty JSON object, {}, since the server id in the path is all it
     * carries.
     */
    suspend fun broadcastHeartbeat(serverId: String): Boolean = ok(post("/broadcasts/$serverId/heartbeat", JsonObject(emptyMap())))

    suspend fun cancelBroadcast(serverId: String): Boolean = ok(delete("/broadcasts/$serverId"))

    /**
     * A null from the helper becomes an empty list, so callers cannot tell a failed request from
     * an empty list.
     */
    suspend fun freeProtocols(): List<ProtocolDto> = fetchFreeProtocols(get("/protocols/free")) ?: emptyList()

    suspend fun freeBroadcasts(): List<BroadcastDto> = fetchFreeBroadcasts(get("/broadcasts/free")) ?: emptyList()

    suspend fun broadcastSnapshot(serverId: String): SnapshotResponseDto? =
        executeBroadcastSnapshot(get("/broadcasts/$serverId/snapshot"))

    suspend fun createProtocol(deviceId: String, title: String): ProtocolDto? =
        executeCreateProtocol(post("/protocols", buildJsonObject { put("deviceId", deviceId); put("title", title) }))

    suspend fun heartbeat(serverId: String): Boolean = ok(post("/protocols/$serverId/heartbeat", JsonObject(emptyMap())))

    suspend fun cancelProtocol(serverId: String): Boolean = ok(delete("/protocols/$serverId"))

    /**
     * The snapshot is nested as a JSON object rather than as a string, and with explicitNulls off
     * its null fields are omitted.
     */
    suspend fun pushSnapshot(serverId: String, linkId: String, dto: ProtocolSnapshotDto): Boolean =
        ok(post("/protocols/$serverId/snapshot", buildJsonObject {
            put("linkId", linkId)
            put("snapshot", json.encodeToJsonElement(ProtocolSnapshotDto.serializer(), dto))
        }))

    suspend fun createLink(broadcastId: String, protocolId: String, deviceId: String): LinkDto? =
        executeCreateLink(post("/links", buildJsonObject {
            put("broadcastId", broadcastId); put("protocolId", protocolId); put("deviceId", deviceId)
        }))

    suspend fun linkStatus(linkId: String): LinkDto? = fetchLinkStatus(get("/links/$linkId"))

    /** Never throws: a failed cancel leaves the link to expire on the server. */
    suspend fun cancelLink(linkId: String): Boolean = runCatching { ok(delete("/links/$linkId")) }.getOrDefault(false)

    /**
     * The device id is read from AppPreferences, not passed in. broadcastId goes out as a JSON
     * number, and each map entry becomes a string field inside "fields".
     */
    suspend fun logStreamDiagnostics(context: Context, broadcastId: Long, event: String, fields: Map<String, String>): Boolean =
        ok(post("/diagnostics", buildJsonObject {
            put("deviceId", AppPreferences.deviceId(context))
            put("broadcastId", broadcastId)
            put("event", event)
            putJsonObject("fields") { fields.forEach { (k, v) -> put(k, v) } }
        }))
}
