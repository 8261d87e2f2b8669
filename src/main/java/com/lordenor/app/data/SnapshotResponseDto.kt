/*
 * Serializable snapshot response; every field except linked may be absent and defaults to null.
 */
package com.lordenor.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SnapshotResponseDto(
    val linked: Boolean,
    val protocolName: String? = null,
    val snapshot: ProtocolSnapshotDto? = null,
    val updatedAt: Long? = null,
    val lastHeartbeatAt: Long? = null,
)
