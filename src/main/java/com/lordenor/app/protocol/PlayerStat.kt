package com.lordenor.app.protocol

import com.lordenor.app.data.PlayerEntity

/** Um jogador com seus totais de gols e assistências. */
data class PlayerStat(
    val player: PlayerEntity,
    val teamName: String,
    val isTeamOne: Boolean,
    val goals: Int,
    val assists: Int,
)
