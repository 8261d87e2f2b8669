package com.lordenor.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.lordenor.app.data.LinkRequestPush

/**
 * Заявка на связку протокола и трансляции (пуш или уведомление link_request). Закрывается
 * только ответом: [onApprove] (true — принять, false — отклонить); пока идёт ответ ([busy]),
 * кнопки неактивны.
 */
@Composable
fun LinkRequestDialog(request: LinkRequestPush, busy: Boolean, onApprove: (Boolean) -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Запрос на привязку") },
        text = {
            Column {
                Text("Протокол: ${request.protocolName.ifBlank { "—" }}")
                Text("Трансляция: ${request.broadcastName.ifBlank { "—" }}")
                if (busy) LinearProgressIndicator()
            }
        },
        confirmButton = { Button(onClick = { onApprove(true) }, enabled = !busy) { Text("Принять") } },
        dismissButton = { TextButton(onClick = { onApprove(false) }, enabled = !busy, content = linkRequestDeclineText) },
    )
}
