/*
 * Holds one match's state in serializable form: both teams with optional colors and player lists,
 * referee names, half length and clock settings, the score, the current half, clock progress,
 * finish status, best-player picks and recorded events.
 */
package com.lordenor.app.data

import kotlinx.serialization.Serializable

/**
 * Only the two team ids and names are required; any other missing property decodes to its default,
 * so an empty payload beyond those gives half 1, 25-minute halves, scores 0 and empty lists.
 */
@Serializable
data class ProtocolSnapshotDto(
    val teamOneId: Long,
    val teamTwoId: Long,
    val teamOneName: String,
    val teamTwoName: String,
    val teamOneColor: String? = null,
    val teamTwoColor: String? = null,
    val refereeName: String = "",
    val assistantReferees: String = "",
    val halfLengthMinutes: Int = 25,
    val countdownMode: Boolean = false,
    val countFouls: Boolean = true,
    val teamOneScore: Int = 0,
    val teamTwoScore: Int = 0,
    val half: Int = 1,
    val elapsedSeconds: Int = 0,
    val runStartedAtMillis: Long? = null,
    val isRunning: Boolean = false,
    val isFinished: Boolean = false,
    val bestPlayerTeamOneId: Long? = null,
    val bestPlayerTeamTwoId: Long? = null,
    val teamOnePlayers: List<SnapshotPlayerDto> = emptyList(),
    val teamTwoPlayers: List<SnapshotPlayerDto> = emptyList(),
    val events: List<SnapshotEventDto> = emptyList(),
)
