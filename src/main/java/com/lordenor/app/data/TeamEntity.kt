package com.lordenor.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id defaults to 0 when not given; color may be null or malformed.
 */
@Entity(tableName = "teams")
data class TeamEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val color: String? = null,       // hex color string parsable by android.graphics.Color
    val createdAt: Long,
)
