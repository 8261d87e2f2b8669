/*
 * Shows a team editor with a name field, a team colour picker that includes user-made colours, and
 * an editable table of number and player rows, then saves the result through TeamRosterViewModel.
 * The view model loads the team for teamId and holds the colour and the player drafts, while the
 * screen keeps the name text locally and passes it to save. Custom colours are read from
 * AppPreferences once and written back after every add, edit, move or delete. Adding a row records
 * its key, and an effect scrolls to that row and focuses its number field once the row is in the
 * list. CompactField is the shared plate-style input behind every text field here.
 */
package com.lordenor.app.protocol

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.MAX_TEAM_COLORS
import com.lordenor.app.ui.components.StickyActionBar
import com.lordenor.app.ui.components.TeamColorCreatorDialog
import com.lordenor.app.ui.components.TeamColorRow
import kotlinx.coroutines.delay

/**
 * Компактное поле-плашка для таблицы составов. Пока значение пустое,
 * [label] показывается внутри плашки как подсказка.
 */
@Composable
private fun CompactField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    height: Dp = 44.dp,
    keyboardType: KeyboardType = KeyboardType.Text,
    textModifier: Modifier = Modifier,
) {
    // The Box stacks its children, drawing the hint first and the BasicTextField over it, so the
    // hint shows through an empty field; clip comes before background so the fill takes the
    // rounded shape.
    Box(
        modifier
            .height(height)
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The hint disappears as soon as the value has any character, a space included, since it
        // is a placeholder and not a label kept above the text.
        if (value.isEmpty()) Text(
            label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Sentence capitalization is requested for every keyboard type, the digit keyboard
        // included; textModifier is applied after fillMaxWidth so a caller can attach things such
        // as a focus requester to the text field itself rather than to the outer plate.
        BasicTextField(
            value = value,
            onValueChange = onChange,
            singleLine = true,
            textStyle = MaterialTheme.typography.bodyMedium.copy(
                color = MaterialTheme.colorScheme.onSurface,
            ),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                capitalization = KeyboardCapitalization.Sentences,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .then(textModifier),
        )
    }
}

/**
 * Экран редактирования состава команды: название, цвет (включая
 * пользовательские цвета) и таблица игроков «№ | Игрок».
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeamRosterScreen(
    teamId: Long, onBack: () -> Unit,
    model: TeamRosterViewModel = viewModel(),
) {
    // Keyed on teamId, so the load runs again only when a different team is opened, not on every
    // recomposition.
    LaunchedEffect(teamId) { model.load(teamId) }
    val team = model.team.collectAsState().value
    val ctx = LocalContext.current
    // Keyed on team?.id: the first composition has a null team and an empty name, and when the
    // loaded team arrives the key changes and the field is reset to the stored name; later typing
    // is kept until the team id changes.
    var name by remember(team?.id) { mutableStateOf(team?.name ?: "") }
    // Read once for the life of this composition; every change below writes the new list straight
    // back to preferences, separately from the Save button.
    var customColors by remember { mutableStateOf(AppPreferences.customTeamColors(ctx)) }
    var creating by remember { mutableStateOf(false) }
    // Index into customColors of the colour being edited; a non-null value opens the edit dialog
    // at the end of the screen.
    var editIndex by remember { mutableStateOf<Int?>(null) }
    val listState = rememberLazyListState()
    // Ключ строки, в поле «№» которой нужно перевести фокус после её
    // добавления по «+». Если строки в списке уже нет, ожидание сбрасывается.
    var pendingFocusKey by remember { mutableStateOf<Int?>(null) }
    // Holds one FocusRequester per row localKey, created lazily by focusRequesterFor and shared by
    // each row's number field and the focus effect.
    val focusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }
    val pendingKey = pendingFocusKey
    // The row count is an effect key, so adding or removing a row restarts the focus effect and
    // the pending key is checked again against the current list.
    val draftVersion = model.playerDrafts.size
    // Элементы списка перед строками игроков: название, цвет и заголовок.
    val headerItemCount = 3
    // If either key changes during the scroll or the pause, this coroutine is cancelled and
    // started again with the new values.
    LaunchedEffect(pendingKey, draftVersion) {
        val key = pendingFocusKey ?: return@LaunchedEffect
        // The row is looked up by its key rather than by position, because rows before it may have
        // been removed in the meantime.
        val idx = model.playerDrafts.indexOfFirst { it.localKey == key }
        // A key that is no longer in the list, such as a row deleted before focus arrived, clears
        // the pending request so the effect stops.
        if (idx == -1) {
            pendingFocusKey = null
            return@LaunchedEffect
        }
        // Item indexes include the three header items, so draft 2 is LazyColumn item 3 + 2 = 5;
        // scrolling first gets the row composed so its focus requester is attached.
        listState.animateScrollToItem(headerItemCount + idx)
        // Короткая пауза, чтобы строка успела скомпоноваться до requestFocus.
        delay(120)
        // requestFocus throws when the requester is not yet attached to a composed field;
        // runCatching drops that failure, and the pending key is cleared either way, so a failed
        // attempt is not retried.
        runCatching { focusRequesterFor(focusRequesters, key).requestFocus() }
        pendingFocusKey = null
    }

    // Window insets are zeroed so the Scaffold padding covers only the top bar, while the keyboard
    // is handled by imePadding on the inner column.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Список игроков") },
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).imePadding()) {
            // weight with fill = false lets the list take only the height its items need, up to
            // the space left, so the action bar sits right below a short list and stays on screen
            // under a long one.
            LazyColumn(
                Modifier.weight(1f, fill = false),
                state = listState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The name lives in screen state, not in the view model, and reaches it only when
                // Save is pressed.
                item {
                    CompactField(
                        name,
                        { name = it },
                        "Название команды",
                        Modifier.fillMaxWidth(),
                        height = 48.dp,
                    )
                }
                item {
                    Column(Modifier.padding(top = 4.dp)) {
                        Text(
                            "Цвет команды",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(start = 2.dp, bottom = 6.dp),
                        )
                        // The selected team colour goes through the view model, while the custom
                        // palette is local state mirrored to AppPreferences; onMoveCustom adds to
                        // to from for the target index, ignores a target outside the list and
                        // swaps the two entries, so from 2 with to -1 swaps entries 1 and 2, and
                        // onDeleteCustom removes by index and saves the shorter list.
                        TeamColorRow(
                            selected = model.color,
                            custom = customColors,
                            onSelect = { model.updateColor(it) },
                            onAddCustom = { creating = true },
                            onMoveCustom = { from, to ->
                                val target = to + from
                                if (target !in customColors.indices) return@TeamColorRow
                                val list = customColors.toMutableList()
                                val moved = list[from]
                                list[from] = list[target]
                                list[target] = moved
                                customColors = list
                                AppPreferences.setCustomTeamColors(ctx, customColors)
                            },
                            onEditCustom = { editIndex = it },
                            onDeleteCustom = { idx ->
                                val list = customColors.toMutableList()
                                list.removeAt(idx)
                                customColors = list
                                AppPreferences.setCustomTeamColors(ctx, customColors)
                            },
                        )
                    }
                }
                // Third header item; together with the name and colour items it makes
                // headerItemCount 3, which the focus scroll depends on.
                item {
                    Text("Игроки", modifier = Modifier.padding(top = 4.dp))
                }
                // Rows are keyed by localKey, so each row keeps its composition and its focus
                // requester when rows above it are added or removed.
                items(
                    model.playerDrafts,
                    key = { it.localKey },
                ) { draft ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Non-digits are dropped on every change, so typing or pasting "1a2"
                        // stores "12"; this field carries the focus requester that the add-row
                        // effect targets.
                        CompactField(
                            draft.number, { draft.number = it.filter(Char::isDigit) }, "№",
                            Modifier.width(56.dp), keyboardType = KeyboardType.Number,
                            textModifier = Modifier.focusRequester(focusRequesterFor(focusRequesters, draft.localKey)),
                        )
                        CompactField(draft.name, { draft.name = it }, "Игрок", Modifier.weight(1f))
                        // Removal goes through the model; the row leaves the list by its key, and
                        // the changed row count reruns the focus effect.
                        IconButton(onClick = { model.removeRow(draft) }, modifier = Modifier.size(36.dp)) {
                            Icon(Icons.Filled.Close, "Удалить строку", modifier = Modifier.size(18.dp))
                        }
                    }
                }
                // Placed after the rows as the last list item, so the add button scrolls with the
                // table and appears right under the last row.
                item {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // addBlankRow returns the new draft, and only its key is kept; the effect
                        // above then scrolls to that row and focuses its number field.
                        FilledIconButton(onClick = {
                            pendingFocusKey = model.addBlankRow().localKey
                        }) {
                            Icon(Icons.Filled.Add, "Добавить строку")
                        }
                    }
                }
            }
            // The bar sits outside the LazyColumn, so Save stays reachable however long the roster
            // is.
            StickyActionBar {
                // Passes the locally edited name with the model's current colour, and the lambda
                // given to save shows a confirmation toast and then leaves through onBack.
                Button(
                    onClick = {
                        model.save(name, model.color) {
                            Toast.makeText(ctx, "Состав сохранён", Toast.LENGTH_SHORT).show()
                            onBack()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Сохранить") }
            }
        }
    }

    // Keeps only the last MAX_TEAM_COLORS custom colours, as the picker and Settings do: adding one
    // more drops the oldest, the first in the list.
    if (creating) TeamColorCreatorDialog(
        onDismiss = { creating = false },
        onAdd = {
            customColors = (customColors + it).takeLast(MAX_TEAM_COLORS)
            AppPreferences.setCustomTeamColors(ctx, customColors)
            creating = false
        },
    )
    // Editing opens the same dialog prefilled with the colour at idx, or null when the index is
    // past the end; on confirm it replaces that entry in place, keeping its position, saves the
    // list and closes the dialog.
    editIndex?.let { idx ->
        TeamColorCreatorDialog(
            selected = customColors.getOrNull(idx),
            onDismiss = { editIndex = null },
            onAdd = {
                val list = customColors.toMutableList()
                list[idx] = it
                customColors = list
                AppPreferences.setCustomTeamColors(ctx, customColors)
                editIndex = null
            },
        )
    }
}

/** Возвращает [FocusRequester] строки по её `localKey`, создавая его при первом обращении. */
private fun focusRequesterFor(
    map: SnapshotStateMap<Int, FocusRequester>,
    key: Int,
): FocusRequester = map.getOrPut(key) { FocusRequester() }
