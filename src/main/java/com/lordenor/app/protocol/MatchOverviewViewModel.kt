/*
 * Keeps the state of one match screen in flows (the match row, its two teams and the status of a
 * broadcast link) and writes user edits back to Room. load starts collectors under one parent job
 * per match id, and each edit goes through persist, which updates the flow before the database. A
 * single heartbeat loop waits for the match and both teams, registers the match on the server once
 * to get a serverId, then pings each interval. Selecting a broadcast creates a link whose status
 * is polled until accepted or rejected, and the match collector restarts that poll whenever the
 * stored row carries a linkId.
 */
package com.lordenor.app.protocol

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.BroadcastDto
import com.lordenor.app.data.LinkDto
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.TeamEntity
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.data.RoomWrites
import com.lordenor.app.data.joinAssistantReferees
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MatchOverviewViewModel(application: Application) : AndroidViewModel(application) {

    private val matchDao = AppDatabase.get(application).matchDao()
    private val teamDao = AppDatabase.get(application).teamDao()
    private val deviceId: String = AppPreferences.deviceId(application)

    /**
     * Starts at -1 so the first load passes the same-id check, while a repeated load for the
     * current id returns without restarting anything.
     */
    private var currentId: Long = -1L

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

    fun load(matchId: Long) {
        if (currentId == matchId) return
        currentId = matchId
        // The observers of an earlier match are children of its job and stop with it, as does its
        // link poll, so they write nothing of that match into the state of this model.
        loadJob?.cancel()
        stopPollingLink()
        _linkStatus.value = null
        // The new Job is a child of the viewModelScope job, so clearing the model cancels it too,
        // while cancelling it stops only this match's collectors and not the heartbeat or the
        // poll, which run straight on viewModelScope.
        val observers = viewModelScope + Job(viewModelScope.coroutineContext.job).also { loadJob = it }
        // Team ids already observed for this match; a null start means the first non-null match
        // row launches both team observers.
        var observedTeamOneId: Long? = null
        var observedTeamTwoId: Long? = null
        observers.launch {
            matchDao.observeById(matchId).collect { m ->
                writes.readWhenLanded({ matchDao.getById(matchId) }) { _match.value = it }
                if (m != null) {
                    // Подписка на команду запускается только при смене её id.
                    if (observedTeamOneId != m.teamOneId) {
                        // For example, rows with teamOneId 5, then 5 again, then 7 start an
                        // observer for 5 and later one for 7; the repeated 5 starts nothing.
                        observedTeamOneId = m.teamOneId
                        observers.launch {
                            teamDao.observeById(m.teamOneId).collect { _teamOne.value = it }
                        }
                    }
                    if (observedTeamTwoId != m.teamTwoId) {
                        observedTeamTwoId = m.teamTwoId
                        observers.launch {
                            teamDao.observeById(m.teamTwoId).collect { _teamTwo.value = it }
                        }
                    }
                    // startPollingLink returns early while a poll is active, so repeated emissions
                    // with the same linkId don't start parallel polls; a row without a linkId
                    // cancels the poll.
                    if (m.linkId != null) {
                        startPollingLink(m.linkId)
                    } else {
                        stopPollingLink()
                    }
                }
            }
        }
        // Called on every load but returns while the loop runs, so one loop serves every match
        // loaded by this model.
        startHeartbeat()
    }

    /**
     * The flow changes first so the screen shows the edit at once; the Room update follows
     * asynchronously.
     */
    private fun persist(updated: MatchEntity) {
        _match.value = updated
        writes.launch(viewModelScope) { matchDao.update(updated) }
    }

    fun updateReferee(name: String) {
        val cur = _match.value ?: return
        persist(cur.copy(refereeName = name))
    }

    fun updateAssistantReferees(names: List<String>) {
        val cur = _match.value ?: return
        persist(cur.copy(assistantReferees = names.joinAssistantReferees()))
    }

    fun updateSendToBroadcast(enabled: Boolean) {
        val cur = _match.value ?: return
        persist(cur.copy(sendToBroadcast = enabled))
    }

    fun updateHalfLength(minutes: Int) {
        val cur = _match.value ?: return
        persist(cur.copy(halfLengthMinutes = minutes))
    }

    fun updateCountdownMode(enabled: Boolean) {
        val cur = _match.value ?: return
        persist(cur.copy(countdownMode = enabled))
    }

    fun updateCountFouls(enabled: Boolean) {
        val cur = _match.value ?: return
        persist(cur.copy(countFouls = enabled))
    }

    /**
     * With no match loaded nothing happens and onDone is never called; otherwise onDone runs only
     * after delete returns.
     */
    fun cancelMatch(onDone: () -> Unit) {
        val cur = _match.value ?: return
        viewModelScope.launch {
            matchDao.delete(cur)
            onDone()
        }
    }

    /** Регистрация этого протокола на сервере (получаем serverId). Идемпотентно. */
    private val registerMutex = Mutex()

    /**
     * The mutex queues concurrent callers (heartbeat, list loading, selection); persist sets
     * _match inside the lock, so a caller that waited sees the new serverId and returns it without
     * creating a second protocol. Returns null with no match or when createProtocol returns null.
     */
    private suspend fun ensureRegisteredOnServer(): String? = registerMutex.withLock {
        val cur = _match.value ?: return null
        if (cur.serverId != null) return cur.serverId

        // Default names stand in for a team that hasn't loaded, so a title can be built from any
        // state.
        val name1 = _teamOne.value?.name ?: "Команда 1"
        val name2 = _teamTwo.value?.name ?: "Команда 2"
        val title = "$name1 — $name2"
        val created = LordenorApi.createProtocol(
            deviceId = deviceId,
            title = title,
        ) ?: return null

        // Re-reads _match because createProtocol suspended and an edit may have landed meanwhile;
        // falls back to cur if the match became null.
        persist((_match.value ?: cur).copy(serverId = created.id))
        return created.id
    }

    /** Список свободных трансляций. */
    private val _freeBroadcasts = MutableStateFlow<List<BroadcastDto>>(emptyList())
    val freeBroadcasts: StateFlow<List<BroadcastDto>> = _freeBroadcasts

    private val _broadcastListLoading = MutableStateFlow(false)
    val broadcastListLoading: StateFlow<Boolean> = _broadcastListLoading

    private val _broadcastListError = MutableStateFlow(false)
    val broadcastListError: StateFlow<Boolean> = _broadcastListError

    /**
     * Периодически дёргаем ping (последовательно в одной launch — без перекрытий).
     * Перед первым ping дожидаемся загрузки матча и обеих команд.
     */
    private var heartbeatJob: Job? = null
    private fun startHeartbeat() {
        if (heartbeatJob?.isActive == true) return
        heartbeatJob = viewModelScope.launch {
            // Дождаться матча и команд (для имён в title)
            while (_match.value == null || _teamOne.value == null || _teamTwo.value == null) {
                delay(200)
            }
            while (true) {
                // runCatching keeps the loop alive when registration or the ping throws; a failed
                // registration is retried on the next tick.
                val sid = runCatching { ensureRegisteredOnServer() }.getOrNull()
                if (sid != null) {
                    runCatching { LordenorApi.heartbeat(sid) }
                }
                delay(HEARTBEAT_INTERVAL_MS)
            }
        }
    }

    /**
     * The error flag is cleared here and set only by selectBroadcast; the registration result is
     * ignored, so the list is fetched even when registration fails.
     */
    fun loadFreeBroadcasts() {
        viewModelScope.launch {
            _broadcastListLoading.value = true
            _broadcastListError.value = false
            ensureRegisteredOnServer()
            val list = LordenorApi.freeBroadcasts()
            _broadcastListLoading.value = false
            _freeBroadcasts.value = list
        }
    }

    /** Назначает линк: создаёт связку протокола с трансляцией, ждёт accept/reject. */
    fun selectBroadcast(broadcast: BroadcastDto) {
        val cur = _match.value ?: return
        viewModelScope.launch {
            val sid = ensureRegisteredOnServer()
            if (sid == null) {
                _broadcastListError.value = true
                return@launch
            }
            val link = LordenorApi.createLink(
                broadcastId = broadcast.id,
                protocolId = sid,
                deviceId = deviceId,
            )
            if (link == null) {
                _broadcastListError.value = true
                return@launch
            }
            // Re-read after the suspensions: registration may have stored the serverId meanwhile.
            persist((_match.value ?: cur).copy(linkId = link.id))
            // Publishes the created link at once, so the status is shown before the first poll
            // answers.
            _linkStatus.value = link
            startPollingLink(link.id)
        }
    }

    fun unlinkBroadcast() {
        val cur = _match.value ?: return
        val linkId = cur.linkId ?: return
        viewModelScope.launch {
            // The result of cancelLink isn't checked; the local link is cleared either way.
            LordenorApi.cancelLink(linkId)
            stopPollingLink()
            _linkStatus.value = null
            // Clearing linkId also makes the match collector call stopPollingLink. Re-read, so edits
            // made while cancelLink ran are kept.
            persist((_match.value ?: cur).copy(linkId = null))
            // Сразу подгружаем список свободных трансляций.
            loadFreeBroadcasts()
        }
    }

    /**
     * Пользователь подтвердил reject — сбрасываем ссылку, останавливаем опрос
     * и сразу подгружаем список свободных трансляций.
     */
    fun clearRejectedLink() {
        val cur = _match.value ?: return
        stopPollingLink()
        _linkStatus.value = null
        // Unlike unlinkBroadcast, no server call is made, and cur is used directly since nothing
        // suspends before persist.
        persist(cur.copy(linkId = null))
        loadFreeBroadcasts()
    }

    /** Текущий статус link. */
    private val _linkStatus = MutableStateFlow<LinkDto?>(null)
    val linkStatus: StateFlow<LinkDto?> = _linkStatus

    private var pollLinkJob: Job? = null

    /** Опрос статуса link до accepted/rejected. Останавливается при терминальном состоянии. */
    private fun startPollingLink(linkId: String) {
        // At most one poll runs per model; a call while one is active leaves that poll running and
        // ignores linkId.
        if (pollLinkJob?.isActive == true) return
        pollLinkJob = viewModelScope.launch {
            // Первый опрос сразу.
            var link: LinkDto? = LordenorApi.linkStatus(linkId)
            while (true) {
                // A null response keeps the last status shown and polling goes on; e.g. "pending"
                // waits 2 s and asks again, while "accepted" is published and then ends the loop.
                if (link != null) _linkStatus.value = link
                val status = link?.status
                if (status == "accepted" || status == "rejected") break
                delay(2_000)
                link = LordenorApi.linkStatus(linkId)
            }
        }
    }

    private fun stopPollingLink() {
        pollLinkJob?.cancel()
        pollLinkJob = null
    }

    /**
     * The load observers are not cancelled here; their job is a child of viewModelScope, which the
     * framework cancels when the model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        stopPollingLink()
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    companion object {
        /**
         * The delay follows the registration and ping calls, so the time between pings is this
         * interval plus the time those calls take.
         */
        const val HEARTBEAT_INTERVAL_MS = 60_000L
    }
}
