/*
 * Executes a prebuilt request on the shared client and decodes the reply as a single LinkDto. It
 * gives null when the status is not 2xx, the body is empty or JSON null, or the call or decoding
 * throws, and it logs status and exception failures.
 */
package com.lordenor.app.data

import android.util.Log
import kotlinx.serialization.builtins.nullable
import okhttp3.Request

internal suspend fun executeRespondToLink(builder: Request.Builder): LinkDto? {
    val request = builder.build()
    return runCatching {
        LordenorApi.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.w("LordenorApi", "${request.method} ${request.url} -> HTTP ${response.code}")
                return null
            }
            val raw = response.body.string()
            if (raw.isEmpty()) null else LordenorApi.json.decodeFromString(LinkDto.serializer().nullable, raw)
        }
    }.onFailure { Log.w("LordenorApi", "${request.method} ${request.url} не удался: ${it.message}") }.getOrNull()
}
