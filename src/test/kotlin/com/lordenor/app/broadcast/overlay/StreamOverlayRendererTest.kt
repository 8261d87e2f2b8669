/*
 * Checks what StreamOverlayRenderer draws onto a ScreenObjectContainer by drawing the container
 * onto a 1280 × 720 bitmap canvas and reading the text and circle calls that Robolectric records.
 * The renderer is attached once per test, then fed through update for the scoreboard, updateTablo
 * for the protocol scenes and updateBanner for event banners. Each test redraws after every call
 * and checks the drawn texts and their x positions.
 */
package com.lordenor.app.broadcast.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import com.lordenor.app.broadcast.service.OverlayScene
import com.lordenor.app.broadcast.service.ProtocolSceneData
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.PlayerEntity
import com.priralin.screen.ScreenObjectContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCanvas

/** What [screen] draws, as the draw calls that Robolectric's canvas records (no pixels read). */
internal fun drawScreen(screen: ScreenObjectContainer): ShadowCanvas {
    // The fixed 1280 × 720 size matters: the column positions asserted below are fractions of this
    // width.
    val canvas = Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888))
    screen.draw(canvas)
    return shadowOf(canvas)
}

internal val ShadowCanvas.texts: List<ShadowCanvas.TextHistoryEvent>
    get() = (0 until textHistoryCount).map { getDrawnTextEvent(it) }

@RunWith(RobolectricTestRunner::class)
class StreamOverlayRendererTest {
    private val screen = ScreenObjectContainer()
    /**
     * Attached at construction, so every test starts with the renderer on the screen.
     */
    private val renderer = StreamOverlayRenderer(screen).apply { attach() }
    private val entity = BroadcastEntity(
        title = "Финал", rtmpServer = "", rtmpKey = "", createdAt = 0,
        teamOneName = "Спартак", teamTwoName = "Динамо", teamTwoAbbreviation = "ДИН",
        teamOneScore = 2, teamTwoScore = 1, teamOneFouls = 7, teamTwoFouls = 2, maxFoulCirclesShown = 5,
        period = 2, commentatorName = "Петров",
    )

    @Test
    fun scoreboardShowsTeamsScoresClockAndFoulCircles() {
        renderer.update(entity, clockSeconds = 754)
        val drawn = drawScreen(screen)
        val texts = drawn.texts.map { it.text }
        // The abbreviation is the stored one, or the first six letters of the name.
        assertTrue(texts.containsAll(listOf("СПАРТА", "ДИН", "2", "1", "12:34", "2-й тайм", "Комментатор: Петров")))
        // Seven fouls show as five circles (the most shown), two as two.
        assertEquals(7, drawn.circlePaintHistoryCount)

        renderer.detach()
        // After detach the container draws no text at all.
        assertEquals(0, drawScreen(screen).textHistoryCount)
    }

    @Test
    fun tabloScenesDrawTheProtocol() {
        // Team ids 10 and 20 are team one and team two; the events and players below refer to
        // them.
        val match = MatchEntity(teamOneId = 10, teamTwoId = 20, teamOneScore = 1, teamTwoScore = 2, half = 1, createdAt = 0)
        val events = listOf(
            MatchEventEntity(id = 1, matchId = 0, teamId = 20, type = "GOAL", playerName = "Кузнецов", minute = 12, createdAt = 5),
            // An own goal by team one counts for team two and is listed under it.
            MatchEventEntity(id = 2, matchId = 0, teamId = 10, type = "GOAL", playerName = "Иванов", isOwnGoal = true, minute = 3, createdAt = 1),
            MatchEventEntity(id = 3, matchId = 0, teamId = 10, type = "PENALTY_SCORED", playerName = "Смирнов", minute = 30, createdAt = 9),
        )
        val players = listOf(PlayerEntity(id = 1, teamId = 10, name = "Иванов", number = "9"),
            PlayerEntity(id = 2, teamId = 10, name = "Сидоров", number = "1", isGoalkeeper = true))
        val data = ProtocolSceneData(match, players, emptyList(), events)

        renderer.updateTablo(OverlayScene.MATCH, entity, data)
        // Maps each drawn text to its x: team one's goals sit at a quarter of the width (320) and
        // team two's at three quarters (960).
        val goals = drawScreen(screen).texts.associate { it.text to it.x }
        assertTrue("1 : 2" in goals)
        assertEquals(1280 * 0.75f, goals.getValue("3'  Иванов (авт.)"))
        assertEquals(1280 * 0.75f, goals.getValue("12'  Кузнецов"))
        // A scored penalty counts as a goal for its own team, marked «(пен.)».
        assertEquals(1280 * 0.25f, goals.getValue("30'  Смирнов (пен.)"))
        // Oldest first in each column.
        val teamTwoLines = drawScreen(screen).texts.filter { it.x == 1280 * 0.75f && "'" in it.text }
        assertEquals(listOf("3'  Иванов (авт.)", "12'  Кузнецов"), teamTwoLines.map { it.text })

        renderer.updateTablo(OverlayScene.LINEUP_TEAM_ONE, entity, data)
        // Team one's lineup gives the number, then the name, with the goalkeeper marked «(вр.)».
        assertTrue(drawScreen(screen).texts.map { it.text }.containsAll(listOf("Спартак", "9  Иванов", "1  Сидоров (вр.)")))
        renderer.updateTablo(OverlayScene.LINEUP_TEAM_TWO, entity, data)
        // The data has no players for team two, so its lineup shows this notice instead.
        assertTrue("Состав не передан" in drawScreen(screen).texts.map { it.text })

        // Back to the scoreboard once the NORMAL scene is fed again.
        renderer.update(entity, 0)
        assertTrue("00:00" in drawScreen(screen).texts.map { it.text })
    }

    @Test
    fun bannerIsDrawnOverTheSceneUntilCleared() {
        renderer.update(entity, 0)
        renderer.updateBanner(EventBannerData("GOAL", "Иванов", "9", "Петров", isOwnGoal = false, teamColor = 0xFF1974B0))
        val texts = drawScreen(screen).texts.map { it.text }
        // «ГОЛ!» is the heading for type GOAL, the number comes before the name, and the fourth
        // value appears as the pass.
        assertTrue(texts.containsAll(listOf("ГОЛ!", "9. Иванов", "Пас: Петров", "СПАРТА")))
        renderer.updateBanner(EventBannerData("RED_CARD", "Сидоров", null, null, isOwnGoal = false, teamColor = 0xFFC13B31))
        // A new banner replaces the previous one; with no number given, the name is drawn alone.
        assertTrue(drawScreen(screen).texts.map { it.text }.containsAll(listOf("КРАСНАЯ КАРТОЧКА", "Сидоров")))
        renderer.updateBanner(null)
        // Passing null removes the banner.
        assertTrue(drawScreen(screen).texts.none { it.text == "КРАСНАЯ КАРТОЧКА" })
    }
}
