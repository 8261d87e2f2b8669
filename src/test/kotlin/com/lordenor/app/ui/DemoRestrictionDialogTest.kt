/*
 * Checks that DemoRestrictionDialog shows the text LicenseManager.restrictionMessage builds from
 * the cached license status, first for the blocked status and then for demo. The dialog is shown
 * while a Compose state holds a message, and its dismiss callback clears that state, so "Понятно"
 * removes it.
 */
package com.lordenor.app.ui

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.core.app.ApplicationProvider
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.LicenseManager
import com.lordenor.app.ui.components.DemoRestrictionDialog
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DemoRestrictionDialogTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun showsTheBlockedAndTheDemoMessage() {
        AppPreferences.setCachedLicense(ctx, LicenseManager.STATUS_BLOCKED)
        // The message is read after caching the blocked status, so it is the blocked text.
        var message by mutableStateOf<String?>(LicenseManager.restrictionMessage(ctx))
        rule.setContent { message?.let { DemoRestrictionDialog(it) { message = null } } }
        rule.onNodeWithText("отключён администратором", substring = true).assertIsDisplayed()
        rule.onNodeWithText("Понятно").performClick()
        rule.onNodeWithText("отключён администратором", substring = true).assertDoesNotExist()

        AppPreferences.setCachedLicense(ctx, LicenseManager.STATUS_DEMO)
        // Reassigning the state recomposes and shows the dialog again with the demo text.
        message = LicenseManager.restrictionMessage(ctx)
        rule.onNodeWithText("демо-режиме", substring = true).assertIsDisplayed()
    }
}
