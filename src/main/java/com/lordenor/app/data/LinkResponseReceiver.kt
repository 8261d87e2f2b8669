package com.lordenor.app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.lordenor.app.handleLinkRequest

/** Aceitar/recusar linkagem direto na notificação. A RESPOSTA vem do SERVIDOR; em "aceitar",
 *  PREGA o linkId no LOCAL desta pessoa. */
class LinkResponseReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.lordenor.app.LINK_RESPOND") return
        // Without a linkId there is nothing to answer or cancel, so the broadcast ends here.
        val linkId = intent.getStringExtra("linkId") ?: return
        val accept = intent.getBooleanExtra("accept", false)
        // goAsync keeps the broadcast alive past onReceive; finish() must run once the coroutine
        // is done.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            // The same answer as the in-app dialog: the server's reply, the id pinned on both
            // local rows when accepted, the notification and the pending question cleared always.
            handleLinkRequest(LinkRequestPush(linkId, "", ""), accept, context) { pending.finish() }
        }
    }
}
