/*
 * Serializable record that ties a broadcast to a protocol, with a status and timestamps.
 */
package com.lordenor.app.data

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be absent when decoding.
 */
@Serializable
data class LinkDto(
    val id: String,
    val broadcastId: String,
    val protocolId: String,
    val initiatorDeviceId: String,
    val status: String,
    val createdAt: Long,
    val respondedAt: Long? = null,
    val broadcastName: String? = null,
    val protocolName: String? = null,
)
