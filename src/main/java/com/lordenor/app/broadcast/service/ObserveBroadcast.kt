package com.lordenor.app.broadcast.service

import com.lordenor.app.data.BroadcastDao

private suspend fun observeBroadcast(dao: BroadcastDao, broadcastId: Long) {
    // Does not return until the flow completes or this coroutine is cancelled.
    dao.observeById(broadcastId).collect(entityCollector)
}
