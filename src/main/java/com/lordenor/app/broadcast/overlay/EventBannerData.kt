package com.lordenor.app.broadcast.overlay

/**
 * One event banner on the stream: a goal, a scored penalty or a card. [number] and [assistName]
 * are null when unknown; [teamColor] is ARGB as a Long, like the broadcast's team colours.
 */
data class EventBannerData(
    val type: String,
    val playerName: String,
    val number: String?,
    val assistName: String?,
    val isOwnGoal: Boolean,
    val teamColor: Long,
)
