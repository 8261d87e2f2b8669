/*
 * Decodes a list of ProtocolDto using the same flow as the broadcast fetch. A non-2xx code is
 * logged and yields null. Any exception from the call or from decoding is caught by runCatching,
 * logged with its message and turned into null.
 */
package com.lordenor.app.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.Request

internal suspend fun fetchFreeProtocols(request: Request.Builder): List<ProtocolDto>? =
    withContext(Dispatchers.IO) {
        val httpRequest = request.build()
        runCatching {
            // use closes the response on every exit, including the early null returns.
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
                val adapter = ListSerializer(ProtocolDto.serializer())
                LordenorApi.json.decodeFromString(adapter, body)
            }
        }.onFailure { e ->
            Log.w("LordenorApi", "${httpRequest.method} ${httpRequest.url} не удалось: ${e.message}")
        }.getOrNull()
    }
