/*
 * Starts the sync service after 1.5 seconds; cancelling during the wait prevents the start.
 */
package com.lordenor.app.protocol

import android.content.Context
import kotlinx.coroutines.delay

internal suspend fun startSyncAfterDelay(
    context: Context,
    syncServiceTitle: String,
) {
    delay(1500)
    ProtocolSyncService.start(
        context,
        syncServiceTitle,
    )
}
