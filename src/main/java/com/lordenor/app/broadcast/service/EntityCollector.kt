package com.lordenor.app.broadcast.service

import com.lordenor.app.data.BroadcastEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps only the latest emitted entity, which overlayLoop reads on every tick.
 */
private val entityCollector = FlowCollector<BroadcastEntity> { entity ->
    currentBroadcast = entity
}
