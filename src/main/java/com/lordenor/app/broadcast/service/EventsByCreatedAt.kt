package com.lordenor.app.broadcast.service

import com.lordenor.app.data.MatchEventEntity

private class EventsByCreatedAt : Comparator<MatchEventEntity> {
    /**
     * Sorts oldest first by createdAt. Equal timestamps compare as equal.
     */
    override fun compare(a: MatchEventEntity, b: MatchEventEntity): Int = a.createdAt.compareTo(b.createdAt)
}
