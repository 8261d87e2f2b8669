@file:JvmName("MatchEntityKt")

package com.lordenor.app.data

import kotlin.ranges.coerceAtLeast

fun MatchEntity.currentElapsedSeconds(nowMillis: Long = System.currentTimeMillis()): Int {
    val started = runStartedAtMillis
    return if (isRunning && started != null) {
        elapsedSeconds + ((nowMillis - started) / 1000).toInt()
    } else {
        elapsedSeconds
    }
}

fun MatchEntity.currentMatchMinute(nowMillis: Long = System.currentTimeMillis()): Int {
    // Minutes start at 1 and add earlier full halves: half 2 of 25 minutes with 90 s elapsed gives
    // 25 + 1 + 1 = 27.
    return (half - 1).coerceAtLeast(0) * halfLengthMinutes + (currentElapsedSeconds(nowMillis) / 60) + 1
}

fun MatchEntity.assistantRefereeList(): List<String> {
    return assistantReferees
        .split("|")
        .map { it.trim() }
        .filter { it.isNotBlank() }
}

fun List<String>.joinAssistantReferees(): String {
    return joinToString("|") { it.trim() }
}
