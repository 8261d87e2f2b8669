package com.lordenor.app.protocol

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.PlayerEntity
import com.lordenor.app.data.RoomWrites
import com.lordenor.app.data.TeamEntity
import com.lordenor.app.data.currentElapsedSeconds
import com.lordenor.app.data.currentMatchMinute
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class MatchViewModel(application: Application) : AndroidViewModel(application) {

    private val matchDao = AppDatabase.get(application).matchDao()
    private val eventDao = AppDatabase.get(application).matchEventDao()
    private val teamDao = AppDatabase.get(application).teamDao()
    private val playerDao = AppDatabase.get(application).playerDao()

    /**
     * -1 means nothing is loaded yet, so the first load with any other id always proceeds.
     */
    private var currentId: Long = -1

    /** Parent of the observers that [load] starts for the current match. */
    private var loadJob: Job? = null

    /** The writes of [persist], so that an older row from Room doesn't replace the one set. */
    private val writes = RoomWrites()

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

    /** When non-null, this player has just received a 2nd yellow.
     *  Becomes null via clearSecondYellowWarning(). */
    private val _secondYellowWarning = MutableStateFlow<PlayerEntity?>(null)
    val secondYellowWarning: StateFlow<PlayerEntity?> = _secondYellowWarning
    fun clearSecondYellowWarning() { _secondYellowWarning.value = null }

    /** Result of the last push to the server — true=the last update arrived, false=it failed. */
    private var lastPushOk: Boolean = true
    /** Result of the last heartbeat — true=the server answered the last ping. */
    private var lastHeartbeatOk: Boolean = true

    /** Overall state of the connection to the server:
     *  - null: the match is not linked
     *  - false: server offline (the last push or the last heartbeat failed)
     *  - true: server OK (the last push AND the last heartbeat succeeded) */
    private val _serverConnected = MutableStateFlow<Boolean?>(null)
    val serverConnected: StateFlow<Boolean?> = _serverConnected

    /** true while the match is linked AND the licence is not FULL — publishing is blocked. */
    private val _pushBlockedByDemo = MutableStateFlow(false)
    val pushBlockedByDemo: StateFlow<Boolean> = _pushBlockedByDemo

    /** Recomputes the overall state from the latest push and heartbeat results. */
    private fun updateServerConnected() {
        // The match counts as linked only when both serverId and linkId are set.
        val linked = _match.value?.serverId != null && _match.value?.linkId != null
        // Both results must be true. For example, a successful push followed by a failed heartbeat
        // shows false.
        _serverConnected.value = if (!linked) null else (lastPushOk && lastHeartbeatOk)
        // When not linked, there is no point in judging the demo block.
        _pushBlockedByDemo.value = linked && !com.lordenor.app.data.LicenseManager.isFull(getApplication())
    }

    init {
        // 400 ms debounce — a burst of events is published once after the pause,
        // instead of on every event.
        viewModelScope.launch {
            // drop(1) skips the first value combine emits on subscription, which comes from the
            // initial StateFlow values, so starting the ViewModel never causes a push by itself.
            kotlinx.coroutines.flow.combine(_match, _events, _teamOnePlayers, _teamTwoPlayers) {
                m, _, _, _ -> m
            }
                .drop(1)
                .debounce(400L)
                .collect { pushSnapshotNow() }
        }

        // Background retry — every 5 s, if the last push failed, it tries again without needing
        // a new event. Nothing is pushed while the match is not linked.
        viewModelScope.launch {
            while (true) {
                kotlinx.coroutines.delay(5_000L)
                if (!lastPushOk) pushSnapshotNow()
            }
        }

        // Heartbeat: every 7 s sends a light ping alongside the pushes and updates the
        // state of the connection to the server.
        viewModelScope.launch {
            while (true) {
                kotlinx.coroutines.delay(7_000L)
                val m = _match.value
                val sid = m?.serverId
                val lid = m?.linkId
                if (sid != null && lid != null) {
                    // lastHeartbeatOk changes only while linked. updateServerConnected still runs
                    // on every tick, so unlinking turns the state into null.
                    lastHeartbeatOk = com.lordenor.app.data.LordenorApi.heartbeat(sid)
                }
                updateServerConnected()
            }
        }
    }

    /** Pushes at once. Called by the debounced combine and by the background retry. */
    private suspend fun pushSnapshotNow() {
        // When the match is unlinked, this returns before touching lastPushOk, so the retry loop
        // keeps whatever the last value was.
        val current = _match.value ?: return
        val serverId = current.serverId ?: return
        val linkId = current.linkId ?: return

        // Demo lock: a licence that is not FULL does not publish. Sets lastPushOk=true so the
        // error indicator stays off (it is no server failure but a local block).
        val demo = !com.lordenor.app.data.LicenseManager.isFull(getApplication())
        if (demo) { lastPushOk = true; updateServerConnected(); return }

        val dto = buildSnapshotDto(current)
        // A false result here makes the 5s loop retry the push even when no new event arrives.
        lastPushOk = com.lordenor.app.data.LordenorApi.pushSnapshot(serverId, linkId, dto)
        updateServerConnected()
    }

    private fun buildSnapshotDto(m: MatchEntity): com.lordenor.app.data.ProtocolSnapshotDto {
        // The snapshot reads the current flow values. Team names become empty strings and player
        // lists stay empty until their collectors have emitted.
        return com.lordenor.app.data.ProtocolSnapshotDto(
            teamOneId = m.teamOneId,
            teamTwoId = m.teamTwoId,
            teamOneName = _teamOne.value?.name.orEmpty(),
            teamTwoName = _teamTwo.value?.name.orEmpty(),
            teamOneColor = _teamOne.value?.color,
            teamTwoColor = _teamTwo.value?.color,
            refereeName = m.refereeName,
            assistantReferees = m.assistantReferees,
            halfLengthMinutes = m.halfLengthMinutes,
            countdownMode = m.countdownMode,
            countFouls = m.countFouls,
            teamOneScore = m.teamOneScore,
            teamTwoScore = m.teamTwoScore,
            half = m.half,
            elapsedSeconds = m.elapsedSeconds,
            runStartedAtMillis = m.runStartedAtMillis,
            isRunning = m.isRunning,
            isFinished = m.isFinished,
            bestPlayerTeamOneId = m.bestPlayerTeamOneId,
            bestPlayerTeamTwoId = m.bestPlayerTeamTwoId,
            teamOnePlayers = _teamOnePlayers.value.map {
                com.lordenor.app.data.SnapshotPlayerDto(it.id, it.name, it.number, it.isGoalkeeper)
            },
            teamTwoPlayers = _teamTwoPlayers.value.map {
                com.lordenor.app.data.SnapshotPlayerDto(it.id, it.name, it.number, it.isGoalkeeper)
            },
            events = _events.value.map {
                com.lordenor.app.data.SnapshotEventDto(
                    id = it.id,
                    teamId = it.teamId,
                    type = it.type,
                    playerId = it.playerId,
                    playerName = it.playerName,
                    assistPlayerName = it.assistPlayerName,
                    isOwnGoal = it.isOwnGoal,
                    minute = it.minute,
                    createdAt = it.createdAt,
                    isAutoFromSecondYellow = it.isAutoFromSecondYellow,
                    countsToFoulTally = it.countsToFoulTally
                )
            }
        )
    }

    fun load(matchId: Long) {
        // A repeated call with the same id does nothing, so the observers below are started once
        // per match id.
        if (currentId == matchId) return
        currentId = matchId
        // The observers of an earlier match are children of its job and stop with it, so they
        // write nothing of that match into the state below.
        loadJob?.cancel()
        val observers = viewModelScope + Job(viewModelScope.coroutineContext.job).also { loadJob = it }
        observers.launch {
            eventDao.observeByMatch(matchId).collect { list -> _events.value = list }
        }

        // These locals are captured by the collector below and remember which team ids already
        // have observers for this load.
        var loadedTeamOne: Long? = null
        var loadedTeamTwo: Long? = null
        observers.launch {
            matchDao.observeById(matchId).collect { m ->
                writes.readWhenLanded({ matchDao.getById(matchId) }) { _match.value = it }
                if (m != null) {
                    // Every change to the match (score, clock, half) re-emits here, so team and
                    // player collectors start only when a team id differs from the one already
                    // observed. Otherwise each emission would stack another collector.
                    if (loadedTeamOne != m.teamOneId) {
                        loadedTeamOne = m.teamOneId
                        observers.launch {
                            teamDao.observeById(m.teamOneId).collect { t -> _teamOne.value = t }
                        }
                        observers.launch {
                            playerDao.observeByTeam(m.teamOneId).collect { p -> _teamOnePlayers.value = p }
                        }
                    }
                    if (loadedTeamTwo != m.teamTwoId) {
                        loadedTeamTwo = m.teamTwoId
                        observers.launch {
                            teamDao.observeById(m.teamTwoId).collect { t -> _teamTwo.value = t }
                        }
                        observers.launch {
                            playerDao.observeByTeam(m.teamTwoId).collect { p -> _teamTwoPlayers.value = p }
                        }
                    }
                }
            }
        }
    }

    private fun persist(updated: MatchEntity) {
        // The in-memory state is set before the database write, so the UI and the debounced push
        // see the change immediately. The database observer then re-emits the same row.
        _match.value = updated
        writes.launch(viewModelScope) { matchDao.update(updated) }
    }

    fun adjustScore(isTeamOne: Boolean, delta: Int) {
        val m = _match.value ?: return
        val updated = if (isTeamOne) {
            // The score never goes below zero. For example, 0 with delta -1 stays 0.
            m.copy(teamOneScore = (m.teamOneScore + delta).coerceAtLeast(0))
        } else {
            m.copy(teamTwoScore = (m.teamTwoScore + delta).coerceAtLeast(0))
        }
        persist(updated)
    }

    fun toggleTimer() {
        val m = _match.value ?: return
        // Pausing folds the running time into elapsedSeconds and clears the start mark. Resuming
        // only stamps a new start and keeps elapsedSeconds.
        val updated = if (m.isRunning) {
            m.copy(
                elapsedSeconds = m.currentElapsedSeconds(),
                runStartedAtMillis = null,
                isRunning = false
            )
        } else {
            m.copy(
                runStartedAtMillis = System.currentTimeMillis(),
                isRunning = true
            )
        }
        persist(updated)
    }

    fun endHalf() {
        val m = _match.value ?: return
        // The next half starts with a stopped clock at zero. Scores and events are kept.
        persist(m.copy(half = m.half + 1, elapsedSeconds = 0, runStartedAtMillis = null, isRunning = false))
    }

    fun logEvent(teamId: Long, type: String, player: PlayerEntity?, assistPlayer: PlayerEntity? = null, isOwnGoal: Boolean = false) {
        val m = _match.value ?: return
        // The minute is captured once, so the event and any automatic red share the same minute.
        val minute = m.currentMatchMinute()
        viewModelScope.launch {
            eventDao.insert(
                MatchEventEntity(
                    matchId = m.id,
                    teamId = teamId,
                    type = type,
                    playerId = player?.id,
                    playerName = player?.name,
                    assistPlayerName = assistPlayer?.name,
                    isOwnGoal = isOwnGoal,
                    minute = minute,
                    createdAt = System.currentTimeMillis()
                )
            )
        }
        if (type == "GOAL" || type == "PENALTY_SCORED") {
            // An own goal credits the other side. For example, if teamId is team one and isOwnGoal
            // is true, isTeamOne is false and team two gets +1.
            val isTeamOne = if (isOwnGoal) teamId != m.teamOneId else teamId == m.teamOneId
            adjustScore(isTeamOne, +1)
        }
        // If it was a yellow AND the player already had an earlier yellow, a red is logged
        // automatically 1 ms later. The player is not removed from the lineup. Instead a
        // warning is raised in the state (`secondYellowWarning`) for the UI.
        if (type == "YELLOW_CARD" && player != null) {
            // _events is filled only by the database observer, so the yellow inserted above is not
            // expected to be in it yet. Any earlier yellow for this player makes this one the
            // second.
            val previousYellows = _events.value.any { e ->
                e.type == "YELLOW_CARD" && e.playerId == player.id
            }
            if (previousYellows) {
                viewModelScope.launch {
                    // createdAt is taken again and one millisecond is added, so the red never has
                    // an earlier timestamp than the yellow and sorts after it by creation time.
                    eventDao.insert(
                        MatchEventEntity(
                            matchId = m.id,
                            teamId = teamId,
                            type = "RED_CARD",
                            playerId = player.id,
                            playerName = player.name,
                            isAutoFromSecondYellow = true,
                            minute = minute,
                            createdAt = System.currentTimeMillis() + 1
                        )
                    )
                }
                // Raises the warning for the UI. The lineup is NOT changed here.
                _secondYellowWarning.value = player
            }
        }
    }

    /** Edits the names in an event. For GOAL: playerName=scorer, assistPlayerName=assistant.
     *  For other types (cards, fouls): only playerId/playerName are edited. */
    fun updateEventPlayer(event: MatchEventEntity, player: PlayerEntity?, assist: PlayerEntity?) {
        viewModelScope.launch {
            // PENALTY_SCORED also keeps its existing assist name here, since only GOAL replaces
            // it.
            val newAssistName = if (event.type == "GOAL") {
                assist?.name
            } else event.assistPlayerName
            eventDao.update(
                event.copy(
                    playerId = player?.id,
                    playerName = player?.name,
                    assistPlayerName = newAssistName
                )
            )
        }
    }

    fun deleteEvent(event: MatchEventEntity) {
        val m = _match.value ?: return
        viewModelScope.launch { eventDao.delete(event) }
        // The same own-goal rule as logEvent picks the side, and adjustScore keeps the score at
        // zero or above.
        if (event.type == "GOAL" || event.type == "PENALTY_SCORED") {
            // For a normal goal, the "scoring team" is teamId. For an own goal, it is the
            // OTHER team (the side the goal counted for).
            val isTeamOne = if (event.isOwnGoal) event.teamId != m.teamOneId else event.teamId == m.teamOneId
            adjustScore(isTeamOne, -1)
        }
        if (event.type == "YELLOW_CARD" && event.playerId != null) {
            // The deleted yellow is excluded from the count. For example, with two yellows and an
            // automatic red, deleting one leaves 1, so the red is removed as well.
            val otherYellows = _events.value.count { e ->
                e.type == "YELLOW_CARD" &&
                e.playerId == event.playerId &&
                e.id != event.id
            }
            // If fewer than 2 yellows are left, the automatic (orphaned) red is removed too
            if (otherYellows < 2) {
                // firstOrNull removes at most one automatic red per deletion.
                val orphanRed = _events.value.firstOrNull { e ->
                    e.type == "RED_CARD" &&
                    e.playerId == event.playerId &&
                    e.isAutoFromSecondYellow
                }
                if (orphanRed != null) {
                    viewModelScope.launch { eventDao.delete(orphanRed) }
                }
            }
        }
    }

    /** Removes the last counted foul of the given team. */
    fun removeLastFoul(teamId: Long) {
        // "Last" is the first matching foul in the order _events holds, which is the order the DAO
        // emits.
        val last = _events.value.firstOrNull { e ->
            e.type == "FOUL" &&
            e.teamId == teamId &&
            e.countsToFoulTally
        }
        // Deletion goes through deleteEvent. For a FOUL, none of the goal or card branches apply.
        if (last != null) deleteEvent(last)
    }

    fun resetFouls() {
        val m = _match.value ?: return
        viewModelScope.launch { eventDao.deleteFouls(m.id) }
    }

    /** Ends the match (freezes the clock and marks it as finished). */
    fun finishMatch() {
        // Blocked in demo: matches cannot be finished.
        if (!com.lordenor.app.data.LicenseManager.isFull(getApplication())) return
        // When the licence is not FULL, the earlier return leaves the match unchanged and gives
        // the caller no signal.
        val current = _match.value ?: return
        persist(current.copy(elapsedSeconds = current.currentElapsedSeconds(), runStartedAtMillis = null, isRunning = false, isFinished = true))
    }

    fun setBestPlayers(teamOnePlayerId: Long?, teamTwoPlayerId: Long?) {
        val m = _match.value ?: return
        persist(m.copy(bestPlayerTeamOneId = teamOnePlayerId, bestPlayerTeamTwoId = teamTwoPlayerId))
    }
}
