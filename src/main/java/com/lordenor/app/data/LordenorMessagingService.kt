/*
 * Handles Firebase Cloud Messaging callbacks. A new token goes to registerToken. Each incoming
 * message first refreshes NotificationsCenter and then shows either a link-request notification,
 * which is also queued in PendingLinkRequests, or a plain notification.
 */
package com.lordenor.app.data

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class LordenorMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        registerToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        NotificationsCenter.refresh(applicationContext)
        if (data["type"] == "link_request") {
            // A link request without a linkId is dropped with no notification and nothing queued,
            // though the refresh above has already run.
            val linkId = data["linkId"] ?: return
            showLinkRequestNotification(
                applicationContext,
                linkId,
                data["title"] ?: "Запрос на привязку",
                data["body"] ?: "",
            )
            // Missing protocol or broadcast names are queued as empty strings rather than skipping
            // the offer.
            PendingLinkRequests.offer(
                LinkRequestPush(
                    linkId = linkId,
                    protocolName = data["protocolName"] ?: "",
                    broadcastName = data["broadcastName"] ?: "",
                ),
            )
        } else if (data["title"] != null) {
            // Messages that are neither link requests nor titled show nothing.
            showSimpleNotification(applicationContext, data["title"]!!, data["body"] ?: "")
        }
    }
}
