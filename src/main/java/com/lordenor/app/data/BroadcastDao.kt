package com.lordenor.app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface BroadcastDao {
    /**
     * Status is compared as a literal string, so every status other than FINISHED counts as
     * active.
     */
    @Query("SELECT * FROM broadcasts WHERE status != 'FINISHED' ORDER BY createdAt DESC")
    fun observeActive(): Flow<List<BroadcastEntity>>

    @Query("SELECT * FROM broadcasts WHERE status = 'FINISHED' ORDER BY createdAt DESC")
    fun observeFinished(): Flow<List<BroadcastEntity>>

    /** All broadcasts regardless of status, newest first. */
    @Query("SELECT * FROM broadcasts ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<BroadcastEntity>>

    /** Reactive single-row read by local id. */
    @Query("SELECT * FROM broadcasts WHERE id = :id LIMIT 1")
    fun observeById(id: Long): Flow<BroadcastEntity?>

    /**
     * EXISTS yields 0 or 1, which is mapped to Boolean. It emits again whenever the table changes.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM broadcasts WHERE status = 'LIVE')")
    fun observeAnyLive(): Flow<Boolean>

    /**
     * Returns one LIVE row other than excludeId. If several match, which one comes back is not
     * defined. Null when none match.
     */
    @Query("SELECT * FROM broadcasts WHERE status = 'LIVE' AND id != :excludeId LIMIT 1")
    suspend fun findOtherLive(excludeId: Long): BroadcastEntity?

    @Insert
    suspend fun insert(broadcast: BroadcastEntity): Long

    /**
     * Sets the link id on the broadcast row matched by [BroadcastEntity.serverId] rather than
     * by the local id.
     */
    @Query("UPDATE broadcasts SET linkId = :linkId WHERE serverId = :serverId")
    suspend fun setLinkIdByServerId(serverId: String, linkId: String)

    /** Full row update. */
    @Update
    suspend fun update(broadcast: BroadcastEntity)

    /**
     * Room deletes the row whose primary key matches.
     */
    @Delete
    suspend fun delete(broadcast: BroadcastEntity)
}
