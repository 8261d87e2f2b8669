package com.lordenor.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Holds one broadcast's settings plus its scoreboard, clock and stream state; as a data class it
 * compares by every field. Colors are Long because literals like 0xFF1974B0 exceed Int.MAX_VALUE.
 */
@Entity(tableName = "broadcasts")
data class BroadcastEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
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


/** Master clock in seconds: adds the elapsed time while running (or, counting down, subtracts it down to 0). */
fun BroadcastEntity.currentClockSeconds(nowMillis: Long = System.currentTimeMillis()): Int {
    val start = clockRunStartedAtMillis
    // Integer division drops partial seconds, so 2999 ms adds 2. Elapsed time only counts while
    // running with a start time set.
    val delta = if (clockRunning && start != null) ((nowMillis - start) / 1000).toInt() else 0
    // Countdown stops at 0 instead of going negative: 10 seconds with 15 elapsed gives 0, while
    // counting up gives 25.
    return if (clockCountdown) (clockSeconds - delta).coerceAtLeast(0) else clockSeconds + delta
}

/** Master live timer: accumulated time + time since the last resume (if live and not paused). */
fun BroadcastEntity.currentLiveSeconds(nowMillis: Long = System.currentTimeMillis()): Int {
    val start = liveStartedAtMillis
    // Time spent paused is never counted; only the accumulated total is returned.
    if (!isLive || isPaused || start == null) return liveAccumulatedSeconds
    val delta = ((nowMillis - start) / 1000).toInt()
    return liveAccumulatedSeconds + delta
}

/** Builds an automatic abbreviation: the first 6 characters of the team name, in upper case. */
fun defaultAbbreviation(name: String): String = name.take(6).uppercase()

/** Team one's abbreviation: the configured one, or one built automatically from the name. */
val BroadcastEntity.teamOneAbbrev: String
    get() = teamOneAbbreviation.ifBlank { defaultAbbreviation(teamOneName) }

/** Team two's abbreviation: the configured one, or one built automatically from the name. */
val BroadcastEntity.teamTwoAbbrev: String
    get() = teamTwoAbbreviation.ifBlank { defaultAbbreviation(teamTwoName) }

/** Parses a "255|4294901760|..." string back into a list of colors (ARGB as Long). */
fun String.parseColorList(): List<Long> =
    split("|").mapNotNull { it.trim().toLongOrNull() }

/** Serializes a list of colors into a "255|4294901760|..." string. */
fun List<Long>.joinCustomColors(): String =
    joinToString("|")
