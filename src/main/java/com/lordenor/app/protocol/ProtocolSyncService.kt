/*
 * Runs a foreground service that exists only to post an ongoing notification while a match
 * protocol is open. `start` sends the title in an intent extra through `startForegroundService`.
 * `onStartCommand` then creates the channel, builds the notification, which opens the app's launch
 * activity when tapped, and promotes the service to the foreground. `stop` ends it.
 */
package com.lordenor.app.protocol

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

/**
 * Служба переднего плана, пока открыт протокол матча: держит процесс живым при выключенном
 * экране, чтобы пинг сервера и отправка протокола на трансляцию (циклы MatchViewModel) не
 * останавливались. Сама по сети ничего не делает — только уведомление.
 */
class ProtocolSyncService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Creating a channel whose id already exists does not make a second one, so this is safe
        // to repeat on every start.
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Протокол матча", NotificationManager.IMPORTANCE_LOW),
        )
        val openApp = PendingIntent.getActivity(
            this, 0, packageManager.getLaunchIntentForPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Протокол «${intent?.getStringExtra(EXTRA_TITLE) ?: "Матч"}» открыт")
            .setContentText("Протокол передаётся на трансляцию, даже если экран погас")
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
            .setContentIntent(openApp)
            .build()
        // A service launched with `startForegroundService` must call `startForeground` promptly or
        // the system stops it with an error. The data-sync type must match the service's manifest
        // declaration.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        // `START_NOT_STICKY` means the system does not recreate the service after killing it; only
        // `start` brings it back.
        return START_NOT_STICKY
    }

    /**
     * Binding is not supported; the service is driven only by start and stop intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "protocol_sync"
        private const val NOTIFICATION_ID = 1002
        private const val EXTRA_TITLE = "title"

        /** [title] — «Команда 1 — Команда 2», для уведомления. */
        fun start(context: Context, title: String) {
            // A second call while the service runs delivers a new intent to `onStartCommand`,
            // which rebuilds the notification with the new title under the same id.
            ContextCompat.startForegroundService(
                context,
                Intent(context, ProtocolSyncService::class.java).putExtra(EXTRA_TITLE, title),
            )
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, ProtocolSyncService::class.java))
        }
    }
}
