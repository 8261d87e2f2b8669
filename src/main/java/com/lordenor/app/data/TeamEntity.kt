package com.lordenor.app.data

/**
 * id defaults to 0 when not given; color may be null or malformed.
 */
data class TeamEntity(
    val id: Long = 0,
    val name: String,
    val color: String? = null,       // hex color string parsable by android.graphics.Color
    val createdAt: Long,
)
