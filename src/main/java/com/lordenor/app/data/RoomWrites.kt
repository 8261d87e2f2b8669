package com.lordenor.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Counts the Room writes a model has started and those of them that have landed. Room's answer to
 * an observer may have been read before such a write landed, and so be older than the row the
 * model set in memory: [readWhenLanded] reads the row again once every write has landed, and keeps
 * it unless another write started meanwhile.
 */
class RoomWrites {
    private var started = 0
    private var landed = 0

    fun launch(scope: CoroutineScope, write: suspend () -> Unit) {
        started++
        scope.launch { write(); landed++ }
    }

    suspend fun <T> readWhenLanded(read: suspend () -> T, keep: (T) -> Unit) {
        val startedBefore = started
        if (landed != startedBefore) return
        val stored = read()
        if (started == startedBefore) keep(stored)
    }
}
