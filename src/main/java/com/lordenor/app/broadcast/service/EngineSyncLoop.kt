package com.lordenor.app.broadcast.service

import android.util.Log
import com.lordenor.app.broadcast.overlay.EventBannerData
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.data.currentElapsedSeconds
import com.lordenor.app.data.toEventEntities
import com.lordenor.app.data.toProtocolSceneData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Once a second: refreshes the linked broadcast's protocol snapshot, publishes the sync status
// and queues banners for events that have not been shown yet.
internal suspend fun CoroutineScope.runEngineSyncLoop() {
    while (true) {
        val current = BroadcastForegroundService.currentBroadcast
        val serverId = current?.serverId
        val isNetwork = serverId != null && current?.linkId != null
        if (isNetwork) {
            val id = requireNotNull(serverId)
            try {
                val dto = LordenorApi.broadcastSnapshot(id)
                val snapshot = dto?.snapshot
                if (dto != null && dto.linked && snapshot != null) {
                    val (match, teamOne, teamTwo) = snapshot.toProtocolSceneData()
                    BroadcastForegroundService.protocolSceneData =
                        ProtocolSceneData(match, teamOne, teamTwo, snapshot.toEventEntities())
                    BroadcastForegroundService.lastProtocolUpdatedAt = dto.updatedAt
                    BroadcastForegroundService.lastProtocolHeartbeatAt = dto.lastHeartbeatAt
                    BroadcastForegroundService.adoptTeamNamesIfDiffer(
                        current!!,
                        snapshot.teamOneName,
                        snapshot.teamTwoName,
                    )
                }
            } catch (e: Throwable) {
                // A failed or unlinked refresh keeps the previous protocol data and timestamps,
                // and the loop keeps running.
                Log.e("BroadcastService", "network protocol refresh failed", e)
            }
        } else if (current != null) {
            // A broadcast without a server link shows no protocol data. With no broadcast at all,
            // the data is left as is.
            BroadcastForegroundService.protocolSceneData = null
        }

        val status = if (!isNetwork) {
            null
        } else {
            // For example, a heartbeat 17 seconds old gives AUTO, 18 seconds or older gives
            // MANUAL, and no heartbeat at all gives NONE.
            val heartbeatAge = BroadcastForegroundService.lastProtocolHeartbeatAt?.let { System.currentTimeMillis() - it }
            // A heartbeat within the last 18 seconds means the protocol is being kept up automatically
            val mode = when {
                heartbeatAge != null && heartbeatAge < 18_000L -> SyncMode.AUTO
                BroadcastForegroundService.lastProtocolHeartbeatAt == null -> SyncMode.NONE
                else -> SyncMode.MANUAL
            }
            val match = BroadcastForegroundService.protocolSceneData?.match
            val events = BroadcastForegroundService.protocolSceneData?.events.orEmpty()
            val elapsedSeconds = match?.currentElapsedSeconds() ?: 0
            // In countdown mode this is the time left in the half, for example 20 minutes and 300
            // seconds elapsed gives 900. It stays at 0 past the end.
            val displaySeconds = if (match?.countdownMode == true) {
                (match.halfLengthMinutes * 60 - elapsedSeconds).coerceAtLeast(0)
            } else {
                elapsedSeconds
            }
            // Without a match this reports 0 scores, 0 fouls, half 1 and fouls counted.
            SyncStatus(
                mode,
                match?.teamOneScore ?: 0,
                match?.teamTwoScore ?: 0,
                events.countTeamFouls(match, isTeamOne = true),
                events.countTeamFouls(match, isTeamOne = false),
                BroadcastForegroundService.lastProtocolUpdatedAt,
                displaySeconds,
                match?.half ?: 1,
                match?.countFouls != false,
            )
        }
        BroadcastForegroundService._syncStatus.value = status

        val bannerSourceKey = if (isNetwork) "network:$serverId" else null
        // A different source, or leaving network mode, drops the seen ids and any queued banners
        // from the previous source.
        if (bannerSourceKey != BroadcastForegroundService.bannerSourceKey) {
            BroadcastForegroundService.bannerSourceKey = bannerSourceKey
            BroadcastForegroundService.bannerSeenEventIds = linkedSetOf()
            BroadcastForegroundService.bannerBaselineNeeded = true
            BroadcastForegroundService.bannerQueue.clear()
        }
        val currentSyncMode = BroadcastForegroundService._syncStatus.value?.mode
        // Going from manual to automatic sync re-baselines, so events entered by hand before the
        // switch are absorbed without banners.
        if (currentSyncMode == SyncMode.AUTO && BroadcastForegroundService.lastBannerSyncMode == SyncMode.MANUAL) {
            BroadcastForegroundService.bannerBaselineNeeded = true
        }
        BroadcastForegroundService.lastBannerSyncMode = currentSyncMode

        val matchSnapshot = BroadcastForegroundService.protocolSceneData?.match
        if (bannerSourceKey == null || matchSnapshot == null) {
            // With no network source or no match yet, the baseline stays pending and the first
            // events to arrive are absorbed silently.
            BroadcastForegroundService.bannerBaselineNeeded = true
        } else {
            val bannerEvents = BroadcastForegroundService.protocolSceneData?.events.orEmpty()
                .filter { it.type in BroadcastForegroundService.BANNER_EVENT_TYPES }
            val ids = bannerEvents.map(MatchEventEntity::id).toSet()
            // The first pass for a source only records the events already present as seen, so
            // opening a broadcast never replays its history as banners.
            if (BroadcastForegroundService.bannerBaselineNeeded) {
                BroadcastForegroundService.bannerSeenEventIds = ids.toMutableSet()
                BroadcastForegroundService.bannerBaselineNeeded = false
            } else {
                val fresh = bannerEvents.filterNot { it.id in BroadcastForegroundService.bannerSeenEventIds }
                    .sortedBy { it.id }
                if (fresh.isNotEmpty()) {
                    // Ids are marked seen before queuing, so each event gets at most one banner.
                    BroadcastForegroundService.bannerSeenEventIds.addAll(fresh.map(MatchEventEntity::id))
                    val broadcastForBanner = BroadcastForegroundService.currentBroadcast
                    fresh.forEach { event ->
                        val teamColor = if (event.teamId == matchSnapshot.teamOneId) {
                            broadcastForBanner?.teamOneColor
                        } else {
                            broadcastForBanner?.teamTwoColor
                        }
                        val players = if (event.teamId == matchSnapshot.teamOneId) {
                            BroadcastForegroundService.protocolSceneData?.teamOnePlayers
                        } else {
                            BroadcastForegroundService.protocolSceneData?.teamTwoPlayers
                        }.orEmpty()
                        val number = players.find { it.id == event.playerId }
                            ?.number
                            ?.takeIf(String::isNotBlank)
                        BroadcastForegroundService.bannerQueue.addLast(
                            EventBannerData(
                                event.type,
                                event.playerName?.takeIf(String::isNotBlank)
                                    ?: "Без имени",
                                number,
                                event.assistPlayerName?.takeIf(String::isNotBlank),
                                event.isOwnGoal,
                                teamColor ?: 0xFF1974B0,
                            )
                        )
                    }
                }
            }
        }
        delay(1_000L)
    }
}

private fun List<MatchEventEntity>.countTeamFouls(match: MatchEntity?, isTeamOne: Boolean): Int {
    if (match == null) return 0
    // Only FOUL events for the given team that count toward the tally.
    return count {
        it.type == "FOUL" &&
            it.teamId == (if (isTeamOne) match.teamOneId else match.teamTwoId) &&
            it.countsToFoulTally
    }
}
