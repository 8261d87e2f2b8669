package com.lordenor.app

import android.app.NotificationManager
import android.content.Context
import androidx.compose.runtime.MutableState
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.LinkRequestPush
import com.lordenor.app.data.PendingLinkRequests
import com.lordenor.app.data.LordenorApi

/**
 * Ответ на заявку на связку — из диалога в приложении и из кнопок системного уведомления
 * (LinkResponseReceiver). [onDone] вызывается в конце в любом случае.
 */
internal suspend fun handleLinkRequest(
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
    // This runs after the try, so the request always leaves the queue and onDone runs, even on
    // failure. The system notification with its Принять/Отклонить goes too: the answer is given.
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .cancel(90000 + req.linkId.hashCode())
    PendingLinkRequests.clear(req.linkId)
    onDone()
}

internal suspend fun respondToLinkRequest(
    req: LinkRequestPush,
    accept: Boolean,
    context: Context,
    linkRespondBusy: MutableState<Boolean>,
) = handleLinkRequest(req, accept, context) { linkRespondBusy.value = false }
