/*
 * Room access to the matches table: flows that re-emit active, finished, single or
 * broadcast-enabled protocols as the table changes, one-shot reads and writes, and a bulk update
 * that pins a link id on every row with a given serverId.
 */
package com.lordenor.app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MatchDao {
    @Query("SELECT * FROM matches WHERE status = 'active' ORDER BY timestamp DESC")
    fun observeActive(): Flow<List<MatchEntity>>

    @Query("SELECT * FROM matches WHERE status = 'finished' ORDER BY timestamp DESC")
    fun observeFinished(): Flow<List<MatchEntity>>

    /**
     * Emits null while no row has this id.
     */
    @Query("SELECT * FROM matches WHERE id = :id")
    fun observeById(id: Long): Flow<MatchEntity?>

    @Query("SELECT * FROM matches WHERE id = :id")
    suspend fun getById(id: Long): MatchEntity?

    /** Protocols that are being broadcast. */
    @Query("SELECT * FROM matches WHERE broadcastEnabled = 1")
    fun observeBroadcastEnabled(): Flow<List<MatchEntity>>

    /**
     * Returns the row id Room assigns to the inserted match.
     */
    @Insert
    suspend fun insert(match: MatchEntity): Long

    @Update
    suspend fun update(match: MatchEntity)

    @Delete
    suspend fun delete(match: MatchEntity)

    /** Pins the link id on the protocol with the given serverId. */
    @Query("UPDATE matches SET linkId = :linkId WHERE serverId = :serverId")
    suspend fun setLinkIdByServerId(serverId: String, linkId: String)
}
