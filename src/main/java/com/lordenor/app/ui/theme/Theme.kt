/*
 * Builds the app's Material 3 theme from two fixed color schemes and picks one by the given
 * ThemeMode. The schemes take most roles from WinnerColors tokens, with a few literal colors for
 * container tones. The same mode also sets the status bar icon appearance in a side effect, so the
 * palette and the system bar stay in step. Content reads the chosen scheme through MaterialTheme.
 */
package com.lordenor.app.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.lordenor.app.data.ThemeMode

/**
 * Light scheme: white text and icons sit on the accent, gold and good roles, and roles not named
 * here keep their lightColorScheme defaults.
 */
private val LightColors = lightColorScheme(
    primary = WinnerColors.LightAccent,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD9EAF5),
    onPrimaryContainer = WinnerColors.LightAccent,
    secondary = WinnerColors.LightGold,
    onSecondary = Color.White,
    tertiary = WinnerColors.LightGood,
    onTertiary = Color.White,
    background = WinnerColors.LightBg,
    onBackground = WinnerColors.LightText,
    surface = WinnerColors.LightSurface,
    onSurface = WinnerColors.LightText,
    surfaceVariant = WinnerColors.LightSurface2,
    onSurfaceVariant = WinnerColors.LightTextMuted,
    error = WinnerColors.LightBad,
    onError = Color.White,
    outline = WinnerColors.LightOutline,
    surfaceContainer = WinnerColors.LightSurface2,
    surfaceContainerHigh = Color(0xFFE4E9F2),
    surfaceContainerHighest = Color(0xFFDAE1EC),
    surfaceContainerLow = Color(0xFFF6F8FC),
    surfaceContainerLowest = Color.White,
)

/**
 * Dark scheme: on-colors for primary, secondary and tertiary reuse DarkBg, and surfaceContainer
 * maps to DarkSurface rather than DarkSurface2 as in the light scheme.
 */
private val DarkColors = darkColorScheme(
    primary = WinnerColors.DarkAccent,
    onPrimary = WinnerColors.DarkBg,
    primaryContainer = Color(0xFF123A5C),
    onPrimaryContainer = WinnerColors.DarkAccent,
    secondary = WinnerColors.DarkGold,
    onSecondary = WinnerColors.DarkBg,
    tertiary = WinnerColors.DarkGood,
    onTertiary = WinnerColors.DarkBg,
    background = WinnerColors.DarkBg,
    onBackground = WinnerColors.DarkText,
    surface = WinnerColors.DarkSurface,
    onSurface = WinnerColors.DarkText,
    surfaceVariant = WinnerColors.DarkSurface2,
    onSurfaceVariant = WinnerColors.DarkTextMuted,
    error = WinnerColors.DarkBad,
    onError = Color.White,
    outline = WinnerColors.DarkOutline,
    surfaceContainer = WinnerColors.DarkSurface,
    surfaceContainerHigh = Color(0xFF122647),
    surfaceContainerHighest = WinnerColors.DarkSurface2,
    surfaceContainerLow = Color(0xFF0D1C38),
    surfaceContainerLowest = WinnerColors.DarkBg,
)

/**
 * Material 3 theme for the app. Uses the dark palette unless a
 * non-dark [ThemeMode] is given.
 */
@Composable
fun LordenorTheme(
    mode: ThemeMode = ThemeMode.DARK,
    content: @Composable () -> Unit
) {
    val scheme = if (mode == ThemeMode.DARK) DarkColors else LightColors

    // Match the status bar icon color to the in-app theme rather than the
    // system's dark-mode setting: light icons in dark mode, dark otherwise.
    val view = LocalView.current
    // Tool previews run in edit mode with no real window, so the status bar call is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the flag is applied again
        // whenever mode changes.
        SideEffect {
            // If the view's context is not an Activity, the cast yields null and the effect
            // returns without touching any bar.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            val controller = WindowCompat.getInsetsController(window, view)
            controller.isAppearanceLightStatusBars = (mode != ThemeMode.DARK)
        }
    }

    MaterialTheme(
        colorScheme = scheme,
        content = content
    )
}
