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

/** Cria um confronto novo escolhendo duas equipes (cadastradas ou novas). */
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
     * Resolve (ou cria) as equipes pelo nome informado — usando o id se o usuário escolheu uma
     * equipe cadastrada — e cria o confronto com os padrões das configurações. `onCreated`
     * devolve o id do confronto.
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
            // Um confronto precisa de duas equipes diferentes.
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
