/*
 * Registers the device's FCM token with the backend and posts two kinds of notifications.
 * fetchAndRegisterFcmToken passes the token from Firebase to registerToken, which sends it with
 * the stored deviceId on an IO coroutine. The simple notification opens the app on tap. The
 * link-request notification has Accept and Reject buttons that broadcast ACTION_RESPOND with
 * linkId and accept extras to LinkResponseReceiver. Each show function creates its channel first.
 */
package com.lordenor.app.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Регистрация FCM-токена устройства на бэкенде и показ уведомлений.
 *
 * Получение токена best-effort: любая ошибка Firebase молча игнорируется.
 */

/** Запросить текущий токен FCM у SDK и зарегистрировать на бэкенде. */
fun fetchAndRegisterFcmToken(context: Context) {
    // Only synchronous errors are caught here; a failed token task has no failure listener, so
    // nothing is registered and nothing is reported.
    runCatching {
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token -> registerToken(context, token) }
    }
}

/** Зарегистрировать уже полученный токен. */
fun registerToken(context: Context, token: String) {
    val deviceId = AppPreferences.deviceId(context)
    // Each call builds its own scope, so nothing cancels or awaits the request once it is
    // launched.
    CoroutineScope(Dispatchers.IO).launch {
        LordenorApi.registerDeviceToken(deviceId, token)
    }
}

/**
 * Простое push-сообщение без действий; тап открывает приложение.
 */
fun showSimpleNotification(context: Context, title: String, body: String) {
    ensureSimpleChannel(context)
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
    // The request code is title.hashCode(), so notifications with the same title share one
    // PendingIntent, and FLAG_UPDATE_CURRENT makes the newest intent replace its contents.
    val contentPi = PendingIntent.getActivity(
        context, title.hashCode(), launch,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    val notification = NotificationCompat.Builder(context, SIMPLE_CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_popup_reminder)
        .setContentTitle(title)
        .setContentText(body)
        .setStyle(NotificationCompat.BigTextStyle().bigText(body))
        .setAutoCancel(true)
        .setContentIntent(contentPi)
        .build()

    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The same title and body give the same id, so a repeat replaces the shown notification
    // instead of adding one; the Int sum may wrap negative, which is still a valid id.
    nm.notify((title + body).hashCode() + SIMPLE_NOTIFICATION_ID_BASE, notification)
}

/**
 * Creating a channel whose id already exists keeps the user's settings, so this runs before every
 * post.
 */
private fun ensureSimpleChannel(context: Context) {
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    nm.createNotificationChannel(
        NotificationChannel(
            SIMPLE_CHANNEL_ID, "Доступ и события", NotificationManager.IMPORTANCE_DEFAULT
        )
    )
}

/**
 * Показать системное уведомление о новом запросе на связку, с двумя
 * действиями — "Принять" / "Отклонить" — без открытия самого приложения.
 */
fun showLinkRequestNotification(context: Context, linkId: String, title: String, body: String) {
    ensureChannel(context)

    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_popup_reminder)
        .setContentTitle(title)
        .setContentText(body)
        .setAutoCancel(true)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .addAction(0, "Принять", respondPendingIntent(context, linkId, true))
        .addAction(0, "Отклонить", respondPendingIntent(context, linkId, false))
        .build()

    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Each linkId gets one notification: a repeated request for the same link replaces the earlier
    // one.
    nm.notify(NOTIFICATION_ID_BASE + linkId.hashCode(), notification)
}

private fun respondPendingIntent(context: Context, linkId: String, accept: Boolean): PendingIntent {
    val intent = Intent(context, LinkResponseReceiver::class.java).apply {
        action = ACTION_RESPOND
        putExtra(EXTRA_LINK_ID, linkId)
        putExtra(EXTRA_ACCEPT, accept)
    }
    // The (linkId, accept) pair gives Accept and Reject different request codes; with one code
    // both buttons would share a PendingIntent and send the last accept value.
    return PendingIntent.getBroadcast(
        context,
        (linkId to accept).hashCode(),
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
}

private fun ensureChannel(context: Context) {
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    nm.createNotificationChannel(
        NotificationChannel(CHANNEL_ID, "Запросы на привязку трансляции", NotificationManager.IMPORTANCE_HIGH)
    )
}

private const val CHANNEL_ID = "lordenor_link_requests"
private const val SIMPLE_CHANNEL_ID = "lordenor_events"
internal const val NOTIFICATION_ID_BASE = 90_000
private const val SIMPLE_NOTIFICATION_ID_BASE = 3_000

/**
 * These are the action and extra names written into the broadcast intent for LinkResponseReceiver.
 */
internal const val ACTION_RESPOND = "com.lordenor.app.LINK_RESPOND"
internal const val EXTRA_LINK_ID = "linkId"
internal const val EXTRA_ACCEPT = "accept"
