package com.lordenor.app.data

import kotlinx.serialization.Serializable

/** Ответ сервера со статусом лицензии. */
@Serializable
data class LicenseResponseDto(
    val status: String,
)
