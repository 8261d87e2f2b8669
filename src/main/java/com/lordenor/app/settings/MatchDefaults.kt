package com.lordenor.app.settings

/** Настройки по умолчанию для нового матча (копируются в матч при создании). */
data class MatchDefaults(val halfLengthMinutes: Int, val countFouls: Boolean)
