package com.lordenor.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * While isRunning, the clock reads elapsedSeconds plus time since runStartedAtMillis. Assistant
 * referees are stored as one "|"-separated string.
 */
@Entity(tableName = "matches")
data class MatchEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val teamOneId: Long,
    val teamTwoId: Long,
    val refereeName: String = "",
    val assistantReferees: String = "",
    val sendToBroadcast: Boolean = false,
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
    val createdAt: Long,
    val serverId: String? = null,
    val linkId: String? = null,
)
