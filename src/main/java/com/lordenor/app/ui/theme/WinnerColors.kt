/*
 * Fixed opaque ARGB colors in paired light and dark sets; Theme.kt maps each one onto a Material
 * color role.
 */
package com.lordenor.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color tokens for the light and dark palettes.
 */
object WinnerColors {
    // ── Light ──
    val LightBg            = Color(0xFFFFFFFF)
    /**
     * Same value as LightBg, so the light background and surface look identical, and cards stand
     * apart only through LightSurface2 and LightOutline.
     */
    val LightSurface       = Color(0xFFFFFFFF)
    val LightSurface2      = Color(0xFFEEF1F8)
    val LightText          = Color(0xFF101B33)
    val LightTextMuted     = Color(0xFF57647D)
    val LightAccent        = Color(0xFF1974B0)
    val LightGold          = Color(0xFF9C6B0E)
    val LightGood          = Color(0xFF1C8F52)
    val LightBad           = Color(0xFFC13B31)
    val LightOutline       = Color(0xFFC7CEDA)

    // ── Dark ──
    val DarkBg             = Color(0xFF0A1830)
    /**
     * The dark tones get lighter step by step, from DarkBg to DarkSurface to DarkSurface2.
     */
    val DarkSurface        = Color(0xFF0F2140)
    val DarkSurface2       = Color(0xFF142B52)
    val DarkText           = Color(0xFFEDF2FA)
    val DarkTextMuted      = Color(0xFF7C93B3)
    val DarkAccent         = Color(0xFF1E9FE0)
    val DarkGold           = Color(0xFFE8B339)
    val DarkGood           = Color(0xFF3FBF77)
    val DarkBad            = Color(0xFFE0574F)
    val DarkOutline        = Color(0xFF3A4A66)
}
