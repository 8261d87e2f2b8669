/*
 * Runs the match protocol screen. It loads one match into MatchViewModel, collects its flows and
 * draws the scoreboard, the optional foul counters, event buttons for each team and the
 * newest-first event log, with every dialog composed after the Scaffold. Every change to match
 * data goes through the model, and the screen redraws from the flows, so its own state only tracks
 * which dialog is open. Recording a goal takes two steps: EventDraft keeps the team, type,
 * own-goal flag and chosen scorer while PlayerPickerDialog asks first for the scorer and then for
 * the assistant. A tapped log row opens a choice between EditEventDialog and a delete
 * confirmation, and ending the second half offers to finish the match, which only goes through
 * with full access from LicenseManager.
 */
package com.lordenor.app.protocol

import android.app.Activity
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordenor.app.data.LicenseManager
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.PlayerEntity
import com.lordenor.app.data.TeamEntity
import com.lordenor.app.data.currentElapsedSeconds
import com.lordenor.app.data.toTeamColorLong
import com.lordenor.app.ui.components.DemoRestrictionDialog
import com.lordenor.app.ui.components.StickyActionBar
import kotlinx.coroutines.delay

/** События с одним игроком, без ассистента (гол — отдельная кнопка). */
private val simpleEvents = listOf(
    SimpleEventSpec("Пен. забит", "PENALTY_SCORED"),
    SimpleEventSpec("Пен. мимо", "PENALTY_MISSED"),
    SimpleEventSpec("ЖК", "YELLOW_CARD"),
    SimpleEventSpec("КК", "RED_CARD"),
)

/** Событие, для которого выбирается игрок: сначала автор, для гола затем ассистент. */
private data class EventDraft(
    val teamId: Long,
    val type: String,
    val ownGoal: Boolean = false,
    val assistStep: Boolean = false,
    val scorer: PlayerEntity? = null,
)

/**
 * Протокол матча: часы и таймы, счёт, события команд, фолы, журнал событий с правкой и
 * удалением, завершение матча. Пока экран открыт, он не гаснет и работает ProtocolSyncService.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MatchScreen(
    localMatchId: Long,
    onBack: () -> Unit,
    onOpenOverview: () -> Unit,
    onFinish: () -> Unit,
    onOpenSummary: () -> Unit,
    model: MatchViewModel = viewModel(),
) {
    // Keyed on localMatchId, so opening the screen for another match reloads the model, but
    // recomposition does not.
    LaunchedEffect(localMatchId) { model.load(localMatchId) }
    // Each flow is collected as Compose state, so any model update recomposes only the parts of
    // the screen that read it.
    val match by model.match.collectAsState()
    val teamOne by model.teamOne.collectAsState()
    val teamTwo by model.teamTwo.collectAsState()
    val p1 by model.teamOnePlayers.collectAsState()
    val p2 by model.teamTwoPlayers.collectAsState()
    val events by model.events.collectAsState()
    val secondYellow by model.secondYellowWarning.collectAsState()
    val serverConnected by model.serverConnected.collectAsState()
    val pushBlockedByDemo by model.pushBlockedByDemo.collectAsState()
    val ctx = LocalContext.current

    // The cast gives null when the context is not an Activity; then no flag is set and the effect
    // below does nothing.
    val window = (ctx as? Activity)?.window
    // DisposableEffect must return a disposal result; the one built from the window runs when the
    // window changes or the screen leaves composition.
    DisposableEffect(window) {
        window?.addFlags(FLAG_KEEP_SCREEN_ON)
        KeepScreenOnDispose(window)
    }
    // While the teams load, the title reads "null — null". The key changes once both names arrive,
    // which relaunches the effect, and the null check then lets sync start only with real names.
    val syncTitle = "${teamOne?.name} — ${teamTwo?.name}"
    LaunchedEffect(syncTitle) { if (teamOne != null && teamTwo != null) startSyncAfterDelay(ctx, syncTitle) }
    DisposableEffect(Unit) { StopSyncOnDispose(ctx) }

    val eventsListState = rememberLazyListState()
    // Keyed on the first event's id, so the effect relaunches only when a new event becomes the
    // head of the log, not when an older event is edited.
    LaunchedEffect(events.firstOrNull()?.id) { scrollToNewestEvent(events.firstOrNull()?.id, eventsListState) }

    // Kept as a MutableState object instead of a delegated var, so it can be handed to
    // MatchEventItem, which sets it when a row is tapped.
    val eventActionTarget = remember { mutableStateOf<MatchEventEntity?>(null) }
    var draft by remember { mutableStateOf<EventDraft?>(null) }
    var editing by remember { mutableStateOf<MatchEventEntity?>(null) }
    var deleting by remember { mutableStateOf<MatchEventEntity?>(null) }
    var confirmEndHalf by remember { mutableStateOf(false) }
    var matchOver by remember { mutableStateOf(false) }
    var confirmFinish by remember { mutableStateOf(false) }
    var confirmResetFouls by remember { mutableStateOf(false) }
    var demoDialog by remember { mutableStateOf(false) }

    // finishMatch does nothing outside full access, so the screen says why instead of leaving.
    fun finish() {
        // The model call comes before navigation, so onFinish leaves only after the finish request
        // has been made.
        if (!LicenseManager.isFull(ctx)) { demoDialog = true; return }
        model.finishMatch()
        onFinish()
    }

    // With zero content insets, pad carries only the top bar's space, so the column starts right
    // under the title bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Протокол") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") } },
                actions = {
                    IconButton(onClick = onOpenSummary, content = summaryIcon)
                    IconButton(onClick = onOpenOverview, content = matchSettingsIcon)
                },
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        val m = match
        val t1 = teamOne
        val t2 = teamTwo
        // Until the match and both teams are loaded, the body stays empty rather than drawing
        // partial data.
        if (m == null || t1 == null || t2 == null) return@Scaffold
        Column(Modifier.fillMaxSize().padding(pad)) {
            // Banners stack in this order: finished, demo block, then offline.
            if (m.isFinished) Banner(MaterialTheme.colorScheme.secondaryContainer, finishedMatchBanner)
            if (pushBlockedByDemo) Banner(MaterialTheme.colorScheme.errorContainer, demoBanner)
            // Comparing with false rather than negating means only an explicit false shows the
            // offline banner.
            if (serverConnected == false) Banner(MaterialTheme.colorScheme.errorContainer, offlineBanner)
            // Ending a half goes through a confirmation dialog, so Scoreboard only raises a flag
            // here.
            Scoreboard(m, t1, t2, model, onEndHalf = { confirmEndHalf = true })
            // weight(1f) gives the log all the height left between the scoreboard and the sticky
            // action bar.
            LazyColumn(
                Modifier.weight(1f),
                state = eventsListState,
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The foul row exists only when the match counts fouls. Otherwise the first items
                // are the event buttons.
                if (m.countFouls) item {
                    FoulsRow(t1, t2, events, model, onReset = { confirmResetFouls = true })
                }
                // Each team gets its own item. A tap only creates a draft with the team id and
                // type, which opens the player picker below.
                listOf(t1, t2).forEach { t -> item { EventButtons(t) { type -> draft = EventDraft(t.id, type) } } }
                item { Text("События", style = MaterialTheme.typography.titleSmall) }
                // Newest first, as the DAO gives them; a tap opens the edit / delete choice.
                items(
                    events.size,
                    key = ItemKeyAt({ (it as MatchEventEntity).id }, events),
                    contentType = ItemContentTypeAt(DefaultContentType, events),
                ) { index -> MatchEventItem(events[index], t1, t2, p1, p2, eventActionTarget) }
            }
            // A finished match swaps the finish button for a summary button, so finishing cannot
            // be asked for twice.
            StickyActionBar {
                if (m.isFinished) {
                    Button(onClick = onOpenSummary, modifier = Modifier.fillMaxWidth(), content = summaryButtonLabel)
                } else {
                    Button(onClick = { confirmFinish = true }, modifier = Modifier.fillMaxWidth(), content = finishMatchButtonLabel)
                }
            }
        }
    }

    // The teams are read again outside the Scaffold because the dialogs live there. Local vals let
    // the null check smart-cast delegated state.
    val t1 = teamOne
    val t2 = teamTwo
    if (t1 != null && t2 != null) draft?.let { d ->
        val own = if (d.teamId == t1.id) p1 else p2
        val other = if (d.teamId == t1.id) p2 else p1
        val otherId = if (d.teamId == t1.id) t2.id else t1.id
        // The first step picks the author (or the opposing scorer of an own goal). The second step
        // runs only for a normal goal.
        if (!d.assistStep) {
            // An own goal is scored by the other side's player and is recorded with their team.
            PlayerPickerDialog(
                title = eventTypeLabel(d.type),
                players = if (d.ownGoal) other else own,
                noneLabel = "Без игрока",
                onPick = { p ->
                    when {
                        // An own goal skips the assistant step and closes the draft at once,
                        // passing true as the own-goal flag.
                        d.type == "GOAL" && d.ownGoal -> { model.logEvent(otherId, "GOAL", p, null, true); draft = null }
                        // A normal goal keeps the picked scorer, which may be null for "Без
                        // игрока", and moves to the assistant step instead of logging.
                        d.type == "GOAL" -> draft = d.copy(assistStep = true, scorer = p)
                        else -> { model.logEvent(d.teamId, d.type, p); draft = null }
                    }
                },
                onBack = null,
                onDismiss = { draft = null },
            ) {
                // The own-goal switch appears only for goals. Toggling it copies the draft, which
                // switches the list above between own and opposing players.
                if (d.type == "GOAL") Row(
                    Modifier.toggleable(d.ownGoal) { draft = d.copy(ownGoal = it) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onCheckedChange is null because the Row's toggleable handles the tap, so the
                    // checkbox and label act as one target.
                    Checkbox(checked = d.ownGoal, onCheckedChange = null)
                    Text("Автогол (игрок соперника)")
                }
            }
        } else {
            // The scorer is left out of the assistant list. With no scorer, the filter compares
            // ids against null and keeps every player.
            PlayerPickerDialog(
                title = "Ассистент",
                players = own.filter { it.id != d.scorer?.id },
                noneLabel = "Без ассистента",
                onPick = { a -> model.logEvent(d.teamId, "GOAL", d.scorer, a); draft = null },
                onBack = { draft = d.copy(assistStep = false) },
                onDismiss = { draft = null },
            )
        }
    }

    // Either choice sets its own dialog state and clears this target in the same click, so only
    // one follow-up dialog is shown.
    eventActionTarget.value?.let { e ->
        AlertDialog(
            onDismissRequest = { eventActionTarget.value = null },
            title = { Text("${e.minute}' ${eventTypeLabel(e.type)}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedButton(
                        onClick = { editing = e; eventActionTarget.value = null },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Изменить событие") }
                    OutlinedButton(
                        onClick = { deleting = e; eventActionTarget.value = null },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Удалить событие") }
                }
            },
            confirmButton = { TextButton(onClick = { eventActionTarget.value = null }, content = cancelEventActionButtonLabel) },
        )
    }
    // The player list comes from the event's team id, and anything not matching team one gets team
    // two's players.
    editing?.let { e ->
        EditEventDialog(
            e,
            players = if (e.teamId == teamOne?.id) p1 else p2,
            onSave = { p, a -> model.updateEventPlayer(e, p, a); editing = null },
            onDismiss = { editing = null },
        )
    }
    // The deleted event's minute, type and player name (or "—" when null) are shown so the user
    // can check it before confirming.
    deleting?.let { e ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = { Text("Удалить событие?") },
            text = { Text("${e.minute}' ${eventTypeLabel(e.type)} · ${e.playerName ?: "—"}. Счёт пересчитается.") },
            confirmButton = { TextButton(onClick = { model.deleteEvent(e); deleting = null }, content = deleteButtonLabel) },
            dismissButton = { TextButton(onClick = { deleting = null }, content = cancelDeleteButtonLabel) },
        )
    }
    // The half number is read before model.endHalf(), so the check uses the half being closed. For
    // example, confirming on half 2 raises the match-over dialog, while on half 1 it only ends the
    // half.
    if (confirmEndHalf) AlertDialog(
        onDismissRequest = { confirmEndHalf = false },
        title = { Text("Завершить ${match?.half}-й тайм?") },
        text = { Text("Часы остановятся, следующий тайм начнётся с нуля.") },
        confirmButton = {
            TextButton(onClick = {
                confirmEndHalf = false
                // After the second half the match is over: offer to finish it.
                if ((match?.half ?: 0) >= 2) matchOver = true
                model.endHalf()
            }, content = yesButtonLabel)
        },
        dismissButton = { TextButton(onClick = { confirmEndHalf = false }, content = noButtonLabel) },
    )
    // Confirming goes through finish(), so without full access the user gets the demo dialog
    // instead of leaving.
    if (matchOver) AlertDialog(
        onDismissRequest = { matchOver = false },
        title = { Text("Матч окончен") },
        text = { Text("Второй тайм завершён. Завершить матч и подвести итоги?") },
        confirmButton = { Button(onClick = { matchOver = false; finish() }, content = summaryButtonLabel) },
        dismissButton = { TextButton(onClick = { matchOver = false }, content = cancelSummaryButtonLabel) },
    )
    // Same path as the match-over dialog: close first, then finish() decides between finishing and
    // the demo dialog.
    if (confirmFinish) AlertDialog(
        onDismissRequest = { confirmFinish = false },
        title = { Text("Завершить матч?") },
        text = { Text("Часы остановятся, матч перейдёт в завершённые.") },
        confirmButton = { Button(onClick = { confirmFinish = false; finish() }, content = finishButtonLabel) },
        dismissButton = { TextButton(onClick = { confirmFinish = false }, content = cancelFinishButtonLabel) },
    )
    // The reset itself is left to model.resetFouls(); this dialog only guards it with a
    // confirmation.
    if (confirmResetFouls) AlertDialog(
        onDismissRequest = { confirmResetFouls = false },
        title = { Text("Обнулить фолы?") },
        text = { Text("Счётчики фолов обеих команд начнутся с нуля; события останутся в журнале.") },
        confirmButton = {
            TextButton(onClick = { model.resetFouls(); confirmResetFouls = false }, content = resetButtonLabel)
        },
        dismissButton = { TextButton(onClick = { confirmResetFouls = false }, content = cancelResetFoulsButtonLabel) },
    )
    // Shown while the model holds a player. Both dismissing and the button clear it in the model;
    // clearing only local state would bring it back on the next emission.
    secondYellow?.let { p ->
        AlertDialog(
            onDismissRequest = { model.clearSecondYellowWarning() },
            title = { Text("Вторая жёлтая карточка") },
            text = { Text("${p.name} получает вторую жёлтую: в протокол добавлена красная карточка.") },
            confirmButton = { TextButton(onClick = { model.clearSecondYellowWarning() }, content = understoodButtonLabel) },
        )
    }
    // The message text comes from LicenseManager, and closing the dialog only resets the flag.
    if (demoDialog) DemoRestrictionDialog(LicenseManager.restrictionMessage(ctx)) { demoDialog = false }
}

@Composable
private fun Banner(color: Color, text: @Composable () -> Unit) {
    // Banner only supplies a full-width background; the caller's content picks a text color that
    // reads on it.
    Surface(Modifier.fillMaxWidth(), color = color, content = text)
}

/** Команды со счётом (±), часы тайма, старт / пауза и конец тайма. */
@Composable
private fun Scoreboard(m: MatchEntity, t1: TeamEntity, t2: TeamEntity, model: MatchViewModel, onEndHalf: () -> Unit) {
    // A local clock that drives the redraw; the elapsed time itself comes from the match.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on isRunning, so the loop starts on play and stops on pause. While paused, now keeps
    // its last value and the time stays frozen.
    LaunchedEffect(m.isRunning) {
        // A 500 ms tick keeps the seconds display no more than half a second behind.
        while (m.isRunning) { now = System.currentTimeMillis(); delay(500) }
    }
    // For example, in countdown mode with a 20-minute half and 1195 s elapsed, 1200 − 1195 leaves
    // 5, shown as "00:05"; at 1300 s the result is clamped to 0.
    val elapsed = m.currentElapsedSeconds(now)
    // Countdown mode shows what is left of the half, never below zero (as the overlay does).
    val shown = if (m.countdownMode) maxOf(0, m.halfLengthMinutes * 60 - elapsed) else elapsed
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // true selects team one, and the delta of −1 or +1 comes from TeamScore.
        TeamScore(t1, m.teamOneScore, Modifier.weight(1f)) { model.adjustScore(true, it) }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // For example, 754 s shows as "12:34" (754 / 60 = 12, 754 % 60 = 34). Past 99 minutes
            // the minutes field widens to three digits.
            Text("%02d:%02d".format(shown / 60, shown % 60), style = MaterialTheme.typography.headlineMedium)
            Text("${m.half}-й тайм", style = MaterialTheme.typography.labelSmall)
            IconButton(onClick = { model.toggleTimer() }) {
                if (m.isRunning) Icon(Icons.Filled.Pause, "Пауза") else Icon(Icons.Filled.PlayArrow, "Старт")
            }
            TextButton(onClick = onEndHalf) { Text("Конец тайма") }
        }
        // false selects team two, matching the flag used for the left side.
        TeamScore(t2, m.teamTwoScore, Modifier.weight(1f)) { model.adjustScore(false, it) }
    }
}

@Composable
private fun TeamScore(team: TeamEntity, score: Int, modifier: Modifier, onAdjust: (Int) -> Unit) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The stored team color is turned into a long for Color, giving a small colored dot
            // before the name.
            Box(Modifier.size(10.dp).background(Color(team.color.toTeamColorLong()), CircleShape))
            Spacer(Modifier.width(6.dp))
            Text(team.name, style = MaterialTheme.typography.labelLarge, maxLines = 1)
        }
        Text("$score", style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.Bold)
        Row {
            // The score buttons only report a delta of −1 or +1; any limits are left to
            // model.adjustScore.
            IconButton(onClick = { onAdjust(-1) }, Modifier.size(40.dp)) { Icon(Icons.Filled.Remove, "Счёт ${team.name} −1") }
            IconButton(onClick = { onAdjust(+1) }, Modifier.size(40.dp)) { Icon(Icons.Filled.Add, "Счёт ${team.name} +1") }
        }
    }
}

/** Фолы команды — события FOUL, что ещё входят в счётчик; −/+ и «Обнулить фолы». */
@Composable
private fun FoulsRow(t1: TeamEntity, t2: TeamEntity, events: List<MatchEventEntity>, model: MatchViewModel, onReset: () -> Unit) {
    // Recomputed from the event list on every recomposition, not stored. For example, three FOUL
    // events for a team, one with countsToFoulTally false, show "Фолы: 2".
    fun tally(teamId: Long) = events.count { it.type == "FOUL" && it.teamId == teamId && it.countsToFoulTally }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            listOf(t1, t2).forEach { t ->
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    // Removal is left to model.removeLastFoul for this team's id; the count then
                    // updates from the events flow.
                    IconButton(onClick = { model.removeLastFoul(t.id) }, Modifier.size(36.dp), content = removeFoulIcon)
                    Text("Фолы: ${tally(t.id)}", style = MaterialTheme.typography.bodyMedium)
                    // A foul is logged at once with no player, so it skips the picker used by the
                    // other events.
                    IconButton(onClick = { model.logEvent(t.id, "FOUL", null) }, Modifier.size(36.dp), content = addFoulIcon)
                }
            }
        }
        OutlinedButton(onClick = onReset, content = resetFoulsButtonLabel)
    }
}

@Composable
private fun EventButtons(team: TeamEntity, onEvent: (String) -> Unit) {
    Text(team.name, style = MaterialTheme.typography.labelLarge)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The goal gets a filled button and its own type, because it leads into the two-step
        // draft. The simpleEvents types log after one pick.
        Button(onClick = { onEvent("GOAL") }) { Text("Гол") }
        simpleEvents.forEach { spec -> OutlinedButton(onClick = { onEvent(spec.type) }) { Text(spec.label) } }
    }
}

/** Выбор игрока: поиск по номеру или фамилии, сортировка, «без игрока». */
@Composable
private fun PlayerPickerDialog(
    title: String,
    players: List<PlayerEntity>,
    noneLabel: String,
    onPick: (PlayerEntity?) -> Unit,
    onBack: (() -> Unit)?,
    onDismiss: () -> Unit,
    extra: @Composable () -> Unit = {},
) {
    // The search and sort state belong to this dialog instance. The scorer and assistant steps are
    // separate call sites, so each starts with an empty query.
    var query by remember { mutableStateOf("") }
    var byNumber by remember { mutableStateOf(true) }
    // A blank query shows everyone. Otherwise the trimmed query must appear in the name (ignoring
    // case) or start the number; for example, " 1" matches numbers "1", "10" and "17".
    val shown = players
        .filter { query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) || it.number.startsWith(query.trim()) }
        .sortedWith(
            if (byNumber) compareBy<PlayerEntity> { it.number.toIntOrNull() ?: Int.MAX_VALUE }.thenBy { it.name }
            else compareBy { it.name.lowercase() },
        )
    // The confirm slot holds the cancel button. A back button is added only when onBack is given,
    // that is, on the assistant step.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // extra is drawn above the search field; the goal draft uses it for the own-goal
                // switch.
                extra()
                OutlinedTextField(query, { query = it }, label = playerSearchLabel, leadingIcon = searchIcon, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    FilterChip(selected = byNumber, onClick = { byNumber = true }, label = sortByNumberLabel)
                    FilterChip(selected = !byNumber, onClick = { byNumber = false }, label = sortByNameLabel)
                }
                Column(Modifier.heightIn(max = 300.dp).verticalScroll(rememberScrollState())) {
                    // The "none" row is always first and is never filtered, so picking no player
                    // stays possible even when the search matches nobody.
                    PickRow(noneLabel, selected = false) { onPick(null) }
                    // playerLabel gets the whole players list, not the filtered one, so a label
                    // does not change with the search.
                    shown.forEach { p -> PickRow(playerLabel(p.name, p.id, players), selected = false) { onPick(p) } }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = if (onBack == null) cancelPickButtonLabel else cancelAssistPickButtonLabel) },
        dismissButton = onBack?.let { back -> { TextButton(onClick = back, content = backButtonLabel) } },
    )
}

@Composable
private fun PickRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // The Surface and the RadioButton share one onClick, so a tap on the row or on the radio picks
    // the same entry.
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
        Row(Modifier.padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = selected, onClick = onClick)
            Text(label)
        }
    }
}

/** Правка события: игрок, для гола (не автогола) ещё и ассистент. */
@Composable
private fun EditEventDialog(
    event: MatchEventEntity,
    players: List<PlayerEntity>,
    onSave: (PlayerEntity?, PlayerEntity?) -> Unit,
    onDismiss: () -> Unit,
) {
    // The initial choices are computed once per dialog. The player is matched by id; an id missing
    // from the list starts at "Без игрока".
    var player by remember { mutableStateOf(players.firstOrNull { it.id == event.playerId }) }
    // The assistant is matched by name, and the first player with that name wins. No match starts
    // at "Без ассистента".
    var assist by remember { mutableStateOf(players.firstOrNull { it.name == event.assistPlayerName }) }
    // Own goals and non-goal events hide the assistant section, but onSave still receives the
    // assist value.
    val withAssist = event.type == "GOAL" && !event.isOwnGoal
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("${event.minute}' ${eventTypeLabel(event.type)}") },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                Text("Игрок", style = MaterialTheme.typography.titleSmall)
                PickRow("Без игрока", player == null) { player = null }
                // Players are listed in the order given, with no search or sorting, unlike the
                // picker dialog.
                players.forEach { p -> PickRow(playerLabel(p.name, p.id, players), player?.id == p.id) { player = p } }
                if (withAssist) {
                    Text("Ассистент", style = MaterialTheme.typography.titleSmall)
                    PickRow("Без ассистента", assist == null) { assist = null }
                    // The assistant list leaves out whoever is currently picked as the player, and
                    // it updates as that choice changes.
                    players.filter { it.id != player?.id }.forEach { p ->
                        PickRow(playerLabel(p.name, p.id, players), assist?.id == p.id) { assist = p }
                    }
                }
            }
        },
        confirmButton = { Button(onClick = { onSave(player, assist) }, content = saveButtonLabel) },
        dismissButton = { TextButton(onClick = onDismiss, content = cancelEditButtonLabel) },
    )
}
