package com.lordenor.app.protocol

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.PlayerEntity
import com.lordenor.app.data.TeamEntity
import com.lordenor.app.data.toTeamColorLong

/**
 * Draws one row of the event log; a tap makes the event the target of the edit / delete dialogs.
 */
@Composable
internal fun MatchEventItem(
    event: MatchEventEntity,
    t1: TeamEntity,
    t2: TeamEntity,
    teamOnePlayers: List<PlayerEntity>,
    teamTwoPlayers: List<PlayerEntity>,
    eventActionTarget: MutableState<MatchEventEntity?>,
) {
    // Reuse the remembered click handler unless the event changed
    val onActionRequested = remember(event) {
        SetEventActionTarget(
            event = event,
            eventActionTarget = eventActionTarget,
        )
    }
    EventLogRow(
        event,
        t1.id,
        t1.name,
        t2.name,
        Color(t1.color.toTeamColorLong()),
        Color(t2.color.toTeamColorLong()),
        teamOnePlayers,
        teamTwoPlayers,
        onActionRequested,
    )
}
