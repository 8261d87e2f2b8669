/*
 * Fetches a JSON array of broadcasts on the IO dispatcher through the shared LordenorApi client
 * and decoder. The caller's builder is built once, so the log lines and the call share the same
 * method and URL.
 */
package com.lordenor.app.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.Request

/**
 * Загружает список эфиров. При ошибке HTTP, пустом ответе или сбое сети возвращает null.
 */
internal suspend fun fetchFreeBroadcasts(request: Request.Builder): List<BroadcastDto>? =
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
                // An empty body is turned into null here instead of being passed to the decoder,
                // which would throw on it.
                if (body.isEmpty()) return@use null
                val adapter = ListSerializer(BroadcastDto.serializer())
                LordenorApi.json.decodeFromString(adapter, body)
            }
        }.onFailure { e ->
            Log.w("LordenorApi", "${httpRequest.method} ${httpRequest.url} не удалось: ${e.message}")
        }.getOrNull()
    }
