/*
 * Shows the summary of one match and renders it as a shareable image. MatchSummaryViewModel
 * supplies the match, both teams, both rosters and the event list. From these the screen derives
 * goal lists, per-team event columns and per-player stats, and draws them with Compose. The same
 * event columns and MVP names feed buildMatchSummaryBitmap, which paints a 1080 px wide image.
 * That image is previewed on screen, shared through a FileProvider URI, or inserted into
 * MediaStore. Preview and saving both require a full license, and saving an unfinished match first
 * asks for confirmation, then calls finishMatch before saving.
 */
package com.lordenor.app.protocol

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordenor.app.R
import com.lordenor.app.data.LicenseManager
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.PlayerEntity
import com.lordenor.app.data.TeamEntity
import com.lordenor.app.data.toTeamColorLong
import com.lordenor.app.ui.components.DemoRestrictionDialog
import com.lordenor.app.ui.components.drawFlatBallIcon
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Only these event types reach the bitmap columns; summaryEventsFor drops every other type before
 * sorting.
 */
private val SUMMARY_EVENT_TYPES = setOf("GOAL", "PENALTY_SCORED", "PENALTY_MISSED", "YELLOW_CARD", "RED_CARD")

/**
 * Formats the footer date as day, full month name and year with Russian month names;
 * buildMatchSummaryBitmap is its only user.
 */
private val summaryDateFormat = SimpleDateFormat("d MMMM yyyy", Locale("ru"))

/**
 * Decides which side a scoring event counts for: an own goal is credited to the team other than
 * event.teamId. With teamOneId = 5, an own goal with teamId = 7 returns true (a goal for team
 * one), while an own goal with teamId = 5 returns false.
 */
private fun benefitsTeamOne(event: MatchEventEntity, teamOneId: Long): Boolean =
    if (event.isOwnGoal) event.teamId != teamOneId else event.teamId == teamOneId

/**
 * Keeps scored goals and scored penalties credited to the requested side, orders them by minute
 * with createdAt as the tie-break, and turns each into a GoalLine; missed penalties and cards
 * never appear here.
 */
private fun goalLinesFor(
    events: List<MatchEventEntity>,
    teamOneId: Long,
    teamOne: Boolean,
): List<GoalLine> = events
    .filter { it.type == "GOAL" || it.type == "PENALTY_SCORED" }
    .filter { benefitsTeamOne(it, teamOneId) == teamOne }
    .sortedWith(compareBy({ it.minute }, { it.createdAt }))
    .map { event ->
        val scorer = (event.playerName ?: "?") + if (event.isOwnGoal) " (автогол)" else ""
        // A missing player name becomes "?", so an own goal without a name reads "? (автогол)";
        // the assist name is passed through and may be null.
        GoalLine(event.minute, scorer, event.assistPlayerName)
    }

/**
 * These lists hold goals and penalties as well as cards. They are exactly what the bitmap columns
 * draw.
 */
private fun summaryEventsFor(
    events: List<MatchEventEntity>,
    teamOneId: Long,
    teamOne: Boolean,
): List<MatchEventEntity> = events
    .filter { it.type in SUMMARY_EVENT_TYPES }
    .filter {
        // Scoring events are placed by benefitsTeamOne, so an own goal lands in the column of the
        // team it helped; cards and missed penalties stay with the team in event.teamId. Example:
        // an own goal recorded with team two's id shows under team one.
        val onTeamOne = if (it.type == "GOAL" || it.type == "PENALTY_SCORED") {
            benefitsTeamOne(it, teamOneId)
        } else {
            it.teamId == teamOneId
        }
        // The event is kept only when its computed side equals the column being built, so each
        // qualifying event lands in exactly one of the two lists.
        onTeamOne == teamOne
    }
    .sortedWith(compareBy({ it.minute }, { it.createdAt }))

/**
 * The screen collects six state flows, derives its lists on every recomposition and keeps three
 * pieces of UI state: the last rendered bitmap, the confirm-finish dialog flag and the
 * demo-restriction dialog flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MatchSummaryScreen(localMatchId: Long, onBackToProtocol: () -> Unit, viewModel: MatchSummaryViewModel = viewModel()) {
    // Keyed on localMatchId, so the data reloads only when a different match is opened.
    LaunchedEffect(localMatchId) { viewModel.load(localMatchId) }
    // Delegated `by` properties cannot be smart-cast, so the nullable match and teams are copied
    // into the plain locals below before the null check.
    val matchState by viewModel.match.collectAsState()
    val teamOneState by viewModel.teamOne.collectAsState()
    val teamTwoState by viewModel.teamTwo.collectAsState()
    val teamOnePlayers by viewModel.teamOnePlayers.collectAsState()
    val teamTwoPlayers by viewModel.teamTwoPlayers.collectAsState()
    val matchEvents by viewModel.events.collectAsState()

    // Both the preview button and doSave assign this, and a non-null value is what makes the
    // preview card and the share button appear.
    var savedBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var confirmDialog by remember { mutableStateOf(false) }
    var demoDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val match = matchState
    val teamOne = teamOneState
    val teamTwo = teamTwoState

    // Zero content insets stop the Scaffold from adding system-bar padding on top of the padding
    // it passes to the content.
    Scaffold(
        topBar = { TopAppBar(title = { Text("Протокол матча") }) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        if (match == null || teamOne == null || teamTwo == null) return@Scaffold

        // teamOne.id is passed for both sides because the teamOne flag, not the id, selects which
        // side's events are kept.
        val teamOneGoals = goalLinesFor(matchEvents, teamOne.id, teamOne = true)
        val teamTwoGoals = goalLinesFor(matchEvents, teamOne.id, teamOne = false)
        val teamOneEvents = summaryEventsFor(matchEvents, teamOne.id, teamOne = true)
        val teamTwoEvents = summaryEventsFor(matchEvents, teamOne.id, teamOne = false)
        // Team one's players are added first, then team two's; the isTeamOne flag on each stat
        // drives the team filter and tells onToggleBest which MVP slot to change.
        val playerStats = buildList {
            teamOnePlayers.forEach { add(buildPlayerStat(it, teamOne.name, true, matchEvents)) }
            teamTwoPlayers.forEach { add(buildPlayerStat(it, teamTwo.name, false, matchEvents)) }
        }
        // The MVP id is looked up only in that team's own roster; a null id, or an id absent from
        // the roster, yields a null name, and then nothing is shown or drawn for that side.
        val mvpOneName = teamOnePlayers.firstOrNull { it.id == match.bestPlayerTeamOneId }?.name
        val mvpTwoName = teamTwoPlayers.firstOrNull { it.id == match.bestPlayerTeamTwoId }?.name
        val scroll = rememberScrollState()
        val scope = rememberCoroutineScope()
        // Holds the stats card's y offset inside the scrolling Column. onGloballyPositioned
        // refreshes it after each layout, and jumpToStats uses it as the scroll target.
        var statsCardY by remember { mutableStateOf(0) }
        // null shows both teams, true only team one, false only team two; it lives here rather
        // than in the card so the MVP buttons further down can set it.
        var statsTeamFilter by remember { mutableStateOf<Boolean?>(null) }

        // Renders the bitmap from this composition's values, shows it as the preview, writes it to
        // the gallery and reports the outcome in a toast. Both the save button and the confirm
        // dialog call it.
        fun doSave() {
            val bitmap = buildMatchSummaryBitmap(
                context, match, teamOne.name, teamTwo.name,
                teamOneEvents, teamTwoEvents, mvpOneName, mvpTwoName,
                Color(teamOne.color.toTeamColorLong()), Color(teamTwo.color.toTeamColorLong()),
            )
            // The preview is assigned before the gallery write, so the image still appears and can
            // be shared when saving fails.
            savedBitmap = bitmap
            Toast.makeText(
                context,
                if (saveBitmapToGallery(context, bitmap)) "Сохранено в галерею" else "Не удалось сохранить",
                Toast.LENGTH_SHORT,
            ).show()
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(scroll)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("${teamOne.name} — ${teamTwo.name}", style = MaterialTheme.typography.titleLarge)
            Text("${match.teamOneScore} : ${match.teamTwoScore}", style = MaterialTheme.typography.headlineLarge)

            // The line shows only when at least one MVP is chosen; listOfNotNull drops the missing
            // side, so a single name is printed without a separator.
            if (mvpOneName != null || mvpTwoName != null) {
                Text(
                    "Лучший игрок: ${listOfNotNull(mvpOneName, mvpTwoName).joinToString("  ·  ")}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            PlayerStatsCard(
                modifier = Modifier.onGloballyPositioned { statsCardY = it.positionInParent().y.toInt() },
                stats = playerStats,
                teamOneName = teamOne.name,
                teamTwoName = teamTwo.name,
                bestTeamOneId = match.bestPlayerTeamOneId,
                bestTeamTwoId = match.bestPlayerTeamTwoId,
                onToggleBest = { stat ->
                    if (stat.isTeamOne) {
                        // Tapping the player who is already MVP clears the slot, and tapping
                        // anyone else selects them; the other team's choice is passed back
                        // unchanged. With bestPlayerTeamOneId = 12, tapping player 12 sends (null,
                        // two), while tapping player 15 sends (15, two).
                        viewModel.setBestPlayers(
                            if (match.bestPlayerTeamOneId == stat.player.id) null else stat.player.id,
                            match.bestPlayerTeamTwoId,
                        )
                    } else {
                        viewModel.setBestPlayers(
                            match.bestPlayerTeamOneId,
                            if (match.bestPlayerTeamTwoId == stat.player.id) null else stat.player.id,
                        )
                    }
                },
                teamFilter = statsTeamFilter,
                onTeamFilterChange = { statsTeamFilter = it },
            )

            // Lists each team's goals in minute order, with a dash when a side has none.
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Голы · ${teamOne.name}", style = MaterialTheme.typography.titleSmall)
                    if (teamOneGoals.isEmpty()) Text("—", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    else teamOneGoals.forEach { GoalRow(it) }
                    HorizontalDivider(Modifier.padding(vertical = 6.dp))
                    Text("Голы · ${teamTwo.name}", style = MaterialTheme.typography.titleSmall)
                    if (teamTwoGoals.isEmpty()) Text("—", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    else teamTwoGoals.forEach { GoalRow(it) }
                }
            }

            // Best player buttons: filter the stats card to that team and scroll to it,
            // where the MVP is picked.
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Narrows the stats card to one team, then scrolls to it. animateScrollTo
                    // suspends, so it runs in the composition-bound scope, which is cancelled when
                    // the screen leaves composition.
                    fun jumpToStats(isTeamOne: Boolean) {
                        statsTeamFilter = isTeamOne
                        scope.launch { scroll.animateScrollTo(statsCardY) }
                    }

                    Text("Лучший игрок матча", style = MaterialTheme.typography.titleSmall)
                    // The label shows the chosen MVP with the team name, or a prompt to choose one
                    // when that side has none.
                    OutlinedButton(
                        onClick = { jumpToStats(true) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(mvpOneName?.let { "${teamOne.name}: $it" }
                        ?: "Выбрать от ${teamOne.name}") }
                    OutlinedButton(
                        onClick = { jumpToStats(false) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(mvpTwoName?.let { "${teamTwo.name}: $it" }
                        ?: "Выбрать от ${teamTwo.name}") }
                }
            }

            // Live preview of the protocol the way it will be shared.
            OutlinedButton(
                onClick = {
                    if (!LicenseManager.isFull(context)) { demoDialog = true; return@OutlinedButton }
                    savedBitmap = buildMatchSummaryBitmap(
                        context, match, teamOne.name, teamTwo.name,
                        teamOneEvents, teamTwoEvents, mvpOneName, mvpTwoName,
                        Color(teamOne.color.toTeamColorLong()), Color(teamTwo.color.toTeamColorLong()),
                    )
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Сформировать протокол") }

            // The preview card and the share button appear together, and sharing always sends the
            // bitmap that is currently shown.
            savedBitmap?.let { bitmap ->
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = "Протокол матча",
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                Button(
                    onClick = { shareBitmap(context, bitmap) },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Поделиться протоколом") }
            }

            // The license check comes before the finished check, so demo users see the restriction
            // dialog and never reach the confirm dialog or doSave.
            OutlinedButton(
                onClick = {
                    if (!LicenseManager.isFull(context)) { demoDialog = true; return@OutlinedButton }
                    // Only a finished match can be saved: the summary is the final state
                    // of the game. An interrupted match is finished first (with a confirmation).
                    if (match.isFinished) {
                        doSave()
                    } else {
                        confirmDialog = true
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Сохранить в галерею") }

            // Leaves through the caller's callback; nothing is saved or finished here.
            Button(onClick = onBackToProtocol, modifier = Modifier.fillMaxWidth()) { Text("Готово") }
        }

        // Shown only for an unfinished match that the user tried to save; dismissing it or
        // pressing cancel leaves the match unfinished and saves nothing.
        if (confirmDialog) {
            Dialog(onDismissRequest = { confirmDialog = false }) {
                Surface(shape = RoundedCornerShape(20.dp)) {
                    // The column scrolls so the explanation and the buttons stay reachable when
                    // the dialog is taller than the screen.
                    Column(
                        Modifier
                            .padding(20.dp)
                            .verticalScroll(rememberScrollState()),
                    ) {
                        Text("Завершить матч?", style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "Матч ещё не завершён. Сохранить протокол можно только вместе с " +
                                "завершением — дальше вернуться в ход матча будет нельзя.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.height(16.dp))
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            TextButton(onClick = { confirmDialog = false }) { Text("Отмена") }
                            // Closes the dialog, asks the view model to finish the match, then
                            // saves in the same click. The bitmap is built from this composition's
                            // match value, and the renderer reads only its scores, referee name
                            // and createdAt.
                            Button(onClick = {
                                confirmDialog = false
                                viewModel.finishMatch()
                                doSave()
                            }) { Text("Завершить и сохранить") }
                        }
                    }
                }
            }
        }

        // The message text comes from LicenseManager, and dismissing the dialog only clears the
        // flag.
        if (demoDialog) {
            DemoRestrictionDialog(LicenseManager.restrictionMessage(context), { demoDialog = false })
        }
    }
}

/**
 * Prints one goal as minute, scorer and an optional assist. Minute 23, scorer "Иванов" and assist
 * "Петров" give "23'  Иванов  ·  асс. Петров".
 */
@Composable
private fun GoalRow(goal: GoalLine) {
    val assist = goal.assistName?.let { "  ·  асс. $it" } ?: ""
    Text(
        "${goal.minute}'  ${goal.scorerName}$assist",
        style = MaterialTheme.typography.bodyMedium,
    )
}

// --- Bitmap renderer --------------------------------------------------------------

private fun buildMatchSummaryBitmap(
    context: Context,
    match: MatchEntity,
    teamOneName: String,
    teamTwoName: String,
    teamOneEvents: List<MatchEventEntity>,
    teamTwoEvents: List<MatchEventEntity>,
    mvpOneName: String?,
    mvpTwoName: String?,
    teamOneColor: Color,
    teamTwoColor: Color,
): Bitmap {
    // The canvas is always 1080 px wide, and its height is computed from the content so that every
    // drawn block fits.
    val side = 1080
    val w = side.toFloat()
    val centerX = w / 2f
    // The right column starts 30 px right of centre, at x = 570; the left column starts at
    // leftInset, x = 80.
    val rightColumnX = centerX + 30f  // left X of the right column

    val rowHeight = 46
    val iconSize = 30f
    val columnGap = 24f
    val leftInset = 80f

    // At least one row is reserved, so a match with no events still has room for the dash
    // placeholder.
    val eventCount = maxOf(teamOneEvents.size, teamTwoEvents.size, 1)
    val hasMvp = mvpOneName != null || mvpTwoName != null
    val mvpSectionHeight = if (hasMvp) rowHeight * 2 else 0
    val columnHeight = eventCount * rowHeight
    // The 520 covers the title baseline at 450 plus the 20 px gap before the lower divider and the
    // 50 px after it. The final 166 px hold the date line and the brand line at h - 40. With 3 and
    // 5 events, an MVP and a referee: 5 × 46 + 520 + 92 + 46 + 166 = 1054. With no events, no MVP
    // and no referee: 46 + 520 + 166 = 732.
    val h = columnHeight + 520 + mvpSectionHeight +
        (if (match.refereeName.isNotBlank()) rowHeight else 0) + 166

    val bitmap = Bitmap.createBitmap(side, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    // Background: the scoreboard background image stretched over the whole canvas,
    // a plain fill if it can't be drawn.
    val fullRect = Rect(0, 0, side, h)
    // Any Throwable from decoding or drawing the background resource falls back to a plain fill,
    // so rendering goes on without the image.
    val bgDrawn = try {
        val bg = BitmapFactory.decodeResource(context.resources, R.drawable.tablo_background)
        canvas.drawBitmap(bg, null, fullRect, null)
        true
    } catch (_: Throwable) { false }
    if (!bgDrawn) canvas.drawColor(AndroidColor.parseColor("#0B2240"))
    // A semi-transparent overlay (alpha 140 of 255) is laid over either background, keeping the
    // text contrast the same whichever one was drawn.
    canvas.drawColor(AndroidColor.argb(140, 6, 20, 40))

    val textColor = AndroidColor.argb(210, 255, 255, 255)
    val accentColor = AndroidColor.parseColor("#5AC8FA")
    val softLine = AndroidColor.argb(90, 255, 255, 255)

    // Header
    val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = accentColor
        textSize = 32f
        typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
        textAlign = Paint.Align.CENTER
    }
    canvas.drawText("ПРОТОКОЛ МАТЧА", centerX, 80f, headerPaint)

    // Team names
    val teamNamePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = AndroidColor.WHITE
        textSize = 42f
        typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
        textAlign = Paint.Align.CENTER
    }
    // Copies the bold, centred, white name paint and changes only the size, so the score matches
    // the names in style.
    val scorePaint = Paint(teamNamePaint).apply { textSize = 100f }
    // The names are centred at a quarter and three quarters of the width, x = 270 and x = 810 on a
    // 1080 px canvas.
    val teamOneCenter = w * 0.25f
    drawFittedTeamName(teamNamePaint, side, canvas, teamOneName, teamOneCenter)
    val teamTwoCenter = w * 0.75f
    drawFittedTeamName(teamNamePaint, side, canvas, teamTwoName, teamTwoCenter)

    // Each team's personal color - a short stripe under the team's name.
    val underlineOne = Paint().apply { color = teamOneColor.toArgb() }
    val underlineTwo = Paint().apply { color = teamTwoColor.toArgb() }
    // Each colour stripe is 120 px wide, centred under its name and placed between y = 236 and
    // 244, just below the fixed name baseline at 220.
    canvas.drawRoundRect(teamOneCenter - 60f, 236f, teamOneCenter + 60f, 244f, 4f, 4f, underlineOne)
    canvas.drawRoundRect(teamTwoCenter - 60f, 236f, teamTwoCenter + 60f, 244f, 4f, 4f, underlineTwo)

    // Score
    canvas.drawText("${match.teamOneScore} : ${match.teamTwoScore}", centerX, 340f, scorePaint)

    // Divider
    val dividerPaint = Paint().apply { color = softLine; strokeWidth = 2f }
    // The divider runs from 80 to 1000, the same 80 px margin on both sides as the left column
    // inset.
    val lineEnd = w - 80f
    canvas.drawLine(80f, 390f, lineEnd, 390f, dividerPaint)

    // Event columns
    val sectionTitlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = 24f
        typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
    }
    val eventTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = AndroidColor.WHITE
        textSize = 28f
    }
    // 450 is the baseline of both column titles; drawColumn puts the first event row one rowHeight
    // lower, at 496.
    val eventTop = 450f
    // Both columns share the same top and the same width rules; only the left x differs, 80 for
    // team one and rightColumnX for team two.
    drawColumn(eventTop, canvas, sectionTitlePaint, rowHeight, eventTextPaint,
        iconSize, side, rightColumnX, columnGap, leftInset, teamOneEvents)
    drawColumn(eventTop, canvas, sectionTitlePaint, rowHeight, eventTextPaint,
        iconSize, side, rightColumnX, columnGap, rightColumnX, teamTwoEvents)

    // columnHeight comes from the longer of the two lists, so this divider sits below both columns
    // whatever their lengths.
    var pos = eventTop + columnHeight + 20f
    canvas.drawLine(80f, pos, lineEnd, pos, dividerPaint)
    pos += 50f

    // MVP block
    if (hasMvp) {
        drawMvp(
            sectionTitlePaint, canvas, pos, rowHeight, eventTextPaint, accentColor,
            side, rightColumnX, columnGap, leftInset, mvpOneName,
        )
        drawMvp(
            sectionTitlePaint, canvas, pos, rowHeight, eventTextPaint, accentColor,
            side, rightColumnX, columnGap, rightColumnX, mvpTwoName,
        )
        // Advances by the same two rows reserved as mvpSectionHeight, which keeps the footer
        // inside the precomputed height.
        pos += rowHeight * 2f
    }

    // Referee + date, centered.
    val footerPaint = Paint(eventTextPaint).apply {
        textAlign = Paint.Align.CENTER
        color = textColor
        textSize = 24f
    }
    // The referee line is drawn under the same non-blank condition that added its row to h.
    if (match.refereeName.isNotBlank()) {
        canvas.drawText("Судья: ${match.refereeName}", centerX, pos, footerPaint)
        pos += rowHeight
    }
    // match.createdAt is read as epoch milliseconds and printed with the Russian day-month-year
    // formatter.
    canvas.drawText(summaryDateFormat.format(Date(match.createdAt)), centerX, pos, footerPaint)

    val brandPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = 22f
        textAlign = Paint.Align.CENTER
    }
    // The brand line is anchored to the bottom edge rather than to pos, so it always sits 40 px
    // above the canvas end.
    canvas.drawText("Составлено в Lordenor", centerX, h - 40f, brandPaint)
    return bitmap
}

private fun drawFittedTeamName(
    referencePaint: Paint,  // reference paint holding the bold typeface + color
    side: Int,              // canvas width; a team name gets half of it
    canvas: Canvas,
    text: String,
    centerX: Float,
) {
    // Shrink until it fits into half of the canvas (minus margins); if it still doesn't fit,
    // truncate with an ellipsis.
    val p = Paint(referencePaint).apply { textSize = 42f }
    // Each name gets half the canvas minus 60 px: 1080 / 2 - 60 = 480 px.
    val maxWidth = side / 2f - 60f
    var size = 42f
    // Shrinks in 1 px steps from 42 down to a floor of 26; a name that fits at 42 keeps that size.
    while (p.measureText(text) > maxWidth && size > 26f) {
        size -= 1f
        p.textSize = size
    }
    var result = text
    // If the name still overflows at the smallest size, characters are dropped from the end until
    // the rest fits, and an ellipsis is then appended.
    while (result.isNotEmpty() && p.measureText(result) > maxWidth) {
        result = result.dropLast(1)
    }
    val drawn = if (result != text) "$result…" else text
    // Both names share the baseline y = 220, just above the colour stripes.
    canvas.drawText(drawn, centerX, 220f, p)
}

/** Draws an event icon: a card for cards, a lettered circle for penalties, a ball otherwise (red for own goals). */
private fun drawEventIcon(
    canvas: Canvas,
    size: Float,         // icon size
    type: String,
    isOwnGoal: Boolean,
    x: Float,            // icon left edge
    y: Float,            // vertical center of the icon
) {
    // Every icon is drawn inside a size-wide slot starting at x and is vertically centred on y.
    when (type) {
        "RED_CARD" -> {
            val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = AndroidColor.parseColor("#E0403A") }
            // A card is 0.62 × size wide and size tall, about 18.6 × 30 px at the default icon
            // size of 30.
            canvas.drawRoundRect(x, y - size / 2, x + size * 0.62f, y + size / 2, 3f, 3f, p)
        }
        "YELLOW_CARD" -> {
            val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = AndroidColor.parseColor("#FEFF1A") }
            canvas.drawRoundRect(x, y - size / 2, x + size * 0.62f, y + size / 2, 3f, 3f, p)
        }
        "PENALTY_SCORED", "PENALTY_MISSED" -> {
            // Scored and missed penalties share one circle shape and differ only in the fill
            // colour chosen here.
            val scored = type == "PENALTY_SCORED"
            val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = if (scored) AndroidColor.parseColor("#3DDC84") else AndroidColor.parseColor("#E0403A")
            }
            canvas.drawCircle(x + size / 2, y, size / 2, p)
            val letter = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = AndroidColor.WHITE
                textAlign = Paint.Align.CENTER
                textSize = size * 0.55f
                typeface = Typeface.DEFAULT_BOLD
            }
            // The letter's baseline sits 0.2 × size below the circle centre, which puts the glyph
            // roughly in the middle.
            canvas.drawText("П", x + size / 2, y + size * 0.2f, letter)
        }
        else -> drawFlatBallIcon(
            canvas, x + size / 2, y, size,
            if (isOwnGoal) AndroidColor.parseColor("#E0403A") else AndroidColor.parseColor("#1a1d24"),
        )
    }
}

/**
 * Shrinks the text size (down to 22) and, if that's not enough, truncates with an ellipsis
 * so the text fits the column width. Returns the text and the text size it was fitted at.
 */
private fun fitLine(text: String, maxWidth: Float, paint: Paint): Pair<String, Float> {
    // Always starts from 28 whatever size the paint had and writes the chosen size into the paint,
    // so callers pass a copy they can draw with directly.
    var size = 28f
    paint.textSize = size
    while (paint.measureText(text) > maxWidth && size > 22f) {
        size -= 1f
        paint.textSize = size
    }
    // Text that fits after shrinking is returned as is, with no ellipsis.
    if (paint.measureText(text) <= maxWidth) return text to size
    var result = text
    // Truncation measures the candidate with the ellipsis attached, so the returned string fits
    // maxWidth. If even a single character plus the ellipsis is too wide, the result is an empty
    // string.
    while (result.isNotEmpty() && paint.measureText("$result…") > maxWidth) result = result.dropLast(1)
    return (if (result.isEmpty()) "" else "$result…") to size
}

/**
 * A column is treated as the left one when its text starts before mid-canvas. Left: textX = 80 +
 * 30 + 14 = 124 gives 570 - 124 - 24 = 422 px. Right: textX = 570 + 44 = 614 gives 1000 - 614 =
 * 386 px.
 */
private fun columnTextWidth(side: Int, rightColumnX: Float, columnGap: Float, textX: Float): Float {
    // the left column ends a gap before the right column, the right one at the right margin
    return if (textX < side / 2f) rightColumnX - textX - columnGap
    else (side - 80f) - textX
}

private fun drawColumn(
    start: Float,
    canvas: Canvas,
    titlePaint: Paint,   // column header ("СОБЫТИЯ")
    rowH: Int,           // row height between events
    textPaint: Paint,    // event line text
    iconSize: Float,     // event icon size
    side: Int,           // canvas width - for space calculation
    rightColumnX: Float, // left X of the right column
    columnGap: Float,    // gap between the columns
    x: Float,            // left X of this column
    events: List<MatchEventEntity>,
) {
    // The title sits on the start baseline, and event rows begin one rowH lower, which matches the
    // row count reserved in the height.
    canvas.drawText("СОБЫТИЯ", x, start, titlePaint)
    var pos = start + rowH
    // An empty column shows only a dash, with no icon, in the row the height calculation reserved
    // for it.
    if (events.isEmpty()) {
        canvas.drawText("—", x, pos, textPaint)
        return
    }
    // Text starts after the icon plus a 14 px gap, and the width left for it is computed once for
    // the whole column.
    val textX = x + iconSize + 14f
    val maxW = columnTextWidth(side, rightColumnX, columnGap, textX)
    for (e in events) {
        // Position the icon on the same line as the text, adjusting for descent.
        val iconY = pos - 10f
        drawEventIcon(canvas, iconSize, e.type, e.isOwnGoal, x, iconY)
        // A null or blank name is printed as "?".
        val player = e.playerName?.takeIf { it.isNotBlank() } ?: "?"
        // The tags follow the name in a fixed order: own goal, second-yellow mark, then assist.
        // Minute 12, "Сидоров" and a red card derived from a second yellow give "12'  Сидоров (2-я
        // ЖК)".
        val tags = buildString {
            if (e.isOwnGoal) append(" (авт.)")
            if (e.isAutoFromSecondYellow) append(" (2-я ЖК)")
            e.assistPlayerName?.takeIf { it.isNotBlank() }?.let { append(" · асс. $it") }
        }
        // The text is truncated with an ellipsis if it doesn't fit the column width
        // (does not overflow beyond the canvas).
        val line = "${e.minute}'  $player$tags"
        // A fresh copy per row keeps fitLine's size change off the shared textPaint and out of the
        // other column's rows.
        val tp = Paint(textPaint)
        val (drawn, _) = fitLine(line, maxW, tp)
        canvas.drawText(drawn, textX, pos, tp)
        pos += rowH
    }
}

private fun drawMvp(
    titlePaint: Paint,
    canvas: Canvas,
    start: Float,
    rowH: Int,
    numberPaint: Paint,
    accent: Int,
    side: Int,
    rightColumnX: Float,
    columnGap: Float,
    x: Float,
    name: String?,
) {
    // A side without an MVP draws nothing, not even its title, so that half of the block stays
    // empty.
    name ?: return
    val accentSoft = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The pill fill reuses the accent's RGB channels with alpha 60.
        color = AndroidColor.argb(60, AndroidColor.red(accent), AndroidColor.green(accent), AndroidColor.blue(accent))
    }
    val accentText = Paint(titlePaint).apply { color = accent }
    canvas.drawText("ЛУЧШИЙ ИГРОК", x, start, accentText)
    val pos = start + rowH

    // The MVP string may not fit the column width: truncate with an ellipsis
    // so it stays clearly readable inside the "pill".
    val bodyPaint = Paint(numberPaint).apply { typeface = Typeface.DEFAULT_BOLD }
    // The 24 px taken off leaves room for the 12 px pill padding on each side. Left column: 570 -
    // 80 - 24 - 24 = 442 px; right column: 1000 - 570 - 24 = 406 px.
    val maxW = columnTextWidth(side, rightColumnX, columnGap, x) - 24f
    val (drawn, _) = fitLine(name, maxW, bodyPaint)
    // The text is measured after fitLine, so the pill hugs the final, possibly shrunk or
    // truncated, text.
    val textW = bodyPaint.measureText(drawn)
    val padX = 12f
    // The pill spans from 30 px above the baseline to 12 px below it, enclosing the glyphs at
    // sizes up to 28.
    canvas.drawRoundRect(x - padX, pos - 30f, textW + x + padX, pos + 12f, 8f, 8f, accentSoft)
    canvas.drawText(drawn, x, pos, bodyPaint)
}

/**
 * Writes the image into a "summary" folder under the app cache, turns it into a content URI and
 * opens the system chooser with a send intent.
 */
private fun shareBitmap(context: Context, bitmap: Bitmap) {
    val dir = File(context.cacheDir, "summary").apply { mkdirs() }
    // The timestamp in the name keeps earlier shared files from being overwritten.
    val file = File(dir, "protocol_${System.currentTimeMillis()}.png")
    // The quality value has no effect for PNG, which is lossless; `use` closes the stream even if
    // compress throws.
    FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
    // FileProvider.getUriForFile needs a provider registered under this authority whose paths
    // cover the cache folder, or it throws.
    val uri = FileProvider.getUriForFile(context, "com.lordenor.app.fileprovider", file)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        // The read grant lets the app chosen in the chooser open the content URI without storage
        // permission.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(intent, "Поделиться протоколом"))
}

/**
 * From Android Q on, the image goes to Pictures/Lordenor via RELATIVE_PATH. On older versions no
 * path is set. A null insert or any exception returns false.
 */
private fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Boolean = try {
    // The timestamped display name gives each save its own entry in the gallery.
    val name = "Lordenor_${System.currentTimeMillis()}.png"
    val resolver = context.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Lordenor")
        }
    }
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    if (uri != null) {
        // The bitmap is written through the resolver's stream for the new entry, and `use` closes
        // that stream afterwards.
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        true
    } else false
} catch (_: Exception) { false }

// --- Player statistics ------------------------------------------------------------

private fun buildPlayerStat(
    player: PlayerEntity,
    teamName: String,
    isTeamOne: Boolean,
    events: List<MatchEventEntity>,
): PlayerStat = PlayerStat(
    player = player,
    teamName = teamName,
    isTeamOne = isTeamOne,
    goals = events.count {
        (it.type == "GOAL" || it.type == "PENALTY_SCORED") && !it.isOwnGoal && it.playerId == player.id
    },
    // The assist is stored by name; the event's team tells apart namesakes of the two sides.
    assists = events.count { it.teamId == player.teamId && it.assistPlayerName?.trim().equals(player.name.trim(), ignoreCase = true) },
)

/**
 * Lists player stats filtered by the team chosen in the parent and ordered by the sort chosen in
 * the card; each row's MVP chip reports back through onToggleBest.
 */
@Composable
private fun PlayerStatsCard(
    modifier: Modifier = Modifier,
    stats: List<PlayerStat>,
    teamOneName: String,
    teamTwoName: String,
    bestTeamOneId: Long?,
    bestTeamTwoId: Long?,
    onToggleBest: (PlayerStat) -> Unit,
    teamFilter: Boolean?,
    onTeamFilterChange: (Boolean?) -> Unit,
) {
    // The sort choice lives only in this card and starts at goals, while the team filter is
    // hoisted so the parent can change it.
    var sort by remember { mutableStateOf(StatSort.GOALS) }
    val visibleStats = stats
        .filter { teamFilter == null || it.isTeamOne == teamFilter }
        .sortedWith(
            when (sort) {
                // Most goals first, then most assists, then name in plain string order as the
                // tie-break.
                StatSort.GOALS -> compareByDescending<PlayerStat> { it.goals }
                    .thenByDescending { it.assists }
                    .thenBy { it.player.name }

                StatSort.ASSISTS -> compareByDescending<PlayerStat> { it.assists }
                    .thenByDescending { it.goals }
                    .thenBy { it.player.name }

                // Numeric shirt numbers come first in ascending order; blank or non-numeric
                // numbers map to Int.MAX_VALUE and go last, ordered by name. "7", "10", "" and "A"
                // sort as 7, 10, then the last two by player name.
                StatSort.NUMBER -> compareBy<PlayerStat> { it.player.number.toIntOrNull() ?: Int.MAX_VALUE }
                    .thenBy { it.player.name }

                // Lowercasing makes the name order ignore letter case.
                StatSort.NAME -> compareBy<PlayerStat> { it.player.name.lowercase() }
            },
        )

    Card(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Статистика игроков", style = MaterialTheme.typography.titleSmall)

            // The null option stands for both teams, so selecting "Все" clears the filter.
            FilterChipsRow(
                options = listOf<Pair<Boolean?, String>>(
                    null to "Все",
                    true to teamOneName,
                    false to teamTwoName,
                ),
                selected = teamFilter,
                onSelect = onTeamFilterChange,
            )

            // The chips follow StatSort's declaration order and show each entry's label.
            FilterChipsRow(
                options = StatSort.entries.map { it to it.label },
                selected = sort,
                onSelect = { sort = it },
            )

            // Shown both when neither roster has players and when the selected team's roster is
            // empty.
            if (visibleStats.isEmpty()) {
                Text("Составы не заполнены", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                visibleStats.forEach { stat ->
                    val isBest = if (stat.isTeamOne) bestTeamOneId == stat.player.id else bestTeamTwoId == stat.player.id
                    PlayerStatRow(stat, isBest) { onToggleBest(stat) }
                }
            }
        }
    }
}

/**
 * A chip is active when its value equals `selected`; the row scrolls sideways so long team names
 * don't squeeze the other chips.
 */
@Composable
private fun <T> FilterChipsRow(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        options.forEach { (value, label) ->
            val active = value == selected
            // A 999.dp corner radius turns each chip into a pill whatever its width.
            Surface(
                onClick = { onSelect(value) },
                shape = RoundedCornerShape(999.dp),
                color = if (active) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.surfaceContainerHigh,
            ) {
                Text(
                    text = label,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = if (active) MaterialTheme.colorScheme.onPrimaryContainer
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Only the MVP chip reacts to taps; the rest of the row is static.
 */
@Composable
private fun PlayerStatRow(stat: PlayerStat, isBest: Boolean, onToggleBest: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                shape = RoundedCornerShape(999.dp),
                color = MaterialTheme.colorScheme.surfaceContainerLowest,
            ) {
                // A blank shirt number shows as a dash inside a fixed 34 dp badge.
                Text(
                    text = stat.player.number.ifBlank { "—" },
                    modifier = Modifier
                        .width(34.dp)
                        .padding(vertical = 7.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.width(10.dp))
            // The weighted column takes all remaining width, so long names are cut with an
            // ellipsis while the numbers and the chip stay aligned on the right.
            Column(Modifier.weight(1f)) {
                Text(
                    stat.player.name,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    stat.teamName,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            StatNumber(stat.goals, "голы")
            Spacer(Modifier.width(6.dp))
            StatNumber(stat.assists, "пасы")
            Spacer(Modifier.width(8.dp))
            MvpChip(isBest, onToggleBest)
        }
    }
}

/**
 * A filled chip marks the current MVP; otherwise it is outlined, and the click toggles the choice
 * through the parent.
 */
@Composable
private fun MvpChip(isBest: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(999.dp),
        color = if (isBest) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceContainerLowest,
        border = if (isBest) null else BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Text(
            "MVP",
            modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
            color = if (isBest) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The fixed 40 dp width keeps the goal and assist figures in aligned columns across all rows.
 */
@Composable
private fun StatNumber(value: Int, label: String) {
    Column(
        Modifier.width(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value.toString(), style = MaterialTheme.typography.titleMedium)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}
