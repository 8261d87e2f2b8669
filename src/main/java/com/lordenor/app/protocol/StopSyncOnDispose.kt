/*
 * Stops the sync service when the effect holding this result is disposed.
 */
package com.lordenor.app.protocol

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

internal class StopSyncOnDispose(
    private val context: Context,
) : DisposableEffectResult {
    override fun dispose() {
        ProtocolSyncService.stop(context)
    }
}
