/*
 * Requests a single license status object and decodes it as LicenseResponseDto. HTTP errors, an
 * empty body, network failures and malformed JSON all end as null, so callers cannot tell these
 * cases apart.
 */
package com.lordenor.app.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun fetchLicenseStatus(request: Request.Builder): LicenseResponseDto? =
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
                // The body must be one JSON object. A JSON null or an array throws here and is
                // caught below.
                LordenorApi.json.decodeFromString<LicenseResponseDto>(body)
            }
        }.onFailure { e ->
            Log.w("LordenorApi", "${httpRequest.method} ${httpRequest.url} не удалось: ${e.message}")
        }.getOrNull()
    }
