package com.lordenor.app.protocol

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.PlayerDao
import com.lordenor.app.data.PlayerEntity
import com.lordenor.app.data.TeamDao
import com.lordenor.app.data.TeamEntity
import com.lordenor.app.data.toTeamColorHex
import com.lordenor.app.data.toTeamColorLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Least number of rows shown after load.
 */
internal const val MIN_ROWS = 5

internal var nextLocalKey = 0

/**
 * ViewModel for editing a team and its players.
 *
 * Works on a local draft of the colour ([color]) and of the player list
 * ([playerDrafts]); edits persist only when [save] is called, removed rows at once.
 */
class TeamRosterViewModel(application: Application) : AndroidViewModel(application) {

    private val teamDao = AppDatabase.get(application).teamDao()
    private val playerDao = AppDatabase.get(application).playerDao()

    private var currentId: Long = -1L

    private val _team = MutableStateFlow<TeamEntity?>(null)
    val team: StateFlow<TeamEntity?> = _team

    /** Local draft of the team's colour (ARGB). */
    var color by mutableStateOf(0xFF1974B0)
        private set

    /** Draft rows of the player sheet. */
    val playerDrafts = mutableStateListOf<PlayerDraft>()

    /** Loads the state from a team (once per id). */
    fun load(teamId: Long) {
        // Repeated calls for the same team return early, so unsaved drafts are not wiped; the
        // initial -1 lets the first real id load.
        if (currentId == teamId) return
        currentId = teamId
        viewModelScope.launch {
            val t = teamDao.getById(teamId)
            _team.value = t
            color = t?.color.toTeamColorLong()
            val saved = playerDao.getByTeam(teamId)
            // The list is cleared only after the reads finish, then padded with blank rows up to
            // MIN_ROWS.
            playerDrafts.clear()
            playerDrafts.addAll(saved.map { PlayerDraft(it) })
            while (playerDrafts.size < MIN_ROWS) playerDrafts.add(PlayerDraft())
        }
    }

    /** Updates the colour draft, persisting nothing until Save. */
    fun updateColor(colorLong: Long) { color = colorLong }

    /** Adds a blank row and returns it. */
    fun addBlankRow(): PlayerDraft =
        PlayerDraft().also { playerDrafts.add(it) }

    /** Removes the row: from the local list and, if already stored, from the database. */
    fun removeRow(draft: PlayerDraft) {
        playerDrafts.remove(draft)
        // Only rows that already have an id were stored; an unsaved row just leaves the list.
        draft.id?.let { id -> viewModelScope.launch { playerDao.delete(PlayerEntity(id = id, teamId = currentId, name = "")) } }
    }

    /**
     * Persists the team (name + colour, if they changed) and the rows with a non-blank name, then
     * calls [onSaved]. Inserts the new rows (writing the id back into the draft) and updates the
     * stored ones.
     */
    fun save(newName: String, colorLong: Long, onSaved: () -> Unit) {
        // Captured before launching so the players stay with this team even if load switches teams
        // mid-save.
        val teamId = currentId
        viewModelScope.launch {
            // With no team loaded, the team update is skipped but players are still saved.
            _team.value?.let { t ->
                val name = newName.trim().ifBlank { t.name }
                val colorHex = colorLong.toTeamColorHex()
                if (name != t.name || colorHex != t.color) {
                    val updated = t.copy(name = name, color = colorHex)
                    _team.value = updated
                    teamDao.update(updated)
                }
            }
            // Rows with a blank name are skipped, not deleted, so a stored row whose name was
            // cleared keeps its old data.
            playerDrafts.filter { it.name.isNotBlank() }.forEach { d ->
                val e = PlayerEntity(
                    id = d.id ?: 0L,
                    teamId = teamId,
                    name = d.name.trim(),
                    number = d.number.trim(),
                )
                if (d.id == null) {
                    d.id = playerDao.insert(e) // the next Save updates instead of duplicating
                } else {
                    playerDao.update(e)
                }
            }
            // Runs only after every write above has finished.
            onSaved()
        }
    }
}
