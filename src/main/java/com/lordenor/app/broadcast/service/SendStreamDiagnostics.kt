/*
 * Sends a named diagnostic event with string fields for one broadcast through LordenorApi.
 */
package com.lordenor.app.broadcast.service

import com.lordenor.app.data.LordenorApi

// Diagnostics are best effort: any failure is swallowed
internal suspend fun sendStreamDiagnostics(broadcastId: Long, event: String, fields: Map<String, String>) {
    try {
        // With no stored app context the event is silently dropped.
        BroadcastForegroundService.appContext?.let { context ->
            LordenorApi.logStreamDiagnostics(context, broadcastId, event, fields)
        }
    } catch (_: Throwable) {
    }
}
