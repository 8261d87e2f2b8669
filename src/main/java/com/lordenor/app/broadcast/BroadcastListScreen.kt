package com.lordenor.app.broadcast

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.ui.components.AppTopBar
import com.lordenor.app.ui.components.DemoRibbonOverlay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Choices listed in the creation dialog, in this order. The id is compared with the selected
 * destination and passed to onCreate, and any option whose available flag is false is drawn
 * disabled, so it cannot be selected.
 */
private val destinationOptions = listOf(
    DestinationOption("PHONE_RECORDING", "Запись с телефона", true),
    DestinationOption("VK", "ВКонтакте", true),
    DestinationOption("RUTUBE", "Rutube — скоро", false),
    DestinationOption("YOUTUBE", "YouTube — скоро", false)
)

/**
 * Turns createdAt, read as epoch milliseconds through Date, into a Russian-locale label: the day
 * without a leading zero, an abbreviated month name, then 24-hour time. For example, the 5th at
 * 09:07 becomes "5 <month>, 09:07".
 */
private val dateFormat = SimpleDateFormat("d MMM, HH:mm", Locale("ru"))

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BroadcastListScreen(
    onOpenBroadcast: (Long) -> Unit,
    model: BroadcastViewModel = viewModel()
) {
    // collectAsState without an initial value needs a StateFlow, so both lists start from the
    // flow's current value and any model update recomposes the screen.
    val active by model.active.collectAsState()
    val finished by model.finished.collectAsState()
    // Index 0 is the active tab and 1 is the finished tab. remember keeps the index across
    // recompositions but not across configuration changes.
    var selectedTab by remember { mutableStateOf(0) }
    var showCreate by remember { mutableStateOf(false) }

    DemoRibbonOverlay {
    // With zero content insets, the padding passed to the content comes only from the top bar and
    // floating button slots, not from the system bars.
    Scaffold(
        topBar = topBarTitleLambda,
        floatingActionButton = {
            FloatingActionButton(onClick = { showCreate = true }) { Icon(Icons.Filled.Add, "Новая") }
        },
        contentWindowInsets = WindowInsets(0)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            PrimaryTabRow(selectedTabIndex = selectedTab) {
                Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("Активные") })
                Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("Завершённые") })
            }
            // One variable feeds both the empty message and the LazyColumn, so switching tabs
            // swaps the data and the wording together.
            val list = if (selectedTab == 0) active else finished
            if (list.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        if (selectedTab == 0) "Активных трансляций нет" else "Завершённых трансляций пока нет",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Keying by id keeps each row's remembered menu and confirm flags with its own
                    // broadcast when the list reorders or an item leaves, instead of passing them
                    // to whichever row takes that position.
                    items(list, key = { it.id }) { entity ->
                        BroadcastRow(entity, onClick = { onOpenBroadcast(entity.id) },
                            onStop = { model.stopBroadcast(entity) },
                            onDelete = { model.deleteBroadcast(entity) })
                    }
                }
            }
        }
    }
    }  // DemoRibbonOverlay

    // The dialog is composed outside the Scaffold. It stays open until the model calls back with
    // the new id, which both hides it and navigates, so a creation that never calls back leaves
    // the dialog on screen.
    if (showCreate) {
        CreateBroadcastDialog(
            onDismiss = { showCreate = false },
            onCreate = { title, destination, rtmpUrl, streamKey ->
                model.createBroadcast(title, destination, rtmpUrl, streamKey) { id ->
                    showCreate = false; onOpenBroadcast(id)
                }
            }
        )
    }
}

/**
 * Tapping the card opens the broadcast, while a long press or the overflow button opens a menu.
 * The stop entry appears only while isLive is true, and the delete entry only raises a
 * confirmation, so onDelete runs solely from the dialog's confirm button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BroadcastRow(
    entity: BroadcastEntity,
    onClick: () -> Unit,
    onStop: () -> Unit,
    onDelete: () -> Unit
) {
    // Both flags are remembered per row. Because rows are keyed by id, they belong to this
    // broadcast rather than to a list position.
    var menuOpen by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }

    // The Box is the anchor for the DropdownMenu, so the menu pops up over this card rather than
    // at the screen edge.
    Box {
        Surface(
            // Долгое нажатие открывает меню действий.
            modifier = Modifier.fillMaxWidth().combinedClickable(onLongClick = { menuOpen = true }, onClick = onClick),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surfaceContainer
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 gives the title column all the leftover width, pushing the badge and
                // the overflow button to the end of the row.
                Column(Modifier.weight(1f)) {
                    Text(entity.title, style = MaterialTheme.typography.bodyLarge)
                    Text(
                        dateFormat.format(Date(entity.createdAt)),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Spacer(Modifier.width(8.dp))
                StatusBadge(entity)
                IconButton(onClick = { menuOpen = true }) { Icon(Icons.Filled.MoreVert, "Действия") }
            }
        }
        // Each menu item closes the menu before running its action, so the menu is already gone
        // when the next screen or dialog appears.
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            DropdownMenuItem(text = { Text("Открыть") }, onClick = { menuOpen = false; onClick() })
            if (entity.isLive) {
                DropdownMenuItem(text = { Text("Остановить трансляцию") }, onClick = { menuOpen = false; onStop() })
            }
            DropdownMenuItem(
                text = { Text("Удалить трансляцию") },
                onClick = { menuOpen = false; confirmDelete = true }
            )
        }
    }

    // Delete first closes the menu and then sets this flag, so the menu and the confirmation are
    // never shown together.
    if (confirmDelete) {
        // onDelete runs before the dialog is hidden, with the entity this row was built for. Once
        // the model removes it, the row leaves the list together with this dialog.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = { onDelete(); confirmDelete = false }) { Text("Удалить") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) { Text("Отмена") }
            },
            title = { Text("Удалить трансляцию?") },
            text = { Text("«${entity.title}» будет удалена без возможности восстановить. Это нельзя отменить.") }
        )
    }
}

/**
 * Flags are checked in priority order. A finished entity shows Завершена even if isLive is also
 * true, live plus paused is checked before plain live, and everything else counts as created.
 */
@Composable
private fun StatusBadge(entity: BroadcastEntity) {
    val (text, bg, fg) = when {
        entity.isFinished -> Triple("Завершена", MaterialTheme.colorScheme.surfaceContainerHighest, MaterialTheme.colorScheme.onSurfaceVariant)
        entity.isLive && entity.isPaused -> Triple("На паузе", MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.colorScheme.secondary)
        entity.isLive -> Triple("В эфире", MaterialTheme.colorScheme.errorContainer, MaterialTheme.colorScheme.error)
        else -> Triple("Создана", MaterialTheme.colorScheme.surfaceContainerHighest, MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // The Int overload of RoundedCornerShape is a percentage, and 50 percent rounds the ends fully
    // into a pill.
    Surface(shape = RoundedCornerShape(50), color = bg) {
        Text(
            text, Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = fg, style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Draws a 30 dp circular mark for a destination id. VK, YOUTUBE and RUTUBE each get their own
 * colour and content, and every other id, including PHONE_RECORDING, falls to the phone icon on a
 * theme colour. The icons pass a null description because the option label sits next to them.
 */
@Composable
private fun DestinationIcon(id: String) {
    when (id) {
        "VK" -> Surface(modifier = Modifier.size(30.dp), shape = CircleShape, color = Color(0xFF0077FF)) {
            Text("VK", Modifier, color = Color.White, style = MaterialTheme.typography.labelSmall)
        }
        "YOUTUBE" -> Surface(modifier = Modifier.size(30.dp), shape = CircleShape, color = Color(0xFFFF0000)) {
            Icon(Icons.Filled.PlayArrow, null, tint = Color.White)
        }
        "RUTUBE" -> Surface(modifier = Modifier.size(30.dp), shape = CircleShape, color = Color(0xFF16161C)) {
            Icon(Icons.Filled.Movie, null, tint = Color.White)
        }
        else -> Surface(modifier = Modifier.size(30.dp), shape = CircleShape, color = MaterialTheme.colorScheme.surfaceContainerHighest) {
            Icon(Icons.Filled.PhoneAndroid, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * All form state is remembered inside this composable. Hiding the dialog removes it from
 * composition, so reopening it starts with empty fields, while the link and key survive switching
 * destinations while it stays open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CreateBroadcastDialog(
    onDismiss: () -> Unit,
    onCreate: (title: String, destination: String, rtmpUrl: String, streamKey: String) -> Unit
) {
    var title by remember { mutableStateOf("") }
    // A null value means no option has been picked yet, which the create button reports as an
    // error.
    var destination by remember { mutableStateOf<String?>(null) }
    var rtmpUrl by remember { mutableStateOf("") }
    var streamKey by remember { mutableStateOf("") }
    // The single message is shown below the options. Every field edit and every option click
    // clears it, so a stale error disappears as soon as the user reacts.
    var errorText by remember { mutableStateOf<String?>(null) }
    var showVkHelp by remember { mutableStateOf(false) }
    // Used by the Done keyboard actions to drop focus, which hides the keyboard without
    // submitting.
    val focus = LocalFocusManager.current

    // Turning off decorFitsSystemWindows lets the keyboard insets reach the surface, so imePadding
    // lifts it above the keyboard. The scrolling column keeps the create button reachable on short
    // screens.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(decorFitsSystemWindows = false)) {
        Surface(
            modifier = Modifier.imePadding(),
            shape = RoundedCornerShape(20.dp)
        ) {
            Column(
                modifier = Modifier
                    .padding(20.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("Новая трансляция", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it; errorText = null },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Название") },
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { focus.clearFocus() }),
                    singleLine = true,
                )
                Spacer(Modifier.height(16.dp))
                Text("Где будет трансляция?", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(6.dp))
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    destinationOptions.forEach { opt ->
                        val selected = opt.id == destination
                        // Surface ignores clicks when enabled is false, so unavailable options can
                        // never become the destination.
                        Surface(
                            onClick = { destination = opt.id; errorText = null },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = opt.available,
                            shape = RoundedCornerShape(10.dp),
                            color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerHigh,
                            border = if (selected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                DestinationIcon(opt.id)
                                Spacer(Modifier.width(10.dp))
                                Text(
                                    opt.label,
                                    Modifier.weight(1f),
                                    color = when {
                                        !opt.available -> MaterialTheme.colorScheme.onSurfaceVariant
                                        selected -> MaterialTheme.colorScheme.onPrimaryContainer
                                        else -> MaterialTheme.colorScheme.onSurface
                                    }
                                )
                                if (selected) Icon(
                                    Icons.Filled.Check, contentDescription = "Выбрано",
                                    Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                        // The credential fields appear right under the selected option and only
                        // for a non-phone id. Among the available options that means VK, which is
                        // why the heading and hint name it.
                        if (selected && opt.id != "PHONE_RECORDING") {
                            Spacer(Modifier.height(4.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("Данные трансляции ВКонтакте", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                                // Only sets a flag. The help dialog itself is composed after the
                                // main Dialog, at the end of this function.
                                IconButton(onClick = { showVkHelp = true }) { Icon(Icons.Filled.Help, contentDescription = "Где взять?") }
                            }
                            Text(
                                "Ссылку и ключ ВКонтакте выдаёт при создании трансляции в разделе «Настроить программу для трансляции»",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            Spacer(Modifier.height(8.dp))
                            // There is no keyboard action here, so moving on to the key field is
                            // left to the default IME behaviour.
                            OutlinedTextField(
                                value = rtmpUrl,
                                onValueChange = { rtmpUrl = it; errorText = null },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("URL сервера") },
                                placeholder = { Text("rtmp://…") },
                                singleLine = true,
                            )
                            Spacer(Modifier.height(8.dp))
                            // Done only clears focus. Submitting still needs the create button, so
                            // validation always runs.
                            OutlinedTextField(
                                value = streamKey,
                                onValueChange = { streamKey = it; errorText = null },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Ключ трансляции") },
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                                keyboardActions = KeyboardActions(onDone = { focus.clearFocus() }),
                                singleLine = true,
                            )
                        }
                    }
                }
                // At most one message is ever shown, namely the first failed check from the create
                // button.
                errorText?.let { err ->
                    Spacer(Modifier.height(6.dp))
                    Text(err, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    TextButton(onClick = onDismiss) { Text("Отмена") }
                    Button(
                        onClick = {
                            when {
                                title.isBlank() -> errorText = "Введите название"
                                destination == null -> errorText = "Выберите площадку"
                                // Запись с телефона не требует ссылки и ключа.
                                destination == "PHONE_RECORDING" -> onCreate(title, "PHONE_RECORDING", "", "")
                                !rtmpUrl.trim().startsWith("rtmp://") -> errorText = "Ссылка должна начинаться с rtmp://"
                                streamKey.isBlank() -> errorText = "Введите ключ трансляции"
                                else -> onCreate(title, destination ?: "VK", rtmpUrl, streamKey)
                            }
                        }
                    ) {
                        Text("Создать")
                    }
                }
            }
        }
    }

    // The help dialog is a second Dialog opened from the question icon. Closing it returns to the
    // creation form with its fields unchanged.
    if (showVkHelp) {
        Dialog(onDismissRequest = { showVkHelp = false }) {
            Surface(shape = RoundedCornerShape(20.dp)) {
                Column(
                    modifier = Modifier
                        .padding(20.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    Text("Где найти ссылку и ключ", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "В приложении или на сайте ВКонтакте: «Создать запись» → «Начать трансляцию» → «Настроить программу для трансляции». Там будут показаны URL сервера и ключ трансляции — скопируйте их сюда.",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(16.dp))
                    TextButton(onClick = { showVkHelp = false }, modifier = Modifier.fillMaxWidth()) { Text("Понятно") }
                }
            }
        }
    }
}

// ─────────── LABELS ───────────
internal val topBarTitleLambda: @Composable () -> Unit = { AppTopBar(title = "Трансляции") }

/**
 * A top-level val builds a single lambda instance, and that same instance is reused wherever this
 * icon slot is passed.
 */
internal val addIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, contentDescription = "Создать новую трансляцию")
}

// ─────────── TABS ───────────
internal val activeTabLambda: @Composable () -> Unit = {
    Text(
        text = "Активные",
    )
}

/**
 * Text-only label in the same form as the tab titles written inline in BroadcastListScreen.
 */
internal val completedTabLambda: @Composable () -> Unit = { Text(text = "Завершённые") }

/**
 * Its content description is spoken by accessibility services in place of the icon.
 */
internal val moreMenuIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.MoreVert, contentDescription = "Действия с трансляцией")
}

/**
 * Plain text label in the same form as the menu item texts written inline in BroadcastRow.
 */
internal val editLabelLambda: @Composable () -> Unit = { Text("Редактировать") }

internal val stopLabelLambda: @Composable () -> Unit = { Text("Остановить") }

internal val deleteLabelLambda: @Composable () -> Unit = { Text("Удалить") }

// ─────────── DELETE DIALOG ───────────
internal val deleteButtonLambda: @Composable RowScope.() -> Unit = { Text("Удалить") }

/**
 * The RowScope receiver matches the content slot type of Button and TextButton, so these lambdas
 * can be passed directly as their content.
 */
internal val cancelButtonLambda: @Composable RowScope.() -> Unit = { Text("Отмена") }

/**
 * Title text for a delete confirmation, matching the AlertDialog title slot type.
 */
internal val deleteConfirmLambda: @Composable () -> Unit = { Text(text = "Удалить трансляцию?") }

/**
 * Centred white bold text at 11 sp, meant to sit on a coloured circle such as the marks drawn by
 * DestinationIcon.
 */
internal val vkBoxLambda: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Text(
            text = "VK",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Same layout as the VK box, with a different two-letter label.
 */
internal val ruBoxLambda: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Text(
            text = "Ru",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * An 18 dp white icon centred in its box, for placing on a dark or coloured circle.
 */
internal val playIconBoxLambda: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Icon(
            Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
    }
}

/**
 * Unlike the other boxes, this one tints with a theme colour, so it stays readable on the neutral
 * surface used for the phone option.
 */
internal val phoneIconBoxLambda: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Icon(
            Icons.Filled.PhoneAndroid,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// ─────────── DIALOG ───────────
internal val channelNameLabelLambda: @Composable () -> Unit = { Text("Название трансляции") }

/**
 * The outline variant of the help icon, with a spoken description naming what the help explains.
 */
internal val helpIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.HelpOutline,
        contentDescription = "Где найти ссылку и ключ",
    )
}

/**
 * Label for the server link field, in the same form as the inline "URL сервера" label.
 */
internal val serverLinkLabelLambda: @Composable () -> Unit = { Text("Ссылка сервера") }

/**
 * Placeholder shown only while the field is empty, hinting at the prefix that the create button
 * checks for.
 */
internal val rtmpPlaceholderLambda: @Composable () -> Unit = { Text("rtmp://...") }

/**
 * Label for the stream key field, in the same form as the one written inline in
 * CreateBroadcastDialog.
 */
internal val channelKeyLabelLambda: @Composable () -> Unit = { Text("Ключ трансляции") }

internal val cancelDialogButtonLambda: @Composable RowScope.() -> Unit = { Text("Отмена") }

/**
 * RowScope content for the create button, with the same text as the inline button in the dialog.
 */
internal val createButtonLambda: @Composable RowScope.() -> Unit = { Text("Создать") }

/**
 * Content for the button that closes the help dialog.
 */
internal val okButtonLambda: @Composable RowScope.() -> Unit = { Text("Понятно") }
