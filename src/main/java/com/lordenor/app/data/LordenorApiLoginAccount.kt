/*
 * Logs an account in by posting credentials and device details as JSON to /accounts/login on the
 * IO dispatcher, then maps the HTTP status to an AccountLoginResult. Only a 200 reply with ok set
 * and a non-null status counts as success. 401 and 403 map to their own results. Every other code,
 * a malformed 200 body or a thrown exception becomes NetworkError.
 */
package com.lordenor.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun LordenorApi.loginAccount(
    login: String,
    password: String,
    deviceId: String,
    deviceName: String?,
    fio: String?,
): LordenorApi.AccountLoginResult =
    withContext(Dispatchers.IO) {
        val body =
            buildJsonObject {
                put("login", login)
                put("password", password)
                put("deviceId", deviceId)
                // Null or blank optional fields are left out of the JSON object instead of being
                // sent as empty strings.
                if (!deviceName.isNullOrBlank()) put("deviceName", deviceName)
                if (!fio.isNullOrBlank()) put("fio", fio)
            }
        runCatching {
            LordenorApi.client.newCall(
                post("/accounts/login", body)
                    .build(),
            ).execute().use { response ->
                when (response.code) {
                    200 -> {
                        val dto = json.decodeFromString<LoginResponseDto>(response.body.string())
                        val status = dto.status
                        // status is copied to a local so that the null check smart-casts it for
                        // Success.
                        if (dto.ok && status != null) {
                            LordenorApi.AccountLoginResult.Success(status, dto.role)
                        } else {
                            LordenorApi.AccountLoginResult.NetworkError
                        }
                    }
                    401 -> LordenorApi.AccountLoginResult.InvalidCredentials
                    403 -> LordenorApi.AccountLoginResult.DeviceMismatch
                    else -> LordenorApi.AccountLoginResult.NetworkError
                }
            }
        }.getOrElse { LordenorApi.AccountLoginResult.NetworkError }
    }
