package com.lordenor.app.protocol

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.LicenseManager
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.PlayerEntity
import com.lordenor.app.data.TeamEntity
import com.lordenor.app.data.currentElapsedSeconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * Backs the match summary screen:
 *  - choosing the best players (free)
 *  - finishing the match (Full only)
 */
class MatchSummaryViewModel(application: Application) : AndroidViewModel(application) {

    private val context: Application get() = getApplication()
    private val matchDao = AppDatabase.get(application).matchDao()
    private val eventDao = AppDatabase.get(application).matchEventDao()
    private val teamDao = AppDatabase.get(application).teamDao()
    private val playerDao = AppDatabase.get(application).playerDao()

    private val _match = MutableStateFlow<MatchEntity?>(null)
    val match: StateFlow<MatchEntity?> = _match

    private val _teamOne = MutableStateFlow<TeamEntity?>(null)
    val teamOne: StateFlow<TeamEntity?> = _teamOne
    private val _teamTwo = MutableStateFlow<TeamEntity?>(null)
    val teamTwo: StateFlow<TeamEntity?> = _teamTwo

    private val _teamOnePlayers = MutableStateFlow<List<PlayerEntity>>(emptyList())
    val teamOnePlayers: StateFlow<List<PlayerEntity>> = _teamOnePlayers
    private val _teamTwoPlayers = MutableStateFlow<List<PlayerEntity>>(emptyList())
    val teamTwoPlayers: StateFlow<List<PlayerEntity>> = _teamTwoPlayers

    private val _events = MutableStateFlow<List<MatchEventEntity>>(emptyList())
    val events: StateFlow<List<MatchEventEntity>> = _events

    /**
     * -1 means no match has been loaded yet.
     */
    private var currentId: Long = -1L

    /** Parent of what [load] starts for the current match. */
    private var loadJob: Job? = null

    fun load(matchId: Long) {
        // A repeat call with the same id returns here, so the collectors below are not launched a
        // second time for one match.
        if (currentId == matchId) return
        currentId = matchId
        // What was started for an earlier match is a child of its job and stops with it, so it
        // writes nothing of that match into the state above.
        loadJob?.cancel()
        val loads = viewModelScope + Job(viewModelScope.coroutineContext.job).also { loadJob = it }
        loads.launch { matchDao.observeById(matchId).collect { _match.value = it } }
        loads.launch { eventDao.observeByMatch(matchId).collect { _events.value = it } }
        // Fetch the teams and their players once.
        loads.launch {
            // Takes one snapshot of the match. If no match row exists, both teams stay null and
            // both player lists stay empty.
            val m = matchDao.observeById(matchId).first() ?: return@launch
            _teamOne.value = teamDao.getById(m.teamOneId)
            _teamTwo.value = teamDao.getById(m.teamTwoId)
            _teamOnePlayers.value = playerDao.getByTeam(m.teamOneId)
            _teamTwoPlayers.value = playerDao.getByTeam(m.teamTwoId)
        }
    }

    /** Sets the best players. */
    fun setBestPlayers(teamOnePlayerId: Long?, teamTwoPlayerId: Long?) {
        // Does nothing until load has delivered a match.
        val current = _match.value ?: return
        val updated = current.copy(
            bestPlayerTeamOneId = teamOnePlayerId,
            bestPlayerTeamTwoId = teamTwoPlayerId,
        )
        // The state is set before the database write so the screen shows the choice at once. The
        // observer in load then replaces it with the stored row.
        _match.value = updated
        viewModelScope.launch { matchDao.update(updated) }
    }

    /** Finishes the match — Full only. */
    fun finishMatch() {
        // Without a full license the call does nothing and reports nothing.
        if (!LicenseManager.isFull(context)) return
        val current = _match.value ?: return
        // A match that is already finished is left unchanged, so repeat calls write nothing.
        if (current.isFinished) return
        // Stop the clock and mark the match as finished.
        val updated = current.copy(
            elapsedSeconds = current.currentElapsedSeconds(),
            runStartedAtMillis = null,
            isRunning = false,
            isFinished = true,
        )
        _match.value = updated
        viewModelScope.launch { matchDao.update(updated) }
    }
}
