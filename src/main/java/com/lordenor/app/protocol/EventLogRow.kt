package com.lordenor.app.protocol

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.PlayerEntity

/** Название события в журнале и в диалогах. */
internal fun eventTypeLabel(type: String): String = when (type) {
    "GOAL" -> "Гол"
    "PENALTY_SCORED" -> "Пенальти забит"
    "PENALTY_MISSED" -> "Пенальти не забит"
    "YELLOW_CARD" -> "Жёлтая карточка"
    "RED_CARD" -> "Красная карточка"
    "FOUL" -> "Фол"
    else -> type
}

/** «№ Фамилия» игрока события; номер берётся из состава, если игрок там есть. */
internal fun playerLabel(name: String?, id: Long?, players: List<PlayerEntity>): String {
    val number = players.firstOrNull { it.id == id }?.number?.takeIf { it.isNotBlank() }
    return listOfNotNull(number?.let { "№$it" }, name ?: "—").joinToString(" ")
}

/**
 * Строка журнала событий: минута, значок типа, игрок (с ассистентом для гола) и команда
 * её цветом. Нажатие вызывает [onActionRequested] — изменить или удалить событие.
 */
@Composable
internal fun EventLogRow(
    event: MatchEventEntity,
    teamOneId: Long,
    teamOneName: String,
    teamTwoName: String,
    teamOneColor: Color,
    teamTwoColor: Color,
    teamOnePlayers: List<PlayerEntity>,
    teamTwoPlayers: List<PlayerEntity>,
    onActionRequested: () -> Unit,
) {
    val isTeamOne = event.teamId == teamOneId
    val players = if (isTeamOne) teamOnePlayers else teamTwoPlayers
    val details = buildString {
        append(if (isTeamOne) teamOneName else teamTwoName)
        if (event.isOwnGoal) append(" · автогол")
        if (event.isAutoFromSecondYellow) append(" · 2-я ЖК")
        event.assistPlayerName?.let { append(" · асс. $it") }
    }
    Surface(
        onClick = onActionRequested,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("${event.minute}'", Modifier.width(34.dp), style = MaterialTheme.typography.labelLarge)
            EventTypeMark(event.type, event.isOwnGoal)
            Column(Modifier.weight(1f)) {
                Text(
                    "${eventTypeLabel(event.type)} · ${playerLabel(event.playerName, event.playerId, players)}",
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    details,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Box(Modifier.size(10.dp).background(if (isTeamOne) teamOneColor else teamTwoColor, CircleShape))
        }
    }
}

/** Мяч для голов (красный для автогола), карточка её цветом, буква для пенальти и фола. */
@Composable
private fun EventTypeMark(type: String, isOwnGoal: Boolean) {
    when (type) {
        "GOAL" -> Icon(
            Icons.Filled.SportsSoccer, null, Modifier.size(20.dp),
            tint = if (isOwnGoal) Color(0xFFE0403A) else MaterialTheme.colorScheme.onSurface,
        )
        "YELLOW_CARD", "RED_CARD" -> Box(
            Modifier
                .size(width = 14.dp, height = 20.dp)
                .background(if (type == "RED_CARD") Color(0xFFE0403A) else Color(0xFFF5C518), RoundedCornerShape(3.dp)),
        )
        else -> Box(
            Modifier.size(20.dp).background(MaterialTheme.colorScheme.surfaceContainerHighest, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(if (type == "FOUL") "Ф" else "П", style = MaterialTheme.typography.labelSmall)
        }
    }
}
