/*
 * Animates the event list to its first item, but only when a newest event id is present.
 */
package com.lordenor.app.protocol

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToNewestEvent(
    newestEventId: Long?,
    eventsListState: LazyListState,
) {
    if (newestEventId != null) {
        eventsListState.animateScrollToItem(0)
    }
}
