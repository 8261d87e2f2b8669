/*
 * Checks that an open match screen starts ProtocolSyncService and stops it once the screen leaves
 * composition. The started intent is replayed into a service built by Robolectric to read its
 * foreground notification, and the screen is removed by flipping a Compose state that guards
 * MatchScreen.
 */
package com.lordenor.app.protocol

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import com.lordenor.app.resetViewModelFactory
import com.lordenor.app.waitFor
import com.lordenor.app.resetDatabase
import com.lordenor.app.ui.theme.LordenorTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProtocolSyncServiceTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun theOpenProtocolRunsTheForegroundSyncUntilItCloses() {
        resetDatabase()
        resetViewModelFactory()
        val seed = SeededMatch(rule.activity)
        // Compose state, so setting it to false later removes MatchScreen on recomposition.
        var open by mutableStateOf(true)
        rule.setContent { LordenorTheme { if (open) MatchScreen(seed.matchId, {}, {}, {}, {}) } }
        rule.waitForText("Reds")
        val app = shadowOf(rule.activity.application as Application)
        // The clock moves two seconds ahead before the first started service is read.
        rule.mainClock.advanceTimeBy(2_000)
        val started = app.nextStartedService
        assertEquals(ProtocolSyncService::class.java.name, started.component!!.className)

        // The service puts itself in the foreground with the match's title.
        val service = Robolectric.buildService(ProtocolSyncService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertTrue(shadowOf(notification).contentTitle.contains("Reds — Blues"))

        open = false
        // Leaving composition must stop the service.
        rule.waitFor { app.nextStoppedService?.component?.className == ProtocolSyncService::class.java.name }
    }
}
