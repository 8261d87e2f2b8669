/*
 * Holds the device's notification list, unread count and panel open flag as app-wide StateFlows
 * for the UI to observe. refresh swaps in the server's list and count. markAllRead and markRead
 * change the local state first, then send the change on an IO coroutine and overwrite the unread
 * count with the server's reply. When the API returns null, the local values stay as they were.
 */
package com.lordenor.app.data

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

object NotificationsCenter {

    /**
     * SupervisorJob keeps one failed request from cancelling the scope, so later launches still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _items = MutableStateFlow<List<NotificationDto>>(emptyList())
    val items: StateFlow<List<NotificationDto>> = _items

    private val _unread = MutableStateFlow(0)
    val unread: StateFlow<Int> = _unread

    private val _panelOpen = MutableStateFlow(false)
    val panelOpen: StateFlow<Boolean> = _panelOpen

    fun togglePanel() { _panelOpen.value = !_panelOpen.value }
    fun closePanel() { _panelOpen.value = false }

    fun refresh(context: Context) {
        val deviceId = AppPreferences.deviceId(context)
        scope.launch {
            val response = LordenorApi.notifications(deviceId) ?: return@launch
            _items.value = response.items
            _unread.value = response.unread
        }
    }

    fun markAllRead(context: Context) {
        val deviceId = AppPreferences.deviceId(context)
        val now = System.currentTimeMillis()
        _items.value = _items.value.map {
            if (it.readAt == null) it.copy(readAt = now) else it
        }
        _unread.value = 0
        scope.launch {
            val response = LordenorApi.markNotificationsRead(deviceId, all = true)
                ?: return@launch
            // The server's count replaces the optimistic zero set above.
            _unread.value = response.unread
        }
    }

    fun markRead(context: Context, id: String) {
        val deviceId = AppPreferences.deviceId(context)
        val now = System.currentTimeMillis()
        // Only act when there is still an unread notification with this id
        if (_items.value.none { it.id == id && it.readAt == null }) return
        _items.value = _items.value.map {
            if (it.id == id) it.copy(readAt = now) else it
        }
        // Clamped so the count never goes negative: 0 stays 0 instead of becoming -1. The server's
        // reply then sets the real value.
        _unread.value = (_unread.value - 1).coerceAtLeast(0)
        scope.launch {
            val response = LordenorApi.markNotificationsRead(deviceId, ids = listOf(id))
                ?: return@launch
            _unread.value = response.unread
        }
    }
}
