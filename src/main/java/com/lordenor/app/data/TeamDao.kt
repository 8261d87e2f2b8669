/*
 * Room access to the teams table: Flow queries re-emit after table changes, suspend calls read or
 * write once.
 */
package com.lordenor.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TeamDao {
    @Transaction
    @Query("SELECT * FROM teams ORDER BY name COLLATE NOCASE ASC")
    fun observeAllWithCount(): Flow<List<TeamWithCount>>

    @Query("SELECT * FROM teams WHERE id = :id")
    fun observeById(id: Long): Flow<TeamEntity?>

    @Query("SELECT * FROM teams WHERE id = :id")
    suspend fun getById(id: Long): TeamEntity?

    @Insert
    suspend fun insert(team: TeamEntity): Long

    /**
     * Matches the existing row by primary key.
     */
    @Update
    suspend fun update(team: TeamEntity)
}
