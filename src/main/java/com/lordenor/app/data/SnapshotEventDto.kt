/*
 * Serializable event record for a team with optional player fields; both flags default false,
 * while countsToFoulTally defaults true.
 */
package com.lordenor.app.data

import kotlinx.serialization.Serializable

/**
 * Decoding needs id, teamId, type, minute and createdAt; fields with defaults may be absent.
 */
@Serializable
data class SnapshotEventDto(
    val id: Long,
    val teamId: Long,
    val type: String,
    val playerId: Long? = null,
    val playerName: String? = null,
    val assistPlayerName: String? = null,
    val isOwnGoal: Boolean = false,
    val minute: Int,
    val createdAt: Long,
    val isAutoFromSecondYellow: Boolean = false,
    val countsToFoulTally: Boolean = true,
)
