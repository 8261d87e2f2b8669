/*
 * Pairs a MatchEntity with both team names for showing in a list.
 */
package com.lordenor.app.protocol

import com.lordenor.app.data.MatchEntity

data class MatchListItem(
    val match: MatchEntity,
    val teamOneName: String,
    val teamTwoName: String,
)
