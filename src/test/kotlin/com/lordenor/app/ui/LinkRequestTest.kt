/*
 * Checks that answering a link request from the system notification accepts it: the notification's
 * first action is broadcast to LinkResponseReceiver, the pending request clears, and both local
 * rows tied to the server objects get the link id. Server objects come from LordenorApi against
 * StubServerRule, and local rows from AppDatabase after a reset.
 */
package com.lordenor.app.ui

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lordenor.app.StubServerRule
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.LinkDto
import com.lordenor.app.data.LinkRequestPush
import com.lordenor.app.data.LinkResponseReceiver
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.data.MatchEntity
import com.lordenor.app.data.PendingLinkRequests
import com.lordenor.app.data.showLinkRequestNotification
import com.lordenor.app.pollUntil
import com.lordenor.app.resetDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A link request answered from the system notification's actions (the in-app dialog: MainActivityTest). */
@RunWith(RobolectricTestRunner::class)
class LinkRequestTest {
    @get:Rule val stub = StubServerRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val db get() = AppDatabase.get(ctx)
    /**
     * Shadow of the system NotificationManager, read for posted notifications.
     */
    private val notifications get() = shadowOf(ctx.getSystemService(NotificationManager::class.java))

    @Before
    fun clean() = resetDatabase()

    /** A broadcast of another phone asks for this phone's match; both have local rows here. */
    private fun request(name: String): Pair<LinkDto, Pair<Long, Long>> = runBlocking {
        // The broadcast belongs to another device, "dev-b".
        val b = LordenorApi.createBroadcast("dev-b", "А", "Б")!!
        // The protocol belongs to this phone's device id, so the link request targets this phone.
        val p = LordenorApi.createProtocol(AppPreferences.deviceId(ctx), name)!!
        val link = LordenorApi.createLink(b.id, p.id, "dev-b")!!
        // Both local rows hold the server ids; linkIds later reads whether the answer wrote the
        // link to them.
        val match = db.matchDao().insert(MatchEntity(teamOneId = 1, teamTwoId = 2, createdAt = 1, serverId = p.id))
        val broadcast = db.broadcastDao().insert(
            BroadcastEntity(title = name, rtmpServer = "", rtmpKey = "", createdAt = 1, serverId = b.id),
        )
        showLinkRequestNotification(ctx, link.id, "Запрос на привязку", name)
        link to (match to broadcast)
    }

    /**
     * Returns the linkId of the match row and of the broadcast row, in that order.
     */
    private fun linkIds(rows: Pair<Long, Long>) = runBlocking {
        db.matchDao().getById(rows.first)!!.linkId to db.broadcastDao().observeById(rows.second).first()!!.linkId
    }

    @Test
    fun notificationActionAccepts() {
        val (link, rows) = request("Финал")
        // Marks the request pending so the test can wait for it to clear.
        PendingLinkRequests.offer(LinkRequestPush(link.id, "Финал", "А — Б"))
        // «Принять» of the system notification; the receiver as the manifest declares it, by its action.
        val accept = notifications.allNotifications.single().actions[0]
        // Registered with the action filter so the intent below reaches it by action.
        ctx.registerReceiver(LinkResponseReceiver(), IntentFilter("com.lordenor.app.LINK_RESPOND"), Context.RECEIVER_NOT_EXPORTED)
        // The component is cleared and the package set, so delivery goes by action through the
        // registered filter.
        ctx.sendBroadcast(Intent(shadowOf(accept.actionIntent).savedIntent).setComponent(null).setPackage(ctx.packageName))
        // The main looper is idled on each poll so the receiver runs.
        pollUntil("the answer", step = { shadowOf(Looper.getMainLooper()).idle() }) { PendingLinkRequests.current.value == null }
        assertEquals("Принять", accept.title)
        // Both local rows now hold the link id.
        assertEquals(link.id to link.id, linkIds(rows))
        // The notification is removed after the answer.
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
