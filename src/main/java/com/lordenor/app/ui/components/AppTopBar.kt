/*
 * Draws the top app bar shared by the screens. It collects NotificationsCenter.unread so the
 * bell's badge recomposes with the count. The bell opens or closes the notification panel through
 * NotificationsCenter.togglePanel instead of navigating.
 */
package com.lordenor.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.lordenor.app.data.NotificationsCenter

/** Top bar of the screens: the title, a back arrow when [onBack] is given, and the notification bell with the unread count. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(title: String, onBack: (() -> Unit)? = null) {
    val unread by NotificationsCenter.unread.collectAsState()
    TopAppBar(
        title = { Text(title) },
        navigationIcon = { onBack?.let { IconButton(onClick = it) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") } } },
        actions = {
            IconButton(onClick = { NotificationsCenter.togglePanel() }) {
                // The badge appears only for a count above zero; for example, unread = 3 shows
                // "3", and 0 shows the bare icon.
                BadgedBox(badge = { if (unread > 0) Badge { Text(unread.toString()) } }) {
                    notificationsIcon()
                }
            }
        },
    )
}
