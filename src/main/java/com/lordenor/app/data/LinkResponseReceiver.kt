package com.lordenor.app.data

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Accepts or declines a link straight from the notification. The answer comes from the server; on
 *  "accept" the linkId is pinned on this phone's local rows. */
class LinkResponseReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_RESPOND) return
        // Without a linkId there is nothing to answer or cancel, so the broadcast ends here.
        val linkId = intent.getStringExtra(EXTRA_LINK_ID) ?: return
        val accept = intent.getBooleanExtra(EXTRA_ACCEPT, false)
        // goAsync keeps the broadcast alive past onReceive; finish() must run once the coroutine
        // is done.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            // Any exception stops here, so the cleanup and finish() below still run.
            runCatching {
                // Failures (e.g. no network) are swallowed; the notification is cleared either way.
                val dto = LordenorApi.respondToLink(linkId, accept)
                // A refusal, a null reply or any other status pins nothing.
                if (accept && dto != null && dto.status == "accepted") {
                    // Pins the id on both local rows.
                    val db = AppDatabase.get(context.applicationContext)
                    db.broadcastDao().setLinkIdByServerId(dto.broadcastId, dto.id)
                    db.matchDao().setLinkIdByServerId(dto.protocolId, dto.id)
                }
            }
            // Always clears the notification (the user has made the choice) and the matching pending request.
            context.getSystemService(Context.NOTIFICATION_SERVICE)
                .let { it as NotificationManager }
                .cancel(NOTIFICATION_ID_BASE + linkId.hashCode())
            PendingLinkRequests.clear(linkId)
            pending.finish()
        }
    }
}
