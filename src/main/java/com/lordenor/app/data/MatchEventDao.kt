/*
 * Gives Room access to the match_events table. A match's events can be read oldest first by
 * appliedAt, either once or as a Flow that re-emits when the table changes. Single rows can be
 * inserted, updated or deleted.
 */
package com.lordenor.app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MatchEventDao {
    @Query("SELECT * FROM match_events WHERE matchId = :matchId ORDER BY appliedAt ASC")
    fun observeByMatch(matchId: Long): Flow<List<MatchEventEntity>>

    @Query("SELECT * FROM match_events WHERE matchId = :matchId ORDER BY appliedAt ASC")
    suspend fun getByMatch(matchId: Long): List<MatchEventEntity>

    @Insert
    suspend fun insert(event: MatchEventEntity): Long

    @Update
    suspend fun update(event: MatchEventEntity)

    @Delete
    suspend fun delete(event: MatchEventEntity)

    /**
     * Removes only this match's FOUL events and leaves every other event type.
     */
    @Query("DELETE FROM match_events WHERE matchId = :matchId AND eventType = 'FOUL'")
    suspend fun deleteFouls(matchId: Long)
}
