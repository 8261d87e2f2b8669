/*
 * Registers an account by POSTing a JSON body to /accounts/register and maps the HTTP status to a
 * RegisterResult. The body is read only for 400 replies, and the result is never null.
 */
package com.lordenor.app.data

import com.lordenor.app.data.LordenorApi.RegisterResult
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun registerAccountRequest(
    login: String,
    password: String,
    fio: String,
    phone: String,
    deviceId: String,
    deviceName: String?,
): RegisterResult {
    val body = buildJsonObject {
        put("login", login)
        put("password", password)
        put("fio", fio)
        put("phone", phone)
        put("deviceId", deviceId)
        // deviceName is left out of the body when it is null, empty or only whitespace.
        if (!deviceName.isNullOrBlank()) {
            put("deviceName", deviceName)
        }
    }
    return runCatching {
        LordenorApi.client.newCall(LordenorApi.post("/accounts/register", body).build()).execute().use { response ->
            when (response.code) {
                200 -> RegisterResult.Success
                409 -> RegisterResult.LoginTaken
                400 -> {
                    val raw = response.body.string()
                    val msg = when {
                        // bad_login is checked first, so a 400 body naming both problems gets the
                        // login message. A body naming neither gets the fill-all-fields message.
                        raw.contains("bad_login") ->
                            "Логин — только латинские буквы, цифры, точка, дефис или подчёркивание, от 3 до 24 символов"
                        raw.contains("short_password") ->
                            "Пароль слишком короткий — минимум 4 символа"
                        else -> "Заполните все поля"
                    }
                    RegisterResult.BadInput(msg)
                }
                else -> RegisterResult.NetworkError
            }
        }
    }.getOrDefault(RegisterResult.NetworkError)
}
