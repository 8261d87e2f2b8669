package com.lordenor.app.settings

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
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
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.ThemeMode
import com.lordenor.app.ui.theme.LordenorTheme
import com.lordenor.app.ui.theme.WinnerColors
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The screen as MainActivity shows it: the theme follows the model. */
    private fun show(model: SettingsViewModel = SettingsViewModel(app)): () -> Color {
        var background = Color.Unspecified
        rule.setContent {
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

    @Test
    fun themeAndMatchDefaultsAreSaved() {
        val background = show()
        assertEquals(WinnerColors.DarkBg, background())
        rule.onNodeWithText("Светлая").performClick()
        rule.waitForIdle()
        assertEquals(WinnerColors.LightBg, background())
        assertEquals(ThemeMode.LIGHT, AppPreferences.themeMode(app))

        rule.onNodeWithText("25").performTextReplacement("30")
        rule.onNodeWithText("Считать фолы").performClick()
        rule.waitForIdle()
        assertEquals(MatchDefaults(30, false), SettingsViewModel(app).matchDefaults.value)
    }

    @Test
    fun customColoursAreAddedMovedAndDeleted() {
        show()
        val start = AppPreferences.customTeamColors(app)
        scrollTo("Цвета команд")
        rule.onNodeWithContentDescription("Добавить цвет").performClick()
        rule.onNodeWithText("Добавить").performClick()
        val added = AppPreferences.customTeamColors(app)
        assertEquals(start.size + 1, added.size)
        assertEquals(start, added.dropLast(1))

        val swatches = SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)
        rule.onAllNodes(swatches)[0].performTouchInput { longClick() }
        rule.onNodeWithText("Переместить вправо →").performClick()
        rule.waitForIdle()
        assertEquals(listOf(added[1], added[0]) + added.drop(2), AppPreferences.customTeamColors(app))

        rule.onAllNodes(swatches)[0].performTouchInput { longClick() }
        rule.onNodeWithText("Удалить").performClick()
        rule.waitForIdle()
        assertEquals(listOf(added[0]) + added.drop(2), AppPreferences.customTeamColors(app))
    }
}
