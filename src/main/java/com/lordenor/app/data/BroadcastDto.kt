package com.lordenor.app.data

import kotlinx.serialization.Serializable

/**
 * Representação serializável de um Broadcast.
 *
 * [linkId] e [linkStatus] são opcionais.
 */
@Serializable
data class BroadcastDto(
    val id: String,
    val deviceId: String,
    val name: String,
    val createdAt: Long,
    val linkId: String? = null,
    val linkStatus: String? = null
)
