package com.lordenor.app.protocol

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import com.lordenor.app.waitFor
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.PlayerEntity
import com.lordenor.app.data.TeamEntity
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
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
 * first one: returns the other id and the ids that [match] held, each as it was set, until a second later.
 */
internal fun ComposeContentTestRule.matchesHeldAfterSwitch(
    seed: SeededMatch, match: StateFlow<MatchEntity?>, load: (Long) -> Unit,
): Pair<Long, List<Long?>> {
    val second = runBlocking { seed.db.matchDao().insert(MatchEntity(teamOneId = seed.blues, teamTwoId = seed.reds, createdAt = 4)) }
    val held = CopyOnWriteArrayList<Long?>()
    val watch = CoroutineScope(Dispatchers.Unconfined).launch { match.collect { held += it?.id } }
    load(second)
    runBlocking { seed.db.matchDao().update(seed.match()!!.copy(teamOneScore = 5)) }
    val until = System.currentTimeMillis() + 1_000
    waitFor { System.currentTimeMillis() > until }
    watch.cancel()
    return second to held
}
