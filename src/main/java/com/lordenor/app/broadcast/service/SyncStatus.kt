/*
 * Sync mode plus both teams' scores and fouls; clock, period and countFouls default to 0, 1 and
 * true.
 */
package com.lordenor.app.broadcast.service

data class SyncStatus(
    val mode: SyncMode,
    val teamOneScore: Int,
    val teamTwoScore: Int,
    val teamOneFouls: Int,
    val teamTwoFouls: Int,
    val updatedAt: Long?,
    val clockSeconds: Int = 0,
    val period: Int = 1,
    val countFouls: Boolean = true,
)
