package com.lordenor.app.broadcast.overlay

import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.currentClockSeconds
import com.lordenor.app.data.teamOneAbbrev
import com.lordenor.app.data.teamTwoAbbrev

/** What the scoreboard of the NORMAL scene shows. Colours are ARGB as Long. */
data class OverlayState(
    val teamOneName: String,
    val teamTwoName: String,
    val teamOneAbbrev: String,
    val teamTwoAbbrev: String,
    val teamOneColor: Long,
    val teamTwoColor: Long,
    val teamOneScore: Int,
    val teamTwoScore: Int,
    val teamOneFouls: Int,
    val teamTwoFouls: Int,
    val maxFoulCirclesShown: Int,
    val period: Int,
    val clockSeconds: Int,
    val showLogo: Boolean,
    val scoreboardBackgroundBlack: Boolean,
    val commentatorName: String,
    val bottomText: String,
    val bottomTextIsMarquee: Boolean,
)

/** The scoreboard for this broadcast; the clock is the broadcast's own unless one is given. */
fun BroadcastEntity.toOverlayState(clockSeconds: Int = currentClockSeconds()): OverlayState =
    OverlayState(
        teamOneName, teamTwoName, teamOneAbbrev, teamTwoAbbrev, teamOneColor, teamTwoColor,
        teamOneScore, teamTwoScore, teamOneFouls, teamTwoFouls, maxFoulCirclesShown, period, clockSeconds,
        showLogo, scoreboardBackgroundBlack, commentatorName, bottomText, bottomTextIsMarquee,
    )
