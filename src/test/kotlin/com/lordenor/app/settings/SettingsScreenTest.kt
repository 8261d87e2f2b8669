/*
 * Tests the settings screen with a SettingsViewModel over the application context and a stub
 * server: theme and match defaults, custom team colours, registration and login, an access request
 * and the battery-optimisation prompt. Results are read from AppPreferences or LicenseManager
 * rather than only from the UI, and a fresh SettingsViewModel is built where the test must show a
 * value was persisted. The helpers scroll the list to a node before acting on it and restrict
 * matches to clickable or editable nodes, so labels with the same text are skipped.
 */
package com.lordenor.app.settings

import android.app.Application
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.lordenor.app.StubServerRule
import com.lordenor.app.waitFor
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.LicenseManager
import com.lordenor.app.data.ThemeMode
import com.lordenor.app.ui.theme.LordenorTheme
import com.lordenor.app.ui.theme.WinnerColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * The same context the asserts read preferences from.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The screen as MainActivity shows it: the theme follows the model. */
    private fun show(model: SettingsViewModel = SettingsViewModel(app)): () -> Color {
        // Written during composition, so the returned lambda reads the colour of the latest
        // composition.
        var background = Color.Unspecified
        rule.setContent {
            // Collected as state, so a changed theme mode recomposes LordenorTheme with it.
            val mode by model.themeMode.collectAsState()
            LordenorTheme(mode) {
                background = MaterialTheme.colorScheme.background
                SettingsScreen(model)
            }
        }
        return { background }
    }

    private fun scrollTo(text: String) =
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /** A node of the settings list, scrolled into view first. */
    private fun node(matcher: SemanticsMatcher) =
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(matcher).let { rule.onNode(matcher) }

    /**
     * Only clickable nodes, so a title with the same text is not picked.
     */
    private fun button(text: String) = node(hasText(text) and hasClickAction())

    /**
     * Only editable nodes whose text includes this label.
     */
    private fun field(label: String) = node(hasText(label) and hasSetTextAction())

    /**
     * Substring match with a 30-second limit, for answers that come back from the stub server.
     */
    private fun waitForText(text: String) = rule.waitUntil(30_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun themeAndMatchDefaultsAreSaved() {
        val background = show()
        // Before any choice the background is the dark one.
        assertEquals(WinnerColors.DarkBg, background())
        rule.onNodeWithText("Светлая").performClick()
        rule.waitForIdle()
        assertEquals(WinnerColors.LightBg, background())
        // The choice is also saved to preferences as LIGHT.
        assertEquals(ThemeMode.LIGHT, AppPreferences.themeMode(app))

        // The field showing 25 gets 30 instead.
        rule.onNodeWithText("25").performTextReplacement("30")
        rule.onNodeWithText("Считать фолы").performClick()
        rule.waitForIdle()
        // A new model reads the saved values, so this checks persistence: half length 30 and fouls
        // off.
        assertEquals(MatchDefaults(30, false), SettingsViewModel(app).matchDefaults.value)
    }

    @Test
    fun customColoursAreAddedMovedAndDeleted() {
        show()
        val start = AppPreferences.customTeamColors(app)
        scrollTo("Цвета команд")
        rule.onNodeWithContentDescription("Добавить цвет").performClick()
        // Confirming the dialog adds one colour at the end of the list; the earlier colours keep
        // their order.
        rule.onNodeWithText("Добавить").performClick()
        val added = AppPreferences.customTeamColors(app)
        assertEquals(start.size + 1, added.size)
        assertEquals(start, added.dropLast(1))

        // Colour swatches are the nodes with a long-click action.
        val swatches = SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)
        rule.onAllNodes(swatches)[0].performTouchInput { longClick() }
        rule.onNodeWithText("Переместить вправо →").performClick()
        rule.waitForIdle()
        // Moving the first swatch right swaps the first two: A, B, C becomes B, A, C. Needs at
        // least two colours after the add.
        assertEquals(listOf(added[1], added[0]) + added.drop(2), AppPreferences.customTeamColors(app))

        rule.onAllNodes(swatches)[0].performTouchInput { longClick() }
        rule.onNodeWithText("Удалить").performClick()
        rule.waitForIdle()
        // Deleting the new first swatch from B, A, C leaves A, C.
        assertEquals(listOf(added[0]) + added.drop(2), AppPreferences.customTeamColors(app))
    }

    @Test
    fun registrationRefusesBadPasswordsThenTheAccountLogsIn() {
        show()
        button("Зарегистрироваться").performClick()
        field("ФИО").performTextInput("Иванов Иван")
        field("Телефон").performTextInput("+7 900 000-00-00")
        field("Придумайте логин").performTextInput("ivan")
        button("Зарегистрироваться").performClick()
        // Checked at once, without waiting: missing fields are refused on the spot.
        rule.onNodeWithText("Заполните все поля").assertExists()
        field("Пароль").performTextInput("123")
        button("Зарегистрироваться").performClick()
        // A three-character password is refused with a message that is waited for.
        waitForText("Пароль слишком короткий")

        field("Пароль").performTextReplacement("secret")
        button("Зарегистрироваться").performClick()
        // "secret" passes and the account is created; the password is typed again before logging
        // in.
        waitForText("Учётная запись создана")
        field("Пароль").performTextReplacement("secret")
        button("Войти").performClick()
        // A login binds the phone and caches the server's role; registration doesn't.
        rule.waitFor { AppPreferences.accountRole(app) != null }
        node(hasText("Вход выполнен: ivan")).assertExists()
        // The account logs in but the status stays demo, and LicenseManager reports no full
        // license.
        node(hasText("Статус: Демо-режим")).assertExists()
        assertEquals("ivan", AppPreferences.accountLogin(app))
        assertFalse(LicenseManager.isFull(app))
    }

    @Test
    fun accessIsRequested() {
        show()
        field("Имя").performTextInput("Иван")
        field("Телефон для связи").performTextInput("+7 900")
        button("Запросить доступ").performClick()
        waitForText("Запрос отправлен")
        // Sending the request saves the entered name as the device name.
        assertEquals("Иван", AppPreferences.deviceName(app))
    }

    @Test
    fun backgroundWorkAsksToLiftTheBatteryLimit() {
        show()
        button("Разрешить").performClick()
        rule.onNodeWithText("Открыть").performClick()
        // "Открыть" starts the system request to lift battery optimisation for this package.
        val request = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals("package:${app.packageName}", request.dataString)
        // The dialog closes once settings are opened.
        rule.onNodeWithText("Открыть").assertDoesNotExist()
    }
}
