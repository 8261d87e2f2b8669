package com.lordenor.app.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Holds the latest link request push until the UI clears it. */
object PendingLinkRequests {
    private val _current = MutableStateFlow<LinkRequestPush?>(null)
    val current: StateFlow<LinkRequestPush?> = _current

    fun offer(request: LinkRequestPush) {
        _current.value = request
    }

    fun clear(linkId: String) {
        // Only a matching id is cleared, so dismissing an older request keeps a newer one.
        if (_current.value?.linkId == linkId) _current.value = null
    }
}
