package com.lordenor.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Player fields are nullable, so an event can exist without a player; minute and createdAt have no
 * defaults.
 */
@Entity(tableName = "match_events")
data class MatchEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val matchId: Long,
    val teamId: Long,
    val type: String,
    val playerId: Long? = null,
    val playerName: String? = null,
    /** Optional assist credit. */
    val assistPlayerName: String? = null,
    /** True for own goals. */
    val isOwnGoal: Boolean = false,
    /** True when card was generated as red after second yellow. */
    val isAutoFromSecondYellow: Boolean = false,
    /** Whether this event counts toward the foul tally. */
    val countsToFoulTally: Boolean = true,
    val minute: Int,
    val createdAt: Long
)
