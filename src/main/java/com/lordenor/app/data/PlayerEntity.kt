/*
 * Room row in table players for one player, tied to a team by teamId.
 */
package com.lordenor.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "players")
data class PlayerEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val teamId: Long,
    val name: String,
    val number: String = "",
    val isGoalkeeper: Boolean = false
)
