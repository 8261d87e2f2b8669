/*
 * Holds one match's settings, score and clock as a Room row. Helpers derive the live clock and
 * match minute, and pack the assistant referees into one pipe-separated string. While the match is
 * running, the clock is stored as banked seconds plus a start timestamp, so readers compute the
 * current time themselves.
 */
package com.lordenor.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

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

fun MatchEntity.currentElapsedSeconds(nowMillis: Long = System.currentTimeMillis()): Int {
    val started = runStartedAtMillis
    return if (isRunning && started != null) {
        // Only whole seconds count: 90 banked seconds plus a run that started 30500 ms ago gives
        // 120.
        elapsedSeconds + ((nowMillis - started) / 1000).toInt()
    } else {
        elapsedSeconds
    }
}

fun MatchEntity.currentMatchMinute(nowMillis: Long = System.currentTimeMillis()): Int {
    // Minutes start at 1: in half 2 with 25-minute halves and 130 seconds, this gives 25 + 2 + 1 =
    // 28.
    return (half - 1).coerceAtLeast(0) * halfLengthMinutes + (currentElapsedSeconds(nowMillis) / 60) + 1
}

fun MatchEntity.assistantRefereeList(): List<String> {
    return assistantReferees
        .split("|")
        .map { it.trim() }
        .filter { it.isNotBlank() }
}

fun List<String>.joinAssistantReferees(): String {
    return joinToString("|") { it.trim() }
}
