/*
 * Lists matches in two tabs, opens a match, deletes one after confirmation and starts a new one
 * from two teams. Both view models' flows are collected as Compose state, and three remembered
 * values drive the UI: the tab index picks the active or finished list, a non-null `toDelete`
 * shows the delete dialog, and `showCreate` shows the new-match dialog. In that dialog each team
 * is held as a name plus an optional saved-team id, which `TeamPicker` sets together. Starting
 * passes both pairs to `startMatch`, whose callback closes the dialog and navigates to the new
 * match's overview.
 */
package com.lordenor.app.protocol

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordenor.app.data.TeamWithCount
import com.lordenor.app.ui.components.AppTopBar
import com.lordenor.app.ui.components.DemoRibbonOverlay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The pattern gives the day number, the short Russian month name and 24-hour time. It is built
 * once at file level and reused by every row.
 */
private val matchDateFormat = SimpleDateFormat("d MMM, HH:mm", Locale("ru"))

/**
 * Вкладка «Протокол матча»: активные и завершённые матчи, новый матч из двух команд
 * (сохранённых или новых), удаление матча.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProtocolHomeScreen(
    onOpenMatchOverview: (Long) -> Unit,
    onOpenMatchResult: (Long) -> Unit,
    model: TeamListViewModel = viewModel(),
    newMatchModel: NewMatchViewModel = viewModel(),
) {
    // Each `collectAsState` recomposes the screen when its flow emits, so the lists and the team
    // chips update without any other refresh.
    val active by model.activeMatches.collectAsState()
    val finished by model.finishedMatches.collectAsState()
    val teams by newMatchModel.teams.collectAsState()
    // These use `remember` rather than `rememberSaveable`, so they survive recomposition but reset
    // when the composable leaves the composition.
    var selectedTab by remember { mutableStateOf(0) }
    var showCreate by remember { mutableStateOf(false) }
    var toDelete by remember { mutableStateOf<MatchListItem?>(null) }

    DemoRibbonOverlay {
    // `WindowInsets(0)` stops the Scaffold adding system-bar insets to its content, so `padding`
    // holds only the top bar's space.
    Scaffold(
        topBar = { AppTopBar("Протокол матча") },
        floatingActionButton = {
            FloatingActionButton(onClick = { showCreate = true }) { Icon(Icons.Filled.Add, "Новый матч") }
        },
        contentWindowInsets = WindowInsets(0),
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            PrimaryTabRow(selectedTabIndex = selectedTab) {
                Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("Активные") })
                Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("Завершённые") })
            }
            // The list is picked again on every recomposition, so switching tabs needs no further
            // state.
            val list = if (selectedTab == 0) active else finished
            if (list.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        if (selectedTab == 0) "Активных матчей нет" else "Завершённых матчей пока нет",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Keying by match id keeps each row's identity when a match is deleted or the
                    // list reorders. The ids must be unique within a list, because `LazyColumn`
                    // rejects a key that is used twice.
                    items(list, key = { it.match.id }) { item ->
                        // A finished match opens its summary, an active one its overview.
                        MatchRow(
                            item,
                            onClick = {
                                if (item.match.isFinished) onOpenMatchResult(item.match.id)
                                else onOpenMatchOverview(item.match.id)
                            },
                            onDelete = { toDelete = item },
                        )
                    }
                }
            }
        }
    }
    }  // DemoRibbonOverlay

    // Confirming deletes the match and clears `toDelete`. Dismissing or Cancel only clears it, so
    // nothing is deleted.
    toDelete?.let { item ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            confirmButton = {
                TextButton(onClick = { model.deleteMatch(item.match); toDelete = null }) { Text("Удалить") }
            },
            dismissButton = { TextButton(onClick = { toDelete = null }) { Text("Отмена") } },
            title = { Text("Удалить матч?") },
            text = { Text("«${item.teamOneName} — ${item.teamTwoName}» и его протокол будут удалены.") },
        )
    }

    if (showCreate) {
        // The dialog stays open until `startMatch` calls back with the new id. If `startMatch`
        // never calls back, the dialog simply remains on screen.
        NewMatchDialog(
            teams = teams,
            onDismiss = { showCreate = false },
            onStart = { nameOne, idOne, nameTwo, idTwo ->
                newMatchModel.startMatch(nameOne, idOne, nameTwo, idTwo) { id ->
                    showCreate = false
                    // A new match is never finished, so it goes straight to the overview rather
                    // than the summary.
                    onOpenMatchOverview(id)
                }
            },
        )
    }
}

@Composable
private fun MatchRow(item: MatchListItem, onClick: () -> Unit, onDelete: () -> Unit) {
    // The whole card is clickable; the delete icon is a separate click target inside it.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Row(Modifier.padding(start = 14.dp, top = 6.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // `weight(1f)` gives the text all the width the delete button leaves, which keeps the
            // button at the row's end.
            Column(Modifier.weight(1f)) {
                Text("${item.teamOneName} — ${item.teamTwoName}", style = MaterialTheme.typography.bodyLarge)
                // `createdAt` is handed to `Date(Long)`, so it is read as epoch milliseconds. The
                // line reads as the score "2 : 1", then a dot, then the formatted time.
                Text(
                    "${item.match.teamOneScore} : ${item.match.teamTwoScore} · " +
                        matchDateFormat.format(Date(item.match.createdAt)),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // This only marks the row for the confirmation dialog; the actual deletion happens in
            // `ProtocolHomeScreen`.
            IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, "Удалить матч") }
        }
    }
}

/**
 * Две команды: название вводится или выбирается из сохранённых. Выбранная команда передаётся
 * с id; изменённое название делает её новой командой.
 */
@Composable
private fun NewMatchDialog(
    teams: List<TeamWithCount>,
    onDismiss: () -> Unit,
    onStart: (String, Long?, String, Long?) -> Unit,
) {
    var nameOne by remember { mutableStateOf("") }
    // A null id means the name was typed, so the team is new; a non-null id is a saved team picked
    // from the chips.
    var idOne by remember { mutableStateOf<Long?>(null) }
    var nameTwo by remember { mutableStateOf("") }
    var idTwo by remember { mutableStateOf<Long?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Новый матч") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The picker always reports name and id together, so the pair cannot get out of
                // step.
                TeamPicker("Команда 1", nameOne, idOne, teams) { name, id -> nameOne = name; idOne = id }
                Spacer(Modifier.height(6.dp))
                TeamPicker("Команда 2", nameTwo, idTwo, teams) { name, id -> nameTwo = name; idTwo = id }
                // startMatch ignores the same team twice; the hint says why nothing happens.
                if (idOne != null && idOne == idTwo) {
                    // The hint checks only ids. Two identical typed names have null ids, so they
                    // do not trigger it.
                    Text("Выберите две разные команды", color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onStart(nameOne, idOne, nameTwo, idTwo) },
                enabled = nameOne.isNotBlank() && nameTwo.isNotBlank(),
            ) { Text("Начать") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
    )
}

/**
 * Typing reports the text with a null id, which drops any chip selection. Example: tapping chip
 * "Спартак" with id 5 gives ("Спартак", 5); then typing one more letter gives ("Спартакх", null),
 * and no chip is highlighted.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TeamPicker(
    label: String,
    name: String,
    selectedId: Long?,
    teams: List<TeamWithCount>,
    onChange: (String, Long?) -> Unit,
) {
    OutlinedTextField(
        value = name,
        onValueChange = { onChange(it, null) },
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    // The chip row appears only when saved teams exist, and it scrolls sideways when the chips do
    // not fit.
    if (teams.isNotEmpty()) {
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // A chip is selected when its id equals `selectedId`, so at most one chip per picker
            // is highlighted. Each label shows the team name and its player count.
            teams.forEach { t ->
                FilterChip(
                    selected = t.id == selectedId,
                    onClick = { onChange(t.name, t.id) },
                    label = { Text("${t.name} (${t.playerCount})") },
                )
            }
        }
    }
}
