package com.lordenor.app.broadcast.service

import android.util.Log
import com.lordenor.app.data.currentClockSeconds
import com.lordenor.app.data.currentElapsedSeconds
import kotlinx.coroutines.delay

/**
 * Runs until its coroutine is cancelled, redrawing about every 16 ms plus the work time.
 */
private suspend fun overlayLoop() {
    while (true) {
        // A failed layout invalidation is ignored so it never stops the overlay update.
        try {
            activeCameraSource?.video?.invalidateLayout()
        } catch (ignored: Throwable) {
        }
        currentBroadcast?.let { entity ->
            val scene = _overlayScene.value
            try {
                if (scene == OverlayScene.NORMAL) {
                    val latestSync = _syncStatus.value
                    // In AUTO sync mode, synced scores, fouls and period override the entity.
                    // Otherwise protocol match data is used, falling back to the entity.
                    val renderedEntity = if (latestSync?.mode == SyncMode.AUTO) {
                        entity.copy(
                            teamOneScore = latestSync!!.teamOneScore,
                            teamTwoScore = latestSync.teamTwoScore,
                            teamOneFouls = latestSync.teamOneFouls,
                            teamTwoFouls = latestSync.teamTwoFouls,
                            period = latestSync.period
                        )
                    } else {
                        protocolSceneData?.match?.let { match ->
                            val events = protocolSceneData?.events.orEmpty()
                            entity.copy(
                                teamOneScore = match.teamOneScore,
                                teamTwoScore = match.teamTwoScore,
                                teamOneFouls = events.count { it.type == "FOUL" && it.teamId == match.teamOneId && it.countsToFoulTally },
                                teamTwoFouls = events.count { it.type == "FOUL" && it.teamId == match.teamTwoId && it.countsToFoulTally },
                                period = match.half
                            )
                        } ?: entity
                    }
                    
                    val broadcastMatch = protocolSceneData?.match
                    val clockSeconds = if (broadcastMatch != null) {
                        val elapsed = broadcastMatch.currentElapsedSeconds()
                        if (broadcastMatch.countdownMode) {
                            (broadcastMatch.halfLengthMinutes * 60 - elapsed).coerceAtLeast(0)
                        } else {
                            elapsed
                        }
                    } else {
                        entity.currentClockSeconds()
                    }

                    // Matches that don't count fouls show no foul tally on the overlay
                    val finalEntity = if (protocolSceneData?.match?.countFouls == false) {
                        renderedEntity.copy(foulCount = 0)
                    } else {
                        renderedEntity
                    }

                    overlayRenderer?.update(
                        finalEntity,
                        clockSeconds
                    )
                } else {
                    overlayRenderer?.updateTablo(scene, entity, protocolSceneData)
                }
                val now = System.currentTimeMillis()
                // A banner is shown for 5 s, then replaced by the next queued one. An empty queue
                // leaves no banner and an expiry of 0.
                if (activeBanner == null || now >= activeBannerExpiresAt) {
                    activeBanner = bannerQueue.removeFirstOrNull()
                    activeBannerExpiresAt = if (activeBanner != null) now + 5_000L else 0L
                }
                overlayRenderer?.updateBanner(activeBanner)
            } catch (error: Throwable) {
                // The error is logged and the loop carries on with the next tick.
                Log.e("BroadcastService", "overlay update failed", error)
            }
        }
        delay(16)
    }
}
