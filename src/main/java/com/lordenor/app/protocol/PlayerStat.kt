package com.lordenor.app.protocol

import com.lordenor.app.data.PlayerEntity

/** A player with his totals of goals and assists. */
data class PlayerStat(
    val player: PlayerEntity,
    val teamName: String,
    val isTeamOne: Boolean,
    val goals: Int,
    val assists: Int,
)
