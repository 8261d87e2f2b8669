/*
 * Shows a scrollable pre-stream checklist of fixed cards with a bottom action bar that holds a
 * "don't show again" checkbox and a start button. The checkbox state lives only in this composable
 * until the button is pressed, when it is handed to PreflightChecklistViewModel.setSkipNextTime
 * and then onLive is called. The cards come from the file-level items list, so the screen has no
 * loading or empty state of its own.
 */
package com.lordenor.app.broadcast

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.DoNotDisturbOn
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordenor.app.ui.components.StickyActionBar

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PreflightChecklistScreen(
    broadcastId: Long,
    onBack: () -> Unit,
    onLive: () -> Unit,
    model: PreflightChecklistViewModel = viewModel(),
) {
    // Held with remember, not rememberSaveable, so it survives recomposition but resets to false
    // when the screen leaves composition or the activity is recreated. Nothing in this screen
    // reads a stored preference back, so the box always starts unchecked.
    var skipNextTime by remember { mutableStateOf(false) }

    // Zero contentWindowInsets stop the Scaffold from adding system-bar insets, so the padding
    // passed to the content reflects only the top bar.
    Scaffold(
        topBar = { PreflightChecklistScreenLabels.topBar(onBack) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives this column all height left over after the action bar, which keeps
            // the bar pinned at the bottom while only the cards scroll. The 14dp padding comes
            // after verticalScroll, so it sits inside the scrolling area and scrolls with the
            // cards.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Cards appear in the order of the items list, one per entry, with no keys because
                // the list never changes at runtime.
                items.forEach { item ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        Row(
                            modifier = Modifier.padding(10.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Each icon is decorative because the title beside it carries the
                            // meaning, so it passes a null content description.
                            Icon(
                                imageVector = item.icon,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary,
                            )
                            Column {
                                Text(
                                    text = item.title,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                Text(
                                    text = item.description,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
            }

            StickyActionBar {
                // Making the whole row clickable lets a tap on the label toggle the choice as
                // well. The row's handler flips the value, for example false becomes true, while
                // the checkbox sets it to the value it reports, so both paths write the same
                // state.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            skipNextTime = !skipNextTime
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Checked state is fully controlled by skipNextTime, so the box redraws only
                    // after the state changes through one of the two handlers.
                    Checkbox(
                        checked = skipNextTime,
                        onCheckedChange = {
                            skipNextTime = it
                        },
                    )
                    // The label reads "Don't show again". It has no click handler of its own and
                    // relies on the row's clickable to toggle.
                    Text(
                        "Больше не показывать",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // The skip choice is persisted only here, when the user confirms. Leaving the
                // screen any other way discards the checkbox state. It is saved before onLive()
                // so the preference is written before navigation moves on.
                Button(
                    onClick = {
                        model.setSkipNextTime(skipNextTime)
                        onLive()
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Я готов, стартовать")
                }
            }
        }
    }
}

/**
 * Plain holder for one card's icon, title and description, private to this file.
 */
private data class ChecklistItem(val icon: ImageVector, val title: String, val description: String)

/**
 * Built once when the file's top-level state is initialised and shared by every composition.
 * Reordering, adding or removing entries here changes the cards directly, with no other code to
 * update.
 */
private val items = listOf(
    ChecklistItem(Icons.Filled.CameraAlt,"Закрепите телефон", "Штатив или держатель, повыше и без препятствий в кадре — картинка не должна дрожать"),
    ChecklistItem(Icons.Filled.SignalCellularAlt,"Проверьте связь", "5G или уверенный 4G, либо надёжный Wi-Fi. Закройте лишние приложения перед стартом"),
    ChecklistItem(Icons.Filled.Mic,"Звук", "Внешний микрофон даст более чистый звук. Держитесь подальше от колонок с музыкой"),
    ChecklistItem(Icons.Filled.BatteryChargingFull,"Зарядите телефон", "Не ниже 90%, лучше — powerbank под рукой на весь матч"),
    ChecklistItem(Icons.Filled.DoNotDisturbOn,"Уберите отвлечения", "Включите «Не беспокоить», чтобы звонки и уведомления не прервали эфир"),
)
