/*
 * Checks and requests this app's exemption from Android battery optimization.
 * isIgnoringBatteryOptimizations asks PowerManager about the app's own package.
 * BatteryOptimizationPrompt is a dialog whose confirm button first tries the per-app system
 * request. If that fails, it falls back to the general optimization settings list, and it closes
 * the dialog either way.
 */
package com.lordenor.app.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** Снято ли с приложения ограничение батареи (Android не «усыпит» трансляцию и протокол в фоне). */
fun isIgnoringBatteryOptimizations(context: Context): Boolean =
    (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        .isIgnoringBatteryOptimizations(context.packageName)

/**
 * Просьба снять оптимизацию батареи: «Открыть» ведёт в системный запрос (или, если его нет,
 * в общий список оптимизации), «Не сейчас» просто закрывает.
 */
@Composable
fun BatteryOptimizationPrompt(onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Работа в фоне") },
        text = {
            Text(
                "Чтобы трансляция и протокол не прерывались при выключенном экране, " +
                    "разрешите приложению работать без ограничений батареи.",
            )
        },
        confirmButton = {
            TextButton(onClick = {
                runCatching {
                    // The request intent names this app through a package: URI, and NEW_TASK lets
                    // it start from the composition's context. Any exception thrown by
                    // startActivity, for example when no activity handles the action, is caught
                    // and leads to the fallback.
                    ctx.startActivity(
                        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${ctx.packageName}"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                }.onFailure {
                    // The fallback is wrapped as well, so if neither screen opens the click still
                    // ends by closing the dialog.
                    runCatching {
                        ctx.startActivity(
                            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    }
                }
                onDismiss()
            }, content = batteryOpenText)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = batteryNotNowText) },
    )
}
