/*
 * Shows every notification full screen, reading NotificationsCenter.items as Compose state so the
 * list recomposes whenever that flow emits. The lazy list starts with a "mark all read" action.
 * Then comes an empty-state text when there is nothing to show, then one row and divider per
 * notification. Tapping a row passes that notification to the caller's onOpen, and this screen
 * does no navigation itself.
 */
package com.lordenor.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lordenor.app.data.NotificationDto
import com.lordenor.app.data.NotificationsCenter
import com.lordenor.app.ui.components.AppTopBar
import com.lordenor.app.ui.components.NotificationRow
import com.lordenor.app.ui.components.notificationsMarkAllReadText

/** Все уведомления (маршрут «notifications», из панели — «Показать все»). */
@Composable
fun NotificationsScreen(onOpen: (NotificationDto) -> Unit) {
    val ctx = LocalContext.current
    // The flow is collected while the screen is composed, and the current snapshot drives both the
    // button's enabled state and the rows.
    val items by NotificationsCenter.items.collectAsState()
    Scaffold(topBar = { AppTopBar("Уведомления") }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item {
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
                    // Enabled only while some item has readAt == null; for an empty list any() is
                    // false, so the button is disabled.
                    TextButton(
                        onClick = { NotificationsCenter.markAllRead(ctx) },
                        enabled = items.any { it.readAt == null },
                        content = notificationsMarkAllReadText,
                    )
                }
            }
            // Adds an extra lazy item only when the list is empty; the header row above is still
            // shown.
            if (items.isEmpty()) item {
                Text(
                    "Уведомлений нет",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(16.dp),
                )
            }
            // Rows are keyed by id so they keep their identity when the list changes; ids must be
            // unique within the list, since LazyColumn does not accept duplicate keys.
            items(items, key = { it.id }) { item ->
                NotificationRow(item) { onOpen(item) }
                HorizontalDivider()
            }
        }
    }
}
