package com.lordenor.app.protocol

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.TeamEntity
import com.lordenor.app.data.TeamWithCount
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Creates a new match from two chosen teams (saved or new). */
class NewMatchViewModel(application: Application) : AndroidViewModel(application) {

    private val teamDao = AppDatabase.get(application).teamDao()
    private val matchDao = AppDatabase.get(application).matchDao()

    /**
     * WhileSubscribed(5_000) keeps the query running for 5 s after the last collector leaves, so a
     * quick rotation reuses it; emptyList is shown until the first emission.
     */
    val teams: StateFlow<List<TeamWithCount>> = teamDao.observeAllWithCount().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList()
    )

    /**
     * Resolves (or creates) the teams by the given name — using the id if the user chose a
     * saved team — and creates the match with the defaults from the settings. `onCreated`
     * receives the match id.
     */
    fun startMatch(
        nameOne: String, existingIdOne: Long?,
        nameTwo: String, existingIdTwo: Long?,
        onCreated: (Long) -> Unit,
    ) {
        val cleanOne = nameOne.trim()
        val cleanTwo = nameTwo.trim()
        // Names are trimmed first, so whitespace-only names also abort here; nothing is saved and
        // onCreated is not called.
        if (cleanOne.isBlank() || cleanTwo.isBlank()) return

        val app = getApplication<Application>()
        viewModelScope.launch {
            // A null id inserts a new team right away, so it stays saved even if the match is
            // aborted below.
            val idOne = existingIdOne
                ?: teamDao.insert(TeamEntity(name = cleanOne, createdAt = System.currentTimeMillis()))
            val idTwo = existingIdTwo
                ?: teamDao.insert(TeamEntity(name = cleanTwo, createdAt = System.currentTimeMillis()))
            // A match needs two different teams.
            if (idOne == idTwo) return@launch
            // Preference defaults are copied into the match now; later settings changes do not
            // affect it.
            val matchId = matchDao.insert(
                MatchEntity(
                    teamOneId = idOne,
                    teamTwoId = idTwo,
                    halfLengthMinutes = AppPreferences.defaultHalfLengthMinutes(app),
                    countFouls = AppPreferences.defaultCountFouls(app),
                    createdAt = System.currentTimeMillis(),
                )
            )
            // Not called if the ViewModel is cleared before the inserts finish.
            onCreated(matchId)
        }
    }
}
