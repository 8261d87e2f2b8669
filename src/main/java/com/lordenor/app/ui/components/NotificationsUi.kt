/*
 * Provides the notification UI: a panel drawn over the current screen and the row composable
 * shared with the full notifications screen. The panel fills its modifier's area with a dimming
 * scrim. On it sits a card anchored to the top end, holding a height-capped list and a footer with
 * "mark all read" and "show all". Every action goes to caller callbacks, so the panel keeps no
 * state beyond its interaction sources. Rows mark unread items with a dot and a bold title and
 * print createdAt as a short local date and time.
 */
package com.lordenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lordenor.app.data.NotificationDto
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Панель уведомлений поверх экрана (открывается колокольчиком): затемнение на весь экран
 * и карточка с последними уведомлениями. Тап по затемнению закрывает панель.
 */
@Composable
fun NotificationsPanel(
    notifications: List<NotificationDto>,
    onOpen: (NotificationDto) -> Unit,
    onMarkAllRead: () -> Unit,
    onViewAll: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The scrim is clickable without a ripple (indication = null) and calls onDismiss; remember
    // keeps one interaction source across recompositions.
    Box(
        modifier
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
    ) {
        // The card is pushed 56 dp down from the scrim's top edge and keeps 12 dp side margins
        // while filling the width.
        Card(
            Modifier
                .align(Alignment.TopEnd)
                .padding(top = 56.dp, start = 12.dp, end = 12.dp)
                .fillMaxWidth()
                // Taps on the card itself must not reach the scrim behind it.
                .clickable(remember { MutableInteractionSource() }, indication = null) {},
        ) {
            Text(
                "Уведомления",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
            )
            if (notifications.isEmpty()) {
                Text(
                    "Уведомлений нет",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(16.dp),
                )
            } else {
                // The list is capped at 360 dp, so a long list scrolls inside the card while the
                // footer stays visible.
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    items(notifications, key = { it.id }) { item -> NotificationRow(item) { onOpen(item) } }
                }
            }
            HorizontalDivider()
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Uses the same rule as the full screen: the button is disabled when no item has
                // readAt == null, which includes an empty list.
                TextButton(onClick = onMarkAllRead, enabled = notifications.any { it.readAt == null }, content = notificationsMarkAllReadText)
                TextButton(onClick = onViewAll, content = notificationsShowAllText)
            }
        }
    }
}

/**
 * Prints day.month and 24-hour time without a year; for example, 5 March at 14:07 prints "05.03
 * 14:07". A single instance is shared by every row and uses the default time zone and the locale
 * current when it is created.
 */
private val notificationTime = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault())

/** Строка уведомления: непрочитанное (readAt == null) — с точкой и жирным заголовком. */
@Composable
internal fun NotificationRow(item: NotificationDto, onClick: () -> Unit) {
    // A null readAt is the only unread signal, and it drives both the dot colour and the title
    // weight.
    val unread = item.readAt == null
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The dot is always laid out, transparent for read items, so titles line up whether an
        // item is read or not.
        Box(
            Modifier
                .padding(top = 6.dp)
                .size(8.dp)
                .background(if (unread) MaterialTheme.colorScheme.primary else Color.Transparent, CircleShape),
        )
        Column(Modifier.weight(1f)) {
            Text(item.title, fontWeight = if (unread) FontWeight.Bold else FontWeight.Normal)
            // A blank body is skipped, leaving a two-line row of title and time.
            if (item.body.isNotBlank()) {
                Text(item.body, style = MaterialTheme.typography.bodySmall)
            }
            // Date(Long) takes createdAt as milliseconds since the epoch.
            Text(
                notificationTime.format(Date(item.createdAt)),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
