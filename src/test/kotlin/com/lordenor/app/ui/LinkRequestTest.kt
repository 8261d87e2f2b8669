package com.lordenor.app.ui

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
import com.lordenor.app.handleLinkRequest
import com.lordenor.app.resetDatabase
import com.lordenor.app.ui.components.LinkRequestDialog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A link request answered from the in-app dialog (as MainActivity joins it) or from the notification's actions. */
@RunWith(RobolectricTestRunner::class)
class LinkRequestTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val db get() = AppDatabase.get(ctx)
    private val notifications get() = shadowOf(ctx.getSystemService(NotificationManager::class.java))

    @Before
    fun clean() = resetDatabase()

    /** A broadcast of another phone asks for this phone's match; both have local rows here. */
    private fun request(name: String): Pair<LinkDto, Pair<Long, Long>> = runBlocking {
        val b = LordenorApi.createBroadcast("dev-b", "А", "Б")!!
        val p = LordenorApi.createProtocol(AppPreferences.deviceId(ctx), name)!!
        val link = LordenorApi.createLink(b.id, p.id, "dev-b")!!
        val match = db.matchDao().insert(MatchEntity(teamOneId = 1, teamTwoId = 2, createdAt = 1, serverId = p.id))
        val broadcast = db.broadcastDao().insert(
            BroadcastEntity(title = name, rtmpServer = "", rtmpKey = "", createdAt = 1, serverId = b.id),
        )
        showLinkRequestNotification(ctx, link.id, "Запрос на привязку", name)
        link to (match to broadcast)
    }

    private fun linkIds(rows: Pair<Long, Long>) = runBlocking {
        db.matchDao().getById(rows.first)!!.linkId to db.broadcastDao().observeById(rows.second).first()!!.linkId
    }

    @Test
    fun dialogAcceptsAndDeclines() {
        rule.setContent {
            val pending by PendingLinkRequests.current.collectAsState()
            var busy by remember { mutableStateOf(false) }
            val scope = rememberCoroutineScope()
            pending?.let { req ->
                LinkRequestDialog(req, busy) { approve ->
                    busy = true
                    scope.launch { handleLinkRequest(req, approve, ctx) { busy = false } }
                }
            }
        }
        val (accepted, acceptedRows) = request("Финал")
        PendingLinkRequests.offer(LinkRequestPush(accepted.id, "Финал", "А — Б"))
        rule.onNodeWithText("Протокол: Финал").assertExists()
        rule.onNodeWithText("Принять").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Протокол: Финал").fetchSemanticsNodes().isEmpty() }
        assertEquals("accepted", runBlocking { LordenorApi.linkStatus(accepted.id) }!!.status)
        assertEquals(accepted.id to accepted.id, linkIds(acceptedRows))
        assertTrue(notifications.allNotifications.none { it.extras.getString("android.text") == "Финал" })

        val (declined, declinedRows) = request("Кубок")
        PendingLinkRequests.offer(LinkRequestPush(declined.id, "Кубок", "А — Б"))
        rule.onNodeWithText("Отклонить").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Протокол: Кубок").fetchSemanticsNodes().isEmpty() }
        assertEquals("rejected", runBlocking { LordenorApi.linkStatus(declined.id) }!!.status)
        assertEquals(null to null, linkIds(declinedRows))
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun notificationActionAccepts() {
        val (link, rows) = request("Финал")
        PendingLinkRequests.offer(LinkRequestPush(link.id, "Финал", "А — Б"))
        // «Принять» of the system notification; the receiver as the manifest declares it, by its action.
        val accept = notifications.allNotifications.single().actions[0]
        ctx.registerReceiver(LinkResponseReceiver(), IntentFilter("com.lordenor.app.LINK_RESPOND"), Context.RECEIVER_NOT_EXPORTED)
        ctx.sendBroadcast(Intent(shadowOf(accept.actionIntent).savedIntent).setComponent(null).setPackage(ctx.packageName))
        val deadline = System.currentTimeMillis() + 10_000
        while (PendingLinkRequests.current.value != null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals("Принять", accept.title)
        assertEquals(link.id to link.id, linkIds(rows))
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
