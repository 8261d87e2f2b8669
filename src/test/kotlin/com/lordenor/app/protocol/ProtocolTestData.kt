package com.lordenor.app.protocol

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import com.lordenor.app.idsHeldWhile
import com.lordenor.app.waitFor
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.PlayerEntity
import com.lordenor.app.data.TeamEntity
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking

/** Two teams (Reds: Ivanov №9, Petrov №7; Blues: Sidorov №4) and an active match between them. */
internal class SeededMatch(context: Context) {
    val db = AppDatabase.get(context)
    val reds = runBlocking { db.teamDao().insert(TeamEntity(name = "Reds", color = "#C62828", createdAt = 1)) }
    val blues = runBlocking { db.teamDao().insert(TeamEntity(name = "Blues", color = "#1565C0", createdAt = 2)) }
    val ivanov = player(reds, "Ivanov", "9")
    val petrov = player(reds, "Petrov", "7")
    val sidorov = player(blues, "Sidorov", "4")
    val matchId = runBlocking { db.matchDao().insert(MatchEntity(teamOneId = reds, teamTwoId = blues, createdAt = 3)) }

    private fun player(team: Long, name: String, number: String) =
        runBlocking { db.playerDao().insert(PlayerEntity(teamId = team, name = name, number = number)) }

    fun match() = runBlocking { db.matchDao().getById(matchId) }
    fun events() = runBlocking { db.matchEventDao().getByMatch(matchId) }
}

internal fun ComposeContentTestRule.shown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

internal fun ComposeContentTestRule.waitForText(text: String) = waitFor { shown(text) }

/** Waits until a row with [text] is in the lazy list and scrolls it into view (the default screen is small). */
internal fun ComposeContentTestRule.scrollToRow(text: String) = scrollToRow(hasText(text))

internal fun ComposeContentTestRule.scrollToRow(row: SemanticsMatcher) = waitFor {
    runCatching { onNode(hasScrollToNodeAction()).performScrollToNode(row) }.isSuccess
}

/**
 * Loads another match into the model whose state is [match] ([load] gets its id) and changes the
 * first one: returns the other id and the ids that [match] held meanwhile, each as it was set.
 */
internal fun ComposeContentTestRule.matchesHeldAfterSwitch(
    seed: SeededMatch, match: StateFlow<MatchEntity?>, load: (Long) -> Unit,
): Pair<Long, List<Long?>> {
    val second = runBlocking { seed.db.matchDao().insert(MatchEntity(teamOneId = seed.blues, teamTwoId = seed.reds, createdAt = 4)) }
    return second to idsHeldWhile(match, { it?.id }) {
        load(second)
        runBlocking { seed.db.matchDao().update(seed.match()!!.copy(teamOneScore = 5)) }
    }
}
