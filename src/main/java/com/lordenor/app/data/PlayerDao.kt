/*
 * Room data access for the players table, looked up by team.
 */
package com.lordenor.app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PlayerDao {
    /**
     * Re-emits the team's players, sorted by shirt number, whenever the table changes; getByTeam
     * runs the same query once.
     */
    @Query("SELECT * FROM players WHERE teamId = :teamId ORDER BY shirtNumber")
    fun observeByTeam(teamId: Long): Flow<List<PlayerEntity>>

    @Query("SELECT * FROM players WHERE teamId = :teamId ORDER BY shirtNumber")
    suspend fun getByTeam(teamId: Long): List<PlayerEntity>

    /**
     * REPLACE overwrites a row with the same primary key, and the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(player: PlayerEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(players: List<PlayerEntity>)

    @Update
    suspend fun update(player: PlayerEntity)

    @Delete
    suspend fun delete(player: PlayerEntity)
}
