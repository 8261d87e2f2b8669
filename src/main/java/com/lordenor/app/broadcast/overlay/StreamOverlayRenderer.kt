/*
 * Paints the overlay through a single ScreenObject layer, which does nothing until attach adds it
 * to the container. Three volatile fields pick what it draws: tablo, when set, replaces the
 * scoreboard with a full-screen scene; otherwise state draws the NORMAL scoreboard; banner is
 * painted last, over either one. update sets state and also clears tablo, so it is the only way
 * back from a tablo scene. updateTablo and updateBanner change nothing else. All drawing goes
 * through two shared Paint objects that the helpers reset before each use.
 */
package com.lordenor.app.broadcast.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import com.lordenor.app.broadcast.service.OverlayScene
import com.lordenor.app.broadcast.service.ProtocolSceneData
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.MatchEventType
import com.lordenor.app.data.PlayerEntity
import com.lordenor.app.ui.components.drawFlatBallIcon
import com.priralin.screen.ScreenObject
import com.priralin.screen.ScreenObjectContainer
import java.util.Locale

/**
 * Draws the stream overlay on the mixer's screen, in the stream's 1280×720 frame: the scoreboard
 * of the NORMAL scene, the full-screen tablo scenes from the protocol data, and the event banner
 * on top. The service feeds it on every overlay tick; the screen draws the latest values.
 */
class StreamOverlayRenderer(private val container: ScreenObjectContainer) {
    /**
     * Drawn only when the scoreboard's showLogo is true, scaled into a 110×110 square in the
     * top-right corner.
     */
    var logo: Bitmap? = null
    /**
     * Stretched over the whole frame behind tablo scenes. When it is null, a solid dark blue fill
     * is used instead.
     */
    var tabloBackground: Bitmap? = null

    /** The NORMAL scoreboard: set from the stored broadcast and refreshed by [update]. */
    @Volatile var state: OverlayState? = null

    /**
     * While non-null, the layer draws this scene and no scoreboard. Only update sets it back to
     * null.
     */
    @Volatile private var tablo: Tablo? = null
    /**
     * Null means no banner is drawn.
     */
    @Volatile private var banner: EventBannerData? = null

    /**
     * Scene, broadcast and protocol travel in one object, so a single volatile write swaps them
     * together and draw never pairs one call's scene with another call's data.
     */
    private class Tablo(val scene: OverlayScene, val entity: BroadcastEntity, val data: ProtocolSceneData?)

    /**
     * tablo is read once into a local, so a change from another thread between the null check and
     * the draw cannot swap or clear the scene midway.
     */
    private val layer = object : ScreenObject() {
        override fun draw(canvas: Canvas) {
            val scene = tablo
            if (scene != null) drawTablo(canvas, scene) else state?.let { drawScoreboard(canvas, it) }
            banner?.let { drawBanner(canvas, it) }
        }
    }

    /**
     * fill and ink are shared by every helper. Each helper sets the properties it relies on before
     * drawing, so a call never depends on what an earlier call left behind.
     */
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ink = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD) }

    /**
     * Until this runs the layer is not in the container and nothing is painted. detach takes it
     * out again.
     */
    fun attach() {
        container.addChild(layer)
    }

    fun detach() {
        container.removeChild(layer)
    }

    /** The NORMAL scene with [entity]'s teams and numbers and [clockSeconds] on the clock. */
    fun update(entity: BroadcastEntity, clockSeconds: Int) {
        // Clearing tablo here returns the screen from any tablo scene to the scoreboard.
        state = entity.toOverlayState(clockSeconds)
        tablo = null
    }

    /** A full-screen [scene]; [data] is the linked protocol, null when there is none. */
    fun updateTablo(scene: OverlayScene, entity: BroadcastEntity, data: ProtocolSceneData?) {
        // state is left as it was, so the previous scoreboard comes back after the next update.
        tablo = Tablo(scene, entity, data)
    }

    /**
     * Passing null hides the banner.
     */
    fun updateBanner(b: EventBannerData?) {
        banner = b
    }

    // --- NORMAL: the scoreboard in the top-left corner ----------------------------------------

    private fun drawScoreboard(canvas: Canvas, s: OverlayState) {
        // A black panel is slightly more transparent (alpha 200) than a white one (225). The text
        // colour is chosen to contrast with whichever panel is used.
        val panel = if (s.scoreboardBackgroundBlack) Color.argb(200, 0, 0, 0) else Color.argb(225, 255, 255, 255)
        val textColor = if (s.scoreboardBackgroundBlack) Color.WHITE else Color.BLACK
        val x = MARGIN
        val y = MARGIN
        // With MARGIN 32 the panel spans x 32..592 and y 32..88. Team colour strips are 10 wide at
        // its left edge and at offset 400..410, and the accent score block fills offset 160..270.
        box(canvas, x, y, x + 560f, y + 56f, panel)
        box(canvas, x, y, x + 10f, y + 56f, s.teamOneColor.toInt())
        text(canvas, s.teamOneAbbrev, x + 22f, y + 38f, 28f, textColor)
        box(canvas, x + 160f, y, x + 270f, y + 56f, ACCENT)
        text(canvas, s.teamOneScore.toString(), x + 185f, y + 40f, 34f, Color.WHITE, Paint.Align.CENTER)
        text(canvas, ":", x + 215f, y + 38f, 30f, Color.WHITE, Paint.Align.CENTER)
        text(canvas, s.teamTwoScore.toString(), x + 245f, y + 40f, 34f, Color.WHITE, Paint.Align.CENTER)
        text(canvas, s.teamTwoAbbrev, x + 388f, y + 38f, 28f, textColor, Paint.Align.RIGHT)
        box(canvas, x + 400f, y, x + 410f, y + 56f, s.teamTwoColor.toInt())
        text(canvas, clock(s.clockSeconds), x + 485f, y + 38f, 28f, textColor, Paint.Align.CENTER)
        // The period sits in a 28 px tab hanging under the clock area, offset 420..550.
        box(canvas, x + 420f, y + 56f, x + 550f, y + 84f, panel)
        text(canvas, "${s.period}-й тайм", x + 485f, y + 77f, 18f, textColor, Paint.Align.CENTER)
        // One circle per foul, at most maxFoulCirclesShown, under each team's abbreviation.
        fill.color = FOUL_COLOR
        // Team one's circles grow rightward from offset 28 and team two's grow leftward from
        // offset 382, 18 px apart. For example, 3 fouls with a cap of 5 put circles at x 60, 78
        // and 96. A count of zero or less draws none.
        repeat(s.teamOneFouls.coerceAtMost(s.maxFoulCirclesShown)) { canvas.drawCircle(x + 28f + it * 18f, y + 70f, 6f, fill) }
        repeat(s.teamTwoFouls.coerceAtMost(s.maxFoulCirclesShown)) { canvas.drawCircle(x + 382f - it * 18f, y + 70f, 6f, fill) }
        // The square spans x 1138..1248 and y 32..142.
        if (s.showLogo) logo?.let { canvas.drawBitmap(it, null, RectF(WIDTH - MARGIN - 110f, MARGIN, WIDTH - MARGIN, MARGIN + 110f), null) }
        if (s.commentatorName.isNotBlank()) {
            val line = "Комментатор: ${s.commentatorName}"
            // The box is the measured text width plus 12 px of padding on each side, from y 620 to
            // 656.
            box(canvas, MARGIN, HEIGHT - 100f, MARGIN + 24f + width(line, 22f), HEIGHT - 64f, panel)
            text(canvas, line, MARGIN + 12f, HEIGHT - 74f, 22f, textColor)
        }
        if (s.bottomText.isNotBlank()) {
            // A strip 48 px tall across the full width, from y 672 to the bottom edge.
            box(canvas, 0f, HEIGHT - 48f, WIDTH, HEIGHT, panel)
            if (s.bottomTextIsMarquee) {
                // Runs right to left at 125 px/s, coming in again from the right edge.
                val span = WIDTH + width(s.bottomText, 24f)
                // offset runs from 0 up to span − 1 and wraps. For text 400 px wide, span is 1680,
                // so x moves from 1280 (just off the right edge) to −399 (fully off the left edge)
                // before it starts again.
                val offset = (System.currentTimeMillis() / 8 % span.toLong()).toFloat()
                text(canvas, s.bottomText, WIDTH - offset, HEIGHT - 16f, 24f, textColor)
            } else {
                text(canvas, s.bottomText, WIDTH / 2, HEIGHT - 16f, 24f, textColor, Paint.Align.CENTER)
            }
        }
    }

    // --- Tablo scenes: full screen over the tablo background ----------------------------------

    private fun drawTablo(canvas: Canvas, t: Tablo) {
        // Read into a local once, because the property can be replaced from outside between the
        // check and the draw.
        val background = tabloBackground
        if (background != null) canvas.drawBitmap(background, null, RectF(0f, 0f, WIDTH, HEIGHT), null)
        else canvas.drawColor(Color.parseColor("#0B2240"))
        // A translucent dark layer keeps the white text readable on any background.
        canvas.drawColor(Color.argb(140, 6, 20, 40))
        // Without protocol data, match is null and events is empty, so every scene falls back to
        // the broadcast's own figures.
        val e = t.entity
        val match = t.data?.match
        val events = t.data?.events.orEmpty()
        // Every scene other than the two lineups and STATS, NORMAL included, shows the match
        // score.
        when (t.scene) {
            OverlayScene.LINEUP_TEAM_ONE -> drawLineup(canvas, e.teamOneName, e.teamOneColor, t.data?.teamOnePlayers.orEmpty())
            OverlayScene.LINEUP_TEAM_TWO -> drawLineup(canvas, e.teamTwoName, e.teamTwoColor, t.data?.teamTwoPlayers.orEmpty())
            OverlayScene.STATS -> drawStats(canvas, e, match, events)
            else -> drawMatch(canvas, e, match, events)
        }
    }

    /**
     * Shared header: the title at y 80, team names centred at x 320 and 960, and under each name a
     * 180 px bar in the team colour.
     */
    private fun drawTeams(canvas: Canvas, e: BroadcastEntity, title: String) {
        text(canvas, title, WIDTH / 2, 80f, 30f, ACCENT, Paint.Align.CENTER)
        text(canvas, e.teamOneName, WIDTH * 0.25f, 170f, 40f, Color.WHITE, Paint.Align.CENTER)
        text(canvas, e.teamTwoName, WIDTH * 0.75f, 170f, 40f, Color.WHITE, Paint.Align.CENTER)
        box(canvas, WIDTH * 0.25f - 90f, 186f, WIDTH * 0.25f + 90f, 194f, e.teamOneColor.toInt())
        box(canvas, WIDTH * 0.75f - 90f, 186f, WIDTH * 0.75f + 90f, 194f, e.teamTwoColor.toInt())
    }

    /** Score and scorers; without a protocol, the broadcast's own score. */
    private fun drawMatch(canvas: Canvas, e: BroadcastEntity, match: MatchEntity?, events: List<MatchEventEntity>) {
        // The title uses the protocol's half when there is one, otherwise the broadcast's period.
        drawTeams(canvas, e, "${match?.half ?: e.period}-й тайм")
        val one = match?.teamOneScore ?: e.teamOneScore
        val two = match?.teamTwoScore ?: e.teamTwoScore
        text(canvas, "$one : $two", WIDTH / 2, 320f, 110f, Color.WHITE, Paint.Align.CENTER)
        // Scorers are listed only when a protocol exists, since the column each goal goes in is
        // decided by match.teamOneId.
        if (match == null) return
        // Only goals and scored penalties count as scorers, ordered oldest first.
        val goals = events.filter { it.type == MatchEventType.GOAL || it.type == MatchEventType.PENALTY_SCORED }
            .sortedWith(EventsByCreatedAt())
        // An own goal is listed under the team it counts for, the one that did not commit it.
        for ((column, teamOne) in listOf(WIDTH * 0.25f to true, WIDTH * 0.75f to false)) {
            // A team-one player's own goal gives true != true = false, so it goes in team two's
            // column. Each column shows at most MAX_ROWS goals, 36 px apart from y 400.
            goals.filter { ((it.teamId == match.teamOneId) != it.isOwnGoal) == teamOne }.take(MAX_ROWS).forEachIndexed { i, g ->
                val mark = if (g.isOwnGoal) " (авт.)" else if (g.type == MatchEventType.PENALTY_SCORED) " (пен.)" else ""
                // A missing player name is shown as "?".
                text(canvas, "${g.minute}'  ${g.playerName ?: "?"}$mark", column, 400f + i * 36f, 26f, Color.WHITE, Paint.Align.CENTER)
            }
        }
    }

    private fun drawStats(canvas: Canvas, e: BroadcastEntity, match: MatchEntity?, events: List<MatchEventEntity>) {
        drawTeams(canvas, e, "СТАТИСТИКА")
        // Counts events of one type for one team. Fouls are counted only when countsToFoulTally is
        // set, while cards and goals are counted as they are.
        fun count(type: String, teamId: Long?) = events.count { it.type == type && it.teamId == teamId && (type != MatchEventType.FOUL || it.countsToFoulTally) }
        // Without a protocol only goals and fouls are available, taken from the broadcast's
        // counters. With one, fouls and cards are counted from the events.
        val rows = if (match == null) {
            listOf("Голы" to (e.teamOneScore to e.teamTwoScore), "Фолы" to (e.teamOneFouls to e.teamTwoFouls))
        } else {
            listOf(
                "Голы" to (match.teamOneScore to match.teamTwoScore),
                "Фолы" to (count(MatchEventType.FOUL, match.teamOneId) to count(MatchEventType.FOUL, match.teamTwoId)),
                "Жёлтые карточки" to (count(MatchEventType.YELLOW_CARD, match.teamOneId) to count(MatchEventType.YELLOW_CARD, match.teamTwoId)),
                "Красные карточки" to (count(MatchEventType.RED_CARD, match.teamOneId) to count(MatchEventType.RED_CARD, match.teamTwoId)),
            )
        }
        // Rows are 70 px apart from y 280. Each label is centred between the two team values.
        rows.forEachIndexed { i, (label, values) ->
            val y = 280f + i * 70f
            text(canvas, label, WIDTH / 2, y, 26f, Color.WHITE, Paint.Align.CENTER)
            text(canvas, values.first.toString(), WIDTH * 0.25f, y, 40f, Color.WHITE, Paint.Align.CENTER)
            text(canvas, values.second.toString(), WIDTH * 0.75f, y, 40f, Color.WHITE, Paint.Align.CENTER)
        }
    }

    /**
     * Team name and colour come from the broadcast, while the players come from the protocol data.
     */
    private fun drawLineup(canvas: Canvas, teamName: String, teamColor: Long, players: List<PlayerEntity>) {
        text(canvas, "СОСТАВ", WIDTH / 2, 80f, 30f, ACCENT, Paint.Align.CENTER)
        text(canvas, teamName, WIDTH / 2, 160f, 44f, Color.WHITE, Paint.Align.CENTER)
        box(canvas, WIDTH / 2 - 120f, 178f, WIDTH / 2 + 120f, 186f, teamColor.toInt())
        // An empty list, including when there is no protocol at all, shows a placeholder instead
        // of rows.
        if (players.isEmpty()) {
            text(canvas, "Состав не передан", WIDTH / 2, 320f, 28f, Color.WHITE, Paint.Align.CENTER)
            return
        }
        // Two columns of up to MAX_ROWS players.
        players.take(MAX_ROWS * 2).forEachIndexed { i, p ->
            val line = listOf(p.number, p.name).filter { it.isNotBlank() }.joinToString("  ") + if (p.isGoalkeeper) " (вр.)" else ""
            // Players 0–7 go in the column at x 260 and players 8–15 in the one at x 700, each 44
            // px apart from y 250. For example, i = 9 lands at x 700, y 294. In the line built
            // above, a blank number or name is left out.
            text(canvas, line, if (i < MAX_ROWS) 260f else 700f, 250f + (i % MAX_ROWS) * 44f, 28f, Color.WHITE)
        }
    }

    // --- Event banner: bottom centre, over any scene ------------------------------------------

    private fun drawBanner(canvas: Canvas, b: EventBannerData) {
        // The banner is 720 px wide, spanning x 280..1000, and runs from y 530 to 650, with a 20
        // px team colour strip on its left edge.
        val left = WIDTH / 2 - 360f
        val top = HEIGHT - 190f
        box(canvas, left, top, WIDTH / 2 + 360f, HEIGHT - 70f, Color.argb(230, 10, 16, 28))
        box(canvas, left, top, left + 20f, HEIGHT - 70f, b.teamColor.toInt())
        // Any type not listed is shown as its raw type string.
        val title = when (b.type) {
            MatchEventType.GOAL -> if (b.isOwnGoal) "АВТОГОЛ" else "ГОЛ!"
            MatchEventType.PENALTY_SCORED -> "ГОЛ С ПЕНАЛЬТИ"
            MatchEventType.YELLOW_CARD -> "ЖЁЛТАЯ КАРТОЧКА"
            MatchEventType.RED_CARD -> "КРАСНАЯ КАРТОЧКА"
            else -> b.type
        }
        // The two card types get a coloured 48×68 rectangle. Every other type gets the ball icon
        // centred at (left + 72, top + 60).
        when (b.type) {
            MatchEventType.YELLOW_CARD -> box(canvas, left + 48f, top + 26f, left + 96f, top + 94f, Color.parseColor("#FFD400"))
            MatchEventType.RED_CARD -> box(canvas, left + 48f, top + 26f, left + 96f, top + 94f, Color.parseColor("#E0403A"))
            else -> drawFlatBallIcon(canvas, left + 72f, top + 60f, 64f, Color.parseColor("#1A1D24"))
        }
        text(canvas, title, left + 130f, top + 42f, 30f, ACCENT)
        // A known number is prefixed as "10. ".
        text(canvas, (b.number?.let { "$it. " } ?: "") + b.playerName, left + 130f, top + 82f, 32f, Color.WHITE)
        // The assist line is drawn only when an assist name is present.
        b.assistName?.let { text(canvas, "Пас: $it", left + 130f, top + 110f, 22f, Color.LTGRAY) }
    }

    // --- helpers --------------------------------------------------------------------------------

    private fun box(canvas: Canvas, l: Float, t: Float, r: Float, b: Float, color: Int) {
        // Only the colour changes, so the Paint draws with the style it was created with.
        fill.color = color
        canvas.drawRect(l, t, r, b, fill)
    }

    /**
     * Size, colour and alignment are all set on every call because ink is shared with width and
     * earlier calls.
     */
    private fun text(canvas: Canvas, value: String, x: Float, y: Float, size: Float, color: Int, align: Paint.Align = Paint.Align.LEFT) {
        ink.textSize = size
        ink.color = color
        ink.textAlign = align
        canvas.drawText(value, x, y, ink)
    }

    /**
     * Sets the text size on ink before measuring, so the width matches text drawn at that size.
     */
    private fun width(value: String, size: Float): Float {
        ink.textSize = size
        return ink.measureText(value)
    }

    /**
     * Minutes do not wrap at 60, so 3725 seconds shows as "62:05". Locale.US keeps the digits
     * ASCII.
     */
    private fun clock(seconds: Int): String = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)

    /**
     * MAX_ROWS limits both the scorers in each column and the lineup rows in each column.
     */
    private companion object {
        const val WIDTH = 1280f
        const val HEIGHT = 720f
        const val MARGIN = 32f
        const val MAX_ROWS = 8
        val ACCENT = Color.parseColor("#5AC8FA")
        val FOUL_COLOR = Color.parseColor("#FFC107")
    }
}

/**
 * drawMatch uses this comparator with sortedWith, which is a stable sort, so goals with equal
 * timestamps keep their order from the events list.
 */
private class EventsByCreatedAt : Comparator<MatchEventEntity> {
    /**
     * Sorts oldest first by createdAt. Equal timestamps compare as equal.
     */
    override fun compare(a: MatchEventEntity, b: MatchEventEntity): Int = a.createdAt.compareTo(b.createdAt)
}
