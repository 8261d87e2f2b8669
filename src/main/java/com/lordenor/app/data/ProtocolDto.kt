/*
 * Serializable protocol record; linkId and linkStatus default to null when missing.
 */
package com.lordenor.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ProtocolDto(
    val id: String,
    val deviceId: String,
    val name: String,
    val createdAt: Long,
    val linkId: String? = null,
    val linkStatus: String? = null
)
