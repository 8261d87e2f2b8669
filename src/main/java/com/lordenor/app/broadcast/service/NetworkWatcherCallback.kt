/*
 * Keeps BroadcastForegroundService's shared current network id and generation counter updated from
 * system network callbacks, and starts a reconnect when live output moves to a different network.
 */
package com.lordenor.app.broadcast.service

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import com.lordenor.app.broadcast.service.BroadcastForegroundService.Companion.reconnectOnNetworkChange
import kotlinx.coroutines.launch

internal class NetworkWatcherCallback : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        val id = network.toString()
        // A first network (null previous) or a repeated callback for the same id never triggers a
        // reconnect.
        val previous = BroadcastForegroundService.currentNetworkId
        BroadcastForegroundService.currentNetworkId = id
        BroadcastForegroundService.networkGeneration++
        // Switching to a different network while live: rebuild the connection right away
        if (previous != null && previous != id && BroadcastForegroundService.liveRequested) {
            Log.w("BroadcastService", "Сеть сменилась ($previous -> $id) — пересоздаю соединение, не дожидаясь обрыва")
            BroadcastForegroundService.scope?.launch {
                reconnectOnNetworkChange()
            }
        }
    }

    override fun onLost(network: Network) {
        // Losses of networks other than the current one are ignored, so a late loss of the old
        // network keeps the new id.
        if (BroadcastForegroundService.currentNetworkId == network.toString()) {
            BroadcastForegroundService.currentNetworkId = null
        }
    }
}
