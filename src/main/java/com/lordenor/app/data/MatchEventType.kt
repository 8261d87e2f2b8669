/*
 * Fixed string codes naming each kind of match event, from goals to red cards.
 */
package com.lordenor.app.data

object MatchEventType {
    const val GOAL = "GOAL"
    const val PENALTY_SCORED = "PENALTY_SCORED"
    const val PENALTY_MISSED = "PENALTY_MISSED"
    const val FOUL = "FOUL"
    const val YELLOW_CARD = "YELLOW_CARD"
    const val RED_CARD = "RED_CARD"
}
