package com.lordenor.app.data

import android.graphics.Color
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

/**
 * Converts a stored hex color string to an opaque color long (0xFFRRGGBB).
 * Returns a default color if the string is null or malformed.
 */
fun String?.toTeamColorLong(): Long {
    // Null falls back to the same default as malformed input.
    if (this == null) return 0xFF1974B0L
    return runCatching {
        val argb = Color.parseColor(this)   // throws IllegalArgumentException on bad input
        // The mask drops the sign-extended and alpha bits and then forces full alpha, so
        // "#80FF0000" gives 0xFFFF0000.
        argb.toLong() and 0xFFFFFFL or 0xFF000000L
    }.getOrDefault(0xFF1974B0L)
}

/**
 * Converts a color long to a "#AARRGGBB" hex string.
 */
fun Long.toTeamColorHex(): String =
    "#%08X".format(this)
