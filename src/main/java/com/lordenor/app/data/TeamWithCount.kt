/*
 * Carries a team's id, name, optional color string and player count together.
 */
package com.lordenor.app.data

data class TeamWithCount(
    val id: Long,
    val name: String,
    val color: String?,
    val playerCount: Int,
)
