package com.lordenor.app.data

/** Relógio mestre em segundos: soma (ou, em contagem regressiva, subtrai até 0) o tempo decorrido se estiver rodando. */
fun BroadcastEntity.currentClockSeconds(nowMillis: Long = System.currentTimeMillis()): Int {
    val start = clockRunStartedAtMillis
    // Integer division drops partial seconds, so 2999 ms adds 2. Elapsed time only counts while
    // running with a start time set.
    val delta = if (clockRunning && start != null) ((nowMillis - start) / 1000).toInt() else 0
    // Countdown stops at 0 instead of going negative: 10 seconds with 15 elapsed gives 0, while
    // counting up gives 25.
    return if (clockCountdown) (clockSeconds - delta).coerceAtLeast(0) else clockSeconds + delta
}

/** Cronômetro mestre ao vivo: acumulado + tempo desde a última retomada (se ao vivo e não pausado). */
fun BroadcastEntity.currentLiveSeconds(nowMillis: Long = System.currentTimeMillis()): Int {
    val start = liveStartedAtMillis
    // Time spent paused is never counted; only the accumulated total is returned.
    if (!isLive || isPaused || start == null) return liveAccumulatedSeconds
    val delta = ((nowMillis - start) / 1000).toInt()
    return liveAccumulatedSeconds + delta
}

/** Gera abreviação automática: primeiros 6 caracteres do nome do time, em maiúsculas. */
fun defaultAbbreviation(name: String): String = name.take(6).uppercase()

/** Abreviação do time 1: usa a configurada ou gera automaticamente a partir do nome. */
val BroadcastEntity.teamOneAbbrev: String
    get() = teamOneAbbreviation.ifBlank { defaultAbbreviation(teamOneName) }

/** Abreviação do time 2: usa a configurada ou gera automaticamente a partir do nome. */
val BroadcastEntity.teamTwoAbbrev: String
    get() = teamTwoAbbreviation.ifBlank { defaultAbbreviation(teamTwoName) }

/** Parseia string "255|4294901760|..." de volta para lista de colors (ARGB como Long). */
fun String.parseColorList(): List<Long> =
    split("|").mapNotNull { it.trim().toLongOrNull() }

/** Serializa lista de colors para string "255|4294901760|...". */
fun List<Long>.joinCustomColors(): String =
    joinToString("|")
