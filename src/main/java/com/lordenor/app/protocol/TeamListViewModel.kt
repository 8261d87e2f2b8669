/*
 * Exposes teams and matches from the local database as state flows for a UI to observe. Teams come
 * straight from a DAO flow. The active and finished match lists are rebuilt on each DAO emission
 * by looking up both team names, then pushed into mutable flows that only this class writes.
 * Deleting a match removes it locally, then asks the server to cancel it.
 */
package com.lordenor.app.protocol

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.MatchDao
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.TeamDao
import com.lordenor.app.data.TeamWithCount
import com.lordenor.app.data.LordenorApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class TeamListViewModel(application: Application) : AndroidViewModel(application) {
    private val teamDao: TeamDao = AppDatabase.get(application).teamDao()
    private val matchDao: MatchDao = AppDatabase.get(application).matchDao()

    /**
     * Upstream stays collected for 5 seconds after the last subscriber leaves, and readers see an
     * empty list until the first emission.
     */
    val teams: StateFlow<List<TeamWithCount>> = teamDao.observeAllWithCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _activeMatches = MutableStateFlow<List<MatchListItem>>(emptyList())
    val activeMatches: StateFlow<List<MatchListItem>> = _activeMatches

    private val _finishedMatches = MutableStateFlow<List<MatchListItem>>(emptyList())
    val finishedMatches: StateFlow<List<MatchListItem>> = _finishedMatches

    /**
     * Two coroutines let the active and finished flows collect independently, and both stop when
     * viewModelScope is cancelled.
     */
    init {
        viewModelScope.launch {
            matchDao.observeActive().collect { matches ->
                _activeMatches.value = toListItems(matches)
            }
        }
        viewModelScope.launch {
            matchDao.observeFinished().collect { matches ->
                _finishedMatches.value = toListItems(matches)
            }
        }
    }

    // Resolves both team names per match; unknown teams show as "?".
    private suspend fun toListItems(matches: List<MatchEntity>): List<MatchListItem> = matches.map { m ->
        MatchListItem(
            m,
            teamDao.getById(m.teamOneId)?.name ?: "?",
            teamDao.getById(m.teamTwoId)?.name ?: "?",
        )
    }

    /**
     * The local delete runs first, so the row is removed even when the server call fails or
     * serverId is null.
     */
    fun deleteMatch(match: MatchEntity) {
        viewModelScope.launch {
            matchDao.delete(match)
            // Best-effort cancel on the server; failures are ignored.
            match.serverId?.let {
                runCatching { LordenorApi.cancelProtocol(it) }
            }
        }
    }
}
