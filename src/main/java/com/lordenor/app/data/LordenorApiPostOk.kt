/*
 * Executes a prebuilt request and decodes the reply as a JSON object that maps string keys to
 * booleans. It yields null when the status is not 2xx, the body is empty or JSON null, or anything
 * throws.
 */
package com.lordenor.app.data

import android.util.Log
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import okhttp3.Request

internal suspend fun executePostOk(builder: Request.Builder): Map<String, Boolean>? {
    val request = builder.build()
    return runCatching {
        LordenorApi.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.w("LordenorApi", "${request.method} ${request.url} -> HTTP ${response.code}")
                return null
            }
            val raw = response.body.string()
            // A body such as {"ok":true} becomes mapOf("ok" to true). A non-boolean value makes
            // decoding throw, and that ends as null.
            if (raw.isEmpty()) null else LordenorApi.json.decodeFromString(
                MapSerializer(String.serializer(), Boolean.serializer()).nullable,
                raw,
            )
        }
    }.onFailure { Log.w("LordenorApi", "${request.method} ${request.url} не удался: ${it.message}") }.getOrNull()
}
