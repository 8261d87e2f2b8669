/*
 * Sends a built request for a SnapshotResponseDto on the IO dispatcher and turns every failure
 * into null, so callers get either a decoded object or nothing.
 */
package com.lordenor.app.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun executeBroadcastSnapshot(
    builder: Request.Builder
): SnapshotResponseDto? = withContext(Dispatchers.IO) {
    val request = builder.build()
    // Any thrown exception, from the network call or from JSON decoding, becomes null after a
    // warning is logged.
    runCatching {
        LordenorApi.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.w("LordenorApi", "${request.method} ${request.url} -> HTTP ${response.code}")
                return@use null
            }
            val body = response.body.string()
            if (body.isEmpty()) null else LordenorApi.json.decodeFromString<SnapshotResponseDto?>(body)
        }
    }.onFailure {
        Log.w("LordenorApi", "${request.method} ${request.url} не удался: ${it.message}")
    }.getOrNull()
}
