package com.lordenor.app.data

import kotlinx.serialization.Serializable

/**
 * Status and role default to null, so replies without them still decode.
 */
@Serializable
data class LoginResponseDto(
    val ok: Boolean,
    val status: String? = null,
    val role: String? = null,   // role returned by the server
)
