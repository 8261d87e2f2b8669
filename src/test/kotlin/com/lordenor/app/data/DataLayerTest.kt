/*
 * Checks the Room DAOs and the licence cache against the app database, with no server involved.
 * Each test starts from resetDatabase, writes through one DAO and reads back through plain queries
 * or the first value of a Flow. The assertions fix orderings, replacement by id, what deleting
 * fouls keeps, and which rows count as live or active.
 */
package com.lordenor.app.data

import android.content.Context
import com.lordenor.app.resetDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use fetches the database after resetDatabase has run.
     */
    private val db get() = AppDatabase.get(context)

    @Before
    fun clean() {
        resetDatabase()
    }

    @Test
    fun teamsCountTheirPlayers() = runBlocking {
        val reds = db.teamDao().insert(TeamEntity(name = "reds", color = "#FF0000", createdAt = 1))
        val blues = db.teamDao().insert(TeamEntity(name = "Blues", createdAt = 2))
        db.playerDao().insertAll(listOf(PlayerEntity(teamId = reds, name = "Ivanov", number = "9"),
            PlayerEntity(teamId = reds, name = "Petrov", isGoalkeeper = true)))
        val teams = db.teamDao().observeAllWithCount().first()
        // Each team carries the count of its players: 0 for Blues, 2 for reds.
        assertEquals(listOf("Blues" to 0, "reds" to 2), teams.map { it.name to it.playerCount })
        assertEquals("Petrov", db.playerDao().getByTeam(reds).first().name)
        // A player stored again under his id replaces his row.
        db.playerDao().insert(db.playerDao().getByTeam(reds).first().copy(number = "1"))
        // Still two players, with numbers 1 and 9: the copy kept its id, so the insert replaced
        // the row instead of adding one.
        assertEquals(listOf("1", "9"), db.playerDao().getByTeam(reds).map { it.number })
        db.teamDao().update(db.teamDao().getById(blues)!!.copy(name = "Navy"))
        assertEquals("Navy", db.teamDao().observeById(blues).first()!!.name)
    }

    @Test
    fun matchEventsComeInOrderAndFoulsReset() = runBlocking {
        val match = db.matchDao().insert(MatchEntity(teamOneId = 1, teamTwoId = 2, createdAt = 5))
        val goal = MatchEventEntity(matchId = match, teamId = 1, type = "GOAL", minute = 12, createdAt = 300)
        db.matchEventDao().insert(goal)
        db.matchEventDao().insert(MatchEventEntity(matchId = match, teamId = 2, type = "FOUL", minute = 3, createdAt = 100))
        db.matchEventDao().insert(MatchEventEntity(matchId = match, teamId = 2, type = "FOUL", minute = 20, createdAt = 200))
        // getByMatch orders by minute (3, 12, 20), while observeByMatch orders by createdAt,
        // newest first (300, 200, 100), whatever the insert order.
        assertEquals(listOf(3, 12, 20), db.matchEventDao().getByMatch(match).map { it.minute })
        assertEquals(listOf(300L, 200L, 100L), db.matchEventDao().observeByMatch(match).first().map { it.createdAt })
        // deleteFouls keeps all three rows and leaves only the goal counting toward the tally, so
        // the reset clears the flag, not the events.
        db.matchEventDao().deleteFouls(match)
        val events = db.matchEventDao().getByMatch(match)
        assertEquals(3, events.size)
        assertEquals(listOf(true), events.filter { it.countsToFoulTally }.map { it.type == "GOAL" })
        // The one match is unfinished, so it is listed as active.
        assertEquals(1, db.matchDao().observeActive().first().size)
    }

    @Test
    fun liveBroadcastsAreFound() = runBlocking {
        val dao = db.broadcastDao()
        val a = dao.insert(BroadcastEntity(title = "A", rtmpServer = "", rtmpKey = "", createdAt = 1))
        val b = dao.insert(BroadcastEntity(title = "B", rtmpServer = "", rtmpKey = "", createdAt = 2, isLive = true))
        assertTrue(dao.observeAnyLive().first())
        // findOtherLive skips the id it is given: from a it finds b, and from b it finds nothing.
        assertEquals(b, dao.findOtherLive(a)?.id)
        assertNull(dao.findOtherLive(b))
        dao.update(dao.observeById(b).first()!!.copy(isLive = false, isFinished = true))
        assertFalse(dao.observeAnyLive().first())
        // Once B is finished, only A is left among the active broadcasts.
        assertEquals(listOf("A"), dao.observeActive().first().map { it.title })
        assertNull(dao.observeById(99).first())
    }

    @Test
    fun licenceStatusFollowsTheCache() {
        assertEquals(LicenseManager.STATUS_DEMO, LicenseManager.status(context))
        AppPreferences.setCachedLicense(context, LicenseManager.STATUS_FULL)
        assertTrue(LicenseManager.isFull(context))
        // Fifteen days before now.
        val old = System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000
        // Backdates the check time straight in the preferences file; the cached full status then
        // no longer counts and status reads demo.
        context.getSharedPreferences("lordenor_prefs", Context.MODE_PRIVATE).edit()
            .putLong("license_checked_at", old).commit()
        assertEquals(LicenseManager.STATUS_DEMO, LicenseManager.status(context))
    }
}
