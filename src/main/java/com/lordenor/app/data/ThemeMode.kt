/*
 * Lists exactly two theme modes, LIGHT and DARK, as enum constants.
 */
package com.lordenor.app.data

enum class ThemeMode { LIGHT, DARK }
