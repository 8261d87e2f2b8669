package com.lordenor.app

import android.content.Context
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.LinkRequestPush
import com.lordenor.app.data.PendingLinkRequests
import com.lordenor.app.data.LordenorApi

/**
 * Ответ на заявку на связку из диалога в приложении (на кнопки системного уведомления отвечает
 * LinkResponseReceiver). [onDone] вызывается в конце в любом случае.
 */
internal suspend fun respondToLinkRequest(
    req: LinkRequestPush,
    accept: Boolean,
    context: Context,
    onDone: () -> Unit,
) {
    try {
        val resp = LordenorApi.respondToLink(req.linkId, accept)
        // Local rows are linked only on an accepted reply; a decline or null response leaves the
        // database untouched.
        if (accept && resp != null && resp.status == "accepted") {
            val app = AppDatabase.get(context.applicationContext)
            app.broadcastDao().setLinkIdByServerId(resp.broadcastId, resp.id)
            app.matchDao().setLinkIdByServerId(resp.protocolId, resp.id)
        }
    } catch (e: Throwable) {
        // Ошибки запроса и записи в базу игнорируются: приглашение убирается из очереди в любом случае.
    }
    // This runs after the try, so the request always leaves the queue and the busy flag resets,
    // even on failure.
    PendingLinkRequests.clear(req.linkId)
    onDone()
}
