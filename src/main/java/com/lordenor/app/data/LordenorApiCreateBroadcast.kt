/*
 * Runs the request for a BroadcastDto off the main thread and returns the decoded body, or null on
 * an HTTP error, an empty body or an exception.
 */
package com.lordenor.app.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun executeCreateBroadcast(builder: Request.Builder): BroadcastDto? = withContext(Dispatchers.IO) {
    val request = builder.build()
    runCatching {
        LordenorApi.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // For example, an HTTP 404 is logged with its method, URL and code, and then
                // yields null.
                Log.w("LordenorApi", "${request.method} ${request.url} -> HTTP ${response.code}")
                return@use null
            }
            val body = response.body.string()
            if (body.isEmpty()) null else LordenorApi.json.decodeFromString<BroadcastDto?>(body)
        }
    }.onFailure {
        Log.w("LordenorApi", "${request.method} ${request.url} не удался: ${it.message}")
    }.getOrNull()
}
