package com.lordenor.app.ui

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.lordenor.app.StubServerRule
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.data.NotificationDto
import com.lordenor.app.data.NotificationsCenter
import com.lordenor.app.ui.components.AppTopBar
import com.lordenor.app.ui.components.NotificationsPanel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bell, the panel and the full list, joined as MainActivity joins them. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /** Two link requests for this phone: protocols of this phone, linked from another one's broadcasts. */
    private fun twoLinkRequests() = runBlocking {
        val me = AppPreferences.deviceId(ctx)
        listOf("Финал", "Полуфинал").forEach { name ->
            val b = LordenorApi.createBroadcast("dev-b", "$name А", "$name Б")!!
            val p = LordenorApi.createProtocol(me, name)!!
            LordenorApi.createLink(b.id, p.id, "dev-b")!!
        }
    }

    @Test
    fun bellPanelAndFullList() {
        twoLinkRequests()
        NotificationsCenter.closePanel()
        NotificationsCenter.refresh(ctx)
        val opened = mutableListOf<NotificationDto>()
        rule.setContent {
            val items by NotificationsCenter.items.collectAsState()
            val panel by NotificationsCenter.panelOpen.collectAsState()
            var all by remember { mutableStateOf(false) }
            Box {
                if (all) NotificationsScreen(onOpen = { opened += it })
                else Scaffold(topBar = { AppTopBar("Трансляции") }) { }
                if (panel) NotificationsPanel(
                    notifications = items,
                    onOpen = { NotificationsCenter.closePanel(); NotificationsCenter.markRead(ctx, it.id); opened += it },
                    onMarkAllRead = { NotificationsCenter.markAllRead(ctx) },
                    onViewAll = { NotificationsCenter.closePanel(); all = true },
                    onDismiss = { NotificationsCenter.closePanel() },
                )
            }
        }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("2").fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithContentDescription("Уведомления").performClick()
        rule.onNodeWithText("Протокол «Финал»", substring = true).performClick()
        assertEquals("Финал", opened.single().payload["protocolName"])
        rule.onNodeWithText("Прочитать все").assertDoesNotExist()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("1").fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithContentDescription("Уведомления").performClick()
        rule.onNodeWithText("Прочитать все").performClick()
        rule.waitUntil(10_000) { runBlocking { LordenorApi.notifications(AppPreferences.deviceId(ctx))!!.unread } == 0 }
        rule.onNodeWithText("1").assertDoesNotExist()

        rule.onNodeWithText("Показать все").performClick()
        rule.onNodeWithText("Показать все").assertDoesNotExist()
        rule.onNodeWithText("Протокол «Полуфинал»", substring = true).performClick()
        assertEquals("Полуфинал", opened.last().payload["protocolName"])
    }
}
