package com.lordenor.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lordenor.app.StubServerRule
import com.lordenor.app.pollUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's server calls against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerCallsTest {
    @get:Rule val stub = StubServerRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun accountsRegisterAndLogIn() = runBlocking {
        val api = LordenorApi
        assertEquals(LordenorApi.RegisterResult.Success, api.registerAccount("ivan", "secret", "Иванов И.", "+7900", "dev-a", null))
        // A second registration under the same login is refused, whatever its other fields.
        assertEquals(LordenorApi.RegisterResult.LoginTaken, api.registerAccount("ivan", "other", "Петров", "+7901", "dev-b", "Pixel"))
        val short = api.registerAccount("petr", "123", "Петров", "+7901", "dev-b", null)
        // A three-character password is refused as BadInput with a message.
        assertTrue((short as LordenorApi.RegisterResult.BadInput).message.startsWith("Пароль слишком короткий"))
        // Login works with the right password on the device that registered; a new account reports
        // demo status.
        val login = api.loginAccount("ivan", "secret", "dev-a", "Pixel", null) as LordenorApi.AccountLoginResult.Success
        assertEquals(LicenseManager.STATUS_DEMO, login.status)
        assertEquals(LordenorApi.AccountLoginResult.InvalidCredentials, api.loginAccount("ivan", "wrong", "dev-a", null, null))
        // The right password from another device gives DeviceMismatch rather than
        // InvalidCredentials.
        assertEquals(LordenorApi.AccountLoginResult.DeviceMismatch, api.loginAccount("ivan", "secret", "dev-b", null, null))
    }

    @Test
    fun licenceRefreshCachesTheServersDemo() = runBlocking {
        val before = System.currentTimeMillis()
        // refresh stores the server's status together with a check time no earlier than the call.
        LicenseManager.refresh(context)
        assertEquals(LicenseManager.STATUS_DEMO, AppPreferences.cachedLicenseStatus(context))
        val checkedAt = AppPreferences.cachedLicenseCheckedAt(context)!!
        assertTrue(checkedAt >= before)
        assertFalse(LicenseManager.isFull(context))
        // Without a server the last answer and its time stay.
        stub.server.stop()
        LicenseManager.refresh(context)
        // A refresh that fails leaves the stored check time as it was.
        assertEquals(checkedAt, AppPreferences.cachedLicenseCheckedAt(context))
    }

    @Test
    fun protocolAndBroadcastLinkAndShareTheSnapshot() = runBlocking {
        val broadcast = LordenorApi.createBroadcast("dev-b", "Спартак", "Динамо")!!
        val protocol = LordenorApi.createProtocol("dev-p", "Кубок, финал")!!
        // Before any link, both sides are listed as free.
        assertEquals(listOf(protocol.id), LordenorApi.freeProtocols().map { it.id })
        assertEquals(listOf(broadcast.id), LordenorApi.freeBroadcasts().map { it.id })
        val link = LordenorApi.createLink(broadcast.id, protocol.id, "dev-b")!!
        assertEquals("pending", link.status)
        // Even a pending link takes the protocol off the free list, and asking again for the same
        // pair gives null.
        assertTrue(LordenorApi.freeProtocols().isEmpty())
        assertNull(LordenorApi.createLink(broadcast.id, protocol.id, "dev-b"))
        // Only the protocol's device, dev-p, is notified, with a payload naming the link, the
        // protocol and the broadcast.
        val request = LordenorApi.notifications("dev-p")!!.items.single()
        assertEquals("link_request", request.type)
        assertEquals(mapOf("linkId" to link.id, "protocolName" to "Кубок, финал", "broadcastName" to broadcast.name), request.payload)
        assertTrue(LordenorApi.notifications("dev-b")!!.items.isEmpty())

        val snapshot = ProtocolSnapshotDto(1, 2, "Спартак", "Динамо", teamOneScore = 2,
            events = listOf(SnapshotEventDto(7, 1, "GOAL", playerName = "Иванов", minute = 12, createdAt = 5)))
        assertFalse(LordenorApi.pushSnapshot(protocol.id, link.id, snapshot)) // not accepted yet
        assertEquals("accepted", LordenorApi.respondToLink(link.id, accept = true)!!.status)
        assertEquals("accepted", LordenorApi.linkStatus(link.id)!!.status)
        // This heartbeat gives the lastHeartbeatAt that is read back below.
        assertTrue(LordenorApi.heartbeat(protocol.id))
        assertTrue(LordenorApi.pushSnapshot(protocol.id, link.id, snapshot))
        val read = LordenorApi.broadcastSnapshot(broadcast.id)!!
        assertTrue(read.linked)
        assertEquals("Кубок, финал", read.protocolName)
        // The snapshot read from the broadcast side equals the one pushed.
        assertEquals(snapshot, read.snapshot)
        assertNotNull(read.lastHeartbeatAt)

        // Cancelling removes the link: its status is gone and the broadcast reads as unlinked.
        assertTrue(LordenorApi.cancelLink(link.id))
        assertNull(LordenorApi.linkStatus(link.id))
        assertFalse(LordenorApi.broadcastSnapshot(broadcast.id)!!.linked)
        // After cancelProtocol the broadcast is free again and the protocol is not listed at all.
        assertTrue(LordenorApi.cancelProtocol(protocol.id))
        assertEquals(listOf(broadcast.id), LordenorApi.freeBroadcasts().map { it.id })
        assertTrue(LordenorApi.freeProtocols().isEmpty())
    }

    @Test
    fun notificationsCenterRefreshesAndMarksRead() = runBlocking {
        // The protocols are created under this phone's device id, so both link requests land in
        // its notifications.
        val me = AppPreferences.deviceId(context)
        repeat(2) {
            val protocol = LordenorApi.createProtocol(me, "Матч $it")!!
            val broadcast = LordenorApi.createBroadcast("dev-$it", "A", "B")!!
            LordenorApi.createLink(broadcast.id, protocol.id, "dev-$it")!!
        }
        NotificationsCenter.refresh(context)
        // refresh answers on the centre's own scope, so items and unread are polled rather than
        // read at once.
        pollUntil { NotificationsCenter.items.value.size == 2 && NotificationsCenter.unread.value == 2 }
        NotificationsCenter.markRead(context, NotificationsCenter.items.value.first().id)
        // markRead lowers the local count at once; the server's count follows later.
        assertEquals(1, NotificationsCenter.unread.value)
        pollUntil { runBlocking { LordenorApi.notifications(me)!!.unread } == 1 }
        NotificationsCenter.markAllRead(context)
        pollUntil { runBlocking { LordenorApi.notifications(me)!!.unread } == 0 }
        // The answers land on the centre's own scope, markRead's (1) at times after markAllRead's (0);
        // the next refresh brings the server's count.
        pollUntil(step = { NotificationsCenter.refresh(context) }) { NotificationsCenter.unread.value == 0 }
    }
}
