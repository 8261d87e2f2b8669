/*
 * Performs the request for a ProtocolDto with the shared client on the IO dispatcher and decodes
 * its JSON body, yielding null on any failure.
 */
package com.lordenor.app.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun executeCreateProtocol(builder: Request.Builder): ProtocolDto? = withContext(Dispatchers.IO) {
    val request = builder.build()
    runCatching {
        LordenorApi.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.w("LordenorApi", "${request.method} ${request.url} -> HTTP ${response.code}")
                // return@use exits only the use lambda, so runCatching succeeds with null and the
                // failure log below does not fire a second time.
                return@use null
            }
            val body = response.body.string()
            if (body.isEmpty()) null else LordenorApi.json.decodeFromString<ProtocolDto?>(body)
        }
    }.onFailure {
        Log.w("LordenorApi", "${request.method} ${request.url} не удался: ${it.message}")
    }.getOrNull()
}
