package com.lordenor.app.broadcast

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.LinkDto
import com.lordenor.app.data.ProtocolDto
import com.lordenor.app.data.LordenorApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BroadcastSetupViewModel(application: Application) : AndroidViewModel(application) {

    private val dao = AppDatabase.get(application).broadcastDao()
    private val deviceId = AppPreferences.deviceId(application)
    /**
     * -1 means nothing loaded yet, so the first call to load always proceeds.
     */
    private var currentId: Long = -1L

    private val _broadcast = MutableStateFlow<BroadcastEntity?>(null)
    val broadcast: StateFlow<BroadcastEntity?> = _broadcast

    private val _freeProtocols = MutableStateFlow<List<ProtocolDto>>(emptyList())
    val freeProtocols: StateFlow<List<ProtocolDto>> = _freeProtocols

    private val _protocolListLoading = MutableStateFlow(false)
    val protocolListLoading: StateFlow<Boolean> = _protocolListLoading

    private val _protocolListError = MutableStateFlow(false)
    val protocolListError: StateFlow<Boolean> = _protocolListError

    private val _linkStatus = MutableStateFlow<LinkDto?>(null)
    val linkStatus: StateFlow<LinkDto?> = _linkStatus

    private val _teamNamesAdopted = MutableStateFlow<TeamNamesAdopted?>(null)
    val teamNamesAdopted: StateFlow<TeamNamesAdopted?> = _teamNamesAdopted

    fun clearTeamNamesAdopted() { _teamNamesAdopted.value = null }

    private var loadJob: Job? = null
    private var pollLinkJob: Job? = null
    private var heartbeatJob: Job? = null
    private val registerMutex = Mutex()

    fun load(id: Long) {
        // Repeated loads of the same id return here, so no second database collector or heartbeat
        // is started.
        if (currentId == id) return
        currentId = id
        // The collector and the link poll of an earlier broadcast stop, so they write nothing of
        // that one here.
        loadJob?.cancel()
        stopPollingLink()
        _linkStatus.value = null
        loadJob = viewModelScope.launch {
            dao.observeById(id).collect { b ->
                _broadcast.value = b
                // Polling follows the stored linkId: it starts when a link is present and is
                // cancelled when it is cleared. A link whose answer is already here is not polled
                // again, so saving the form after an acceptance keeps the edited team names.
                if (b?.linkId != null) {
                    if (_linkStatus.value?.id != b.linkId) startPollingLink(b.linkId)
                } else stopPollingLink()
                // The heartbeat registers the broadcast, so it starts once the row is there.
                if (b != null) startHeartbeat()
            }
        }
    }

    fun save(updated: BroadcastEntity) {
        viewModelScope.launch { dao.update(updated) }
    }

    /** Returns the title of ANOTHER live broadcast, or null if there is none. */
    suspend fun findOtherLiveTitle(excludeId: Long): String? =
        dao.findOtherLive(excludeId)?.title

    /**
     * Makes sure this broadcast is registered on the server and returns its serverId
     * (or null). Idempotent: reuses the serverId already stored.
     */
    private suspend fun ensureRegisteredOnServer(): String? {
        // Heartbeat, protocol loading and protocol selection can call this concurrently. The lock
        // makes later callers see the stored serverId instead of creating a second server
        // broadcast.
        registerMutex.withLock {
            val b = _broadcast.value ?: return null
            b.serverId?.let { return it }
            // A failed create returns null without storing anything, so the next call tries again.
            val dto = LordenorApi.createBroadcast(deviceId, b.teamOneName, b.teamTwoName) ?: return null
            val withId = (_broadcast.value ?: b).copy(serverId = dto.id)
            _broadcast.value = withId
            dao.update(withId)
            return dto.id
        }
    }

    private fun startHeartbeat() {
        // Only one heartbeat loop runs per ViewModel.
        if (heartbeatJob?.isActive == true) return
        heartbeatJob = viewModelScope.launch {
            while (true) {
                // Failures in registration or heartbeat are swallowed so the loop keeps running
                // and retries after the next interval.
                runCatching { ensureRegisteredOnServer() }
                    .getOrNull()?.let { runCatching { LordenorApi.broadcastHeartbeat(it) } }
                delay(HEARTBEAT_INTERVAL_MS)
            }
        }
    }

    fun loadFreeProtocols() {
        viewModelScope.launch {
            _protocolListLoading.value = true
            _protocolListError.value = false
            ensureRegisteredOnServer() // makes sure it is registered on the server
            val list = LordenorApi.freeProtocols()
            _protocolListLoading.value = false
            _freeProtocols.value = list
        }
    }

    fun selectProtocol(protocol: ProtocolDto) {
        val b = _broadcast.value ?: return
        viewModelScope.launch {
            val serverId = ensureRegisteredOnServer()
            // The same error flag covers both a failed registration and a failed link creation.
            if (serverId == null) { _protocolListError.value = true; return@launch }
            val link = LordenorApi.createLink(serverId, protocol.id, deviceId)
            if (link == null) { _protocolListError.value = true; return@launch }
            val updated = (_broadcast.value ?: b).copy(linkId = link.id)
            _broadcast.value = updated
            dao.update(updated)
            _linkStatus.value = link
            startPollingLink(link.id)
        }
    }

    fun unlinkProtocol() {
        val b = _broadcast.value ?: return
        val linkId = b.linkId ?: return
        viewModelScope.launch {
            LordenorApi.cancelLink(linkId)
            stopPollingLink()
            _linkStatus.value = null
            val updated = (_broadcast.value ?: b).copy(linkId = null)
            _broadcast.value = updated
            dao.update(updated)
            loadFreeProtocols()
        }
    }

    fun clearRejectedLink() {
        val b = _broadcast.value ?: return
        // This clears the link only locally and in the database. No cancel request is sent to the
        // server.
        stopPollingLink()
        _linkStatus.value = null
        val updated = b.copy(linkId = null)
        _broadcast.value = updated
        viewModelScope.launch { dao.update(updated) }
        loadFreeProtocols()
    }

    private fun startPollingLink(linkId: String) {
        // A call while a poll is still active is ignored, including one with a different linkId.
        if (pollLinkJob?.isActive == true) return
        pollLinkJob = viewModelScope.launch {
            while (true) {
                val status = LordenorApi.linkStatus(linkId)
                if (status != null) _linkStatus.value = status
                // A null status, such as after a failed request, keeps polling every 2 s. Both
                // "accepted" and "rejected" end the loop.
                when (status?.status) {
                    "accepted" -> { adoptTeamNamesFromProtocol(); break }
                    "rejected" -> break
                    else -> delay(2_000)
                }
            }
        }
    }

    /**
     * Once the link is accepted, waits (for a limited number of attempts) for the
     * broadcast's snapshot on the server and adopts the team names only if both
     * exist — a no-op if they already match, ignoring case — and only then
     * reports the change, naming both sides in the fixed order home/away.
     */
    private suspend fun adoptTeamNamesFromProtocol() {
        val serverId = _broadcast.value?.serverId ?: return
        var partnerOne = ""
        var partnerTwo = ""
        var adopted: BroadcastEntity? = null
        // The wait lasts at most 15 attempts with 2 s between them, about 30 s. After that it
        // gives up silently.
        for (attempt in 0 until SNAPSHOT_WAIT_ATTEMPTS) {
            val snapshot = runCatching {
                LordenorApi.broadcastSnapshot(serverId)
            }.getOrNull()?.snapshot
            partnerOne = snapshot?.teamOneName?.trim().orEmpty()
            partnerTwo = snapshot?.teamTwoName?.trim().orEmpty()
            if (partnerOne.isNotEmpty() && partnerTwo.isNotEmpty()) {
                // Uses the current state, not the one from when the wait began.
                val current = _broadcast.value ?: return
                if (current.teamOneName.trim().equals(partnerOne, ignoreCase = true) &&
                    current.teamTwoName.trim().equals(partnerTwo, ignoreCase = true)
                ) return // already match: no-op, no notice
                val updated = current.copy(
                    teamOneName = partnerOne,
                    teamTwoName = partnerTwo,
                    teamOneAbbreviation = "",
                    teamTwoAbbreviation = "",
                )
                _broadcast.value = updated
                dao.update(updated)
                // The entity from before the update is kept so the notice can show the old names.
                adopted = current // previous names, for the notice
                break
            }
            delay(SNAPSHOT_WAIT_INTERVAL_MS)
        }
        // No notice is sent when the wait timed out or when the names already matched.
        val prev = adopted ?: return
        _teamNamesAdopted.value = TeamNamesAdopted(
            oldTeamOne = prev.teamOneName,
            oldTeamTwo = prev.teamTwoName,
            newTeamOne = partnerOne,
            newTeamTwo = partnerTwo,
        )
    }

    private fun stopPollingLink() {
        pollLinkJob?.cancel()
        pollLinkJob = null
    }

    override fun onCleared() {
        super.onCleared()
        stopPollingLink()
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    companion object {
        const val HEARTBEAT_INTERVAL_MS = 60_000L
        // Wait for the snapshot after the link is accepted: up to 15 attempts,
        // 2 s apart.
        private const val SNAPSHOT_WAIT_ATTEMPTS = 15
        private const val SNAPSHOT_WAIT_INTERVAL_MS = 2_000L
    }
}
