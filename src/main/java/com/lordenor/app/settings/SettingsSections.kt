/*
 * Builds the Settings screen's sections. SettingsSection puts the caller's items in a titled card.
 * BackgroundWorkSection is one such body: it shows whether battery optimization is lifted for the
 * app and offers a button that opens the exemption prompt. It keeps two pieces of remembered
 * state, the last-read exemption flag and whether the prompt is open. The flag is read at first
 * composition and again on every resume, so a change made in system settings appears when the user
 * returns.
 */
package com.lordenor.app.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.lordenor.app.ui.components.BatteryOptimizationPrompt
import com.lordenor.app.ui.components.isIgnoringBatteryOptimizations

/** Раздел Настроек: заголовок и карточка с элементами. */
@Composable
fun SettingsSection(title: String, items: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(
            title,
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(start = 4.dp, bottom = 6.dp),
        )
        Card(Modifier.fillMaxWidth()) {
            // The items lambda runs inside the card's inner column, so consecutive composables it
            // emits are spaced 8 dp apart.
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { items() }
        }
    }
}

/** «Работа в фоне»: состояние ограничения батареи и «Разрешить» (просьба снять его). */
@Composable
fun BackgroundWorkSection() {
    val ctx = LocalContext.current
    // The initializer runs only on first composition, because remember keeps the value across
    // recompositions; after that the flag changes only through the resume effect below.
    var ignoring by remember { mutableStateOf(isIgnoringBatteryOptimizations(ctx)) }
    var prompt by remember { mutableStateOf(false) }
    // Re-read on return from the system screen, where the user may have changed it.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { ignoring = isIgnoringBatteryOptimizations(ctx) }
    if (ignoring) {
        Text("Ограничения батареи сняты — приложение работает в фоне без перерывов.")
    } else {
        Text(
            "Android может остановить трансляцию или протокол в фоне, чтобы сэкономить батарею.",
            style = MaterialTheme.typography.bodyMedium,
        )
        // The click only opens the prompt; the flag is left alone until the next resume re-reads
        // it.
        OutlinedButton(onClick = { prompt = true }, content = SettingsScreenLabels.allowButtonLabel)
    }
    // The dialog sits outside the if/else, so it stays composed even if the flag turns true while
    // it is open; only its onDismiss closes it.
    if (prompt) BatteryOptimizationPrompt(onDismiss = { prompt = false })
}
