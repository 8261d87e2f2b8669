/*
 * Executes the request for a LinkDto on Dispatchers.IO and returns the decoded body, or null on a
 * non-2xx status, an empty body or any exception.
 */
package com.lordenor.app.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun executeCreateLink(builder: Request.Builder): LinkDto? = withContext(Dispatchers.IO) {
    val request = builder.build()
    runCatching {
        LordenorApi.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.w("LordenorApi", "${request.method} ${request.url} -> HTTP ${response.code}")
                return@use null
            }
            val body = response.body.string()
            // An empty body returns null without a log line, unlike the other null paths.
            if (body.isEmpty()) null else LordenorApi.json.decodeFromString<LinkDto?>(body)
        }
    }.onFailure {
        Log.w("LordenorApi", "${request.method} ${request.url} не удался: ${it.message}")
    }.getOrNull()
}
