package com.lordenor.app.data

/**
 * Holds one broadcast's settings plus its scoreboard, clock and stream state; as a data class it
 * compares by every field. Colors are Long because literals like 0xFF1974B0 exceed Int.MAX_VALUE.
 */
data class BroadcastEntity(
    val id: Long = 0,
    val title: String,
    val destination: String = "VK",
    val rtmpServer: String,
    val rtmpKey: String,
    val createdAt: Long,
    val teamOneName: String = "Первая команда",
    val teamTwoName: String = "Вторая команда",
    val teamOneAbbreviation: String = "",
    val teamTwoAbbreviation: String = "",
    val teamOneColor: Long = 0xFF1974B0,
    val teamTwoColor: Long = 0xFFC13B31,
    val halfMinutes: Int = 25,
    val commentatorName: String = "",
    val bottomText: String = "",
    val bottomTextIsMarquee: Boolean = false,
    val scoreboardBackgroundBlack: Boolean = true,
    val maxFoulCirclesShown: Int = 5,
    val showLogo: Boolean = true,
    val teamOneScore: Int = 0,
    val teamTwoScore: Int = 0,
    val teamOneFouls: Int = 0,
    val teamTwoFouls: Int = 0,
    val period: Int = 1,
    val clockSeconds: Int = 0,
    val clockRunStartedAtMillis: Long? = null,
    val clockRunning: Boolean = false,
    val clockCountdown: Boolean = false,
    val micEnabled: Boolean = true,
    val useFrontCamera: Boolean = false,
    val stabilizationEnabled: Boolean = true,
    val isLive: Boolean = false,
    val isPaused: Boolean = false,
    val liveStartedAtMillis: Long? = null,
    val liveAccumulatedSeconds: Int = 0,
    val isFinished: Boolean = false,
    val serverId: String? = null,
    val linkId: String? = null
)
