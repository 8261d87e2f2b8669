package com.lordenor.app.broadcast

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.broadcast.service.BroadcastForegroundService
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.BroadcastDao
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.data.currentLiveSeconds
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The user's broadcasts (active and finished), read from the local database.
 */
class BroadcastViewModel(application: Application) : AndroidViewModel(application) {

    private val dao: BroadcastDao = AppDatabase.get(application).broadcastDao()

    /**
     * WhileSubscribed(5_000) keeps the database query alive five seconds after the last collector
     * leaves, so a quick resubscription reuses it; collectors see an empty list until the first
     * emission.
     */
    val active: StateFlow<List<BroadcastEntity>> = dao.observeActive()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val finished: StateFlow<List<BroadcastEntity>> = dao.observeFinished()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Creates a broadcast and passes back its local id. */
    fun createBroadcast(
        title: String,
        destination: String,
        rtmpServer: String,
        rtmpKey: String,
        onCreated: (Long) -> Unit,
    ) {
        // If the view model is cleared before the insert finishes, onCreated is never called.
        viewModelScope.launch {
            val entity = BroadcastEntity(
                title = title.trim(),
                destination = destination,
                rtmpServer = rtmpServer.trim(),
                rtmpKey = rtmpKey.trim(),
                createdAt = System.currentTimeMillis(),
                // Default half length from the settings.
                halfMinutes = AppPreferences.defaultHalfLengthMinutes(getApplication()),
            )
            val id = dao.insert(entity)
            onCreated(id)
        }
    }

    /**
     * The service is stopped right away, without waiting for the launched update and server
     * release to finish.
     */
    fun stopBroadcast(broadcast: BroadcastEntity) {
        viewModelScope.launch {
            // Freezes the live time: stores the time accumulated so far and marks it finished.
            dao.update(
                broadcast.copy(
                    isPaused = false,
                    isLive = false,
                    liveStartedAtMillis = null,
                    liveAccumulatedSeconds = broadcast.currentLiveSeconds(),
                    isFinished = true,
                )
            )
            // Releases the broadcast on the server.
            releaseOnServer(broadcast)
        }
        // Stops the foreground service.
        BroadcastForegroundService.stop(getApplication())
    }

    fun deleteBroadcast(broadcast: BroadcastEntity) {
        viewModelScope.launch {
            // Releases it on the server before deleting it locally.
            releaseOnServer(broadcast)
            // Deletion happens even when the server release fails, since releaseOnServer swallows
            // its errors.
            dao.delete(broadcast)
        }
    }

    private suspend fun releaseOnServer(broadcast: BroadcastEntity) {
        // Broadcasts without a server id skip the server call.
        val serverId = broadcast.serverId ?: return
        runCatching { LordenorApi.cancelBroadcast(serverId) }
    }
}
