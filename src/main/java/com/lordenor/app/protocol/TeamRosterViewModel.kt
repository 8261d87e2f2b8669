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
 * ViewModel da edição de um time e seus jogadores.
 *
 * Trabalha sobre um rascunho local da cor ([color]) e da lista de jogadores
 * ([playerDrafts]); só persiste quando [save] é chamado.
 */
class TeamRosterViewModel(application: Application) : AndroidViewModel(application) {

    private val teamDao = AppDatabase.get(application).teamDao()
    private val playerDao = AppDatabase.get(application).playerDao()

    private var currentId: Long = -1L

    private val _team = MutableStateFlow<TeamEntity?>(null)
    val team: StateFlow<TeamEntity?> = _team

    /** Rascunho local da cor do time (ARGB). */
    var color by mutableStateOf(0xFF1974B0)
        private set

    /** Linhas da planilha em rascunho. */
    val playerDrafts = mutableStateListOf<PlayerDraft>()

    /** Carrega o estado a partir de um time (1 por id). */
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

    /** Atualiza o rascunho de cor, sem persistir até o Salvar. */
    fun updateColor(colorLong: Long) { color = colorLong }

    /** Adiciona uma linha vazia e a devolve. */
    fun addBlankRow(): PlayerDraft =
        PlayerDraft().also { playerDrafts.add(it) }

    /** Remove a linha: some da lista local e, se já persistida, do banco. */
    fun removeRow(draft: PlayerDraft) {
        playerDrafts.remove(draft)
        // Only rows that already have an id were stored; an unsaved row just leaves the list.
        draft.id?.let { id -> viewModelScope.launch { playerDao.delete(PlayerEntity(id = id, teamId = currentId, name = "")) } }
    }

    /**
     * Persiste o time (nome + cor, se mudaram) e as linhas com nome não vazio, e avisa
     * [onSaved]. Insere as novas (gravando o id de volta no rascunho) e atualiza as existentes.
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
                    val newId = playerDao.insert(e)
                    d.id = newId // próximo Salvar atualiza em vez de duplicar
                } else {
                    playerDao.update(e)
                }
            }
            // Runs only after every write above has finished.
            onSaved()
        }
    }
}
