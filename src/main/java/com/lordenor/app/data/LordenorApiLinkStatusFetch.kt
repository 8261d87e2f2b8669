/*
 * Fetches a link status and decodes it as an optional LinkDto. It returns null on an HTTP error,
 * an empty body or any thrown exception.
 */
package com.lordenor.app.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

internal suspend fun fetchLinkStatus(request: Request.Builder): LinkDto? =
    withContext(Dispatchers.IO) {
        val httpRequest = request.build()
        runCatching {
            LordenorApi.client.newCall(httpRequest).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w(
                        "LordenorApi",
                        "${httpRequest.method} ${httpRequest.url} -> HTTP ${response.code}",
                    )
                    return@use null
                }
                val body = response.body.string()
                if (body.isEmpty()) return@use null
                // The nullable serializer accepts a literal JSON null from the server and returns
                // null instead of throwing. To the caller, that reply looks the same as a failed
                // request.
                val adapter = LinkDto.serializer().nullable
                LordenorApi.json.decodeFromString(adapter, body)
            }
        }.onFailure { e ->
            Log.w("LordenorApi", "${httpRequest.method} ${httpRequest.url} не удалось: ${e.message}")
        }.getOrNull()
    }
