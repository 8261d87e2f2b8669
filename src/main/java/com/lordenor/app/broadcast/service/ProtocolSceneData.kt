/*
 * Groups an optional match with each team's player list and the event list into one immutable
 * value.
 */
package com.lordenor.app.broadcast.service

import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.PlayerEntity

data class ProtocolSceneData(
    val match: MatchEntity?,
    val teamOnePlayers: List<PlayerEntity>,
    val teamTwoPlayers: List<PlayerEntity>,
    val events: List<MatchEventEntity>,
)
