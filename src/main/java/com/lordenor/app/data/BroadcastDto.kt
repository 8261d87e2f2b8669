package com.lordenor.app.data

import kotlinx.serialization.Serializable

/**
 * Serializable form of a broadcast.
 *
 * [linkId] and [linkStatus] are optional.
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
