/*
 * Generic form of the same request flow: the reified T lets one body build, send and decode a
 * request into any serializable type, returning null on failure.
 */
package com.lordenor.app.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * The function is inline so that T stays reified and decodeFromString<T?> can look up its
 * serializer at the call site.
 */
private suspend inline fun <reified T> executeRequest(
    builder: Request.Builder
): T? = withContext(Dispatchers.IO) {
    val request = builder.build()
    runCatching {
        LordenorApi.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.w("LordenorApi", "${request.method} ${request.url} -> HTTP ${response.code}")
                return@use null
            }
            val body = response.body.string()
            if (body.isEmpty()) null else LordenorApi.json.decodeFromString<T?>(body)
        }
    }.onFailure {
        Log.w("LordenorApi", "${request.method} ${request.url} не удался: ${it.message}")
    }.getOrNull()
}
