package com.lordenor.app.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.lordenor.app.BuildConfig
import com.lordenor.app.ui.components.AppTopBar

/**
 * The Compose compiler already keeps each `@Composable {}` block below as a ComposableLambda of its
 * own. A second one around it breaks the labels with a receiver: Kotlin's arity check takes a
 * ComposableLambda for a Function2, so the outer one's call of its block as a Function3 throws. The
 * key stays with the label; the block is handed on as it is.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
private fun <T> lambdaInstance(key: Int, tracked: Boolean, block: Any): T = block as T

// Composable lambdas used by SettingsScreen, each created once under its fixed key.
object SettingsScreenLabels {
    /**
     * Each key passed to composableLambdaInstance must stay unique and unchanged, because the
     * runtime uses it to match this lambda to its place across recompositions.
     */
    internal val topBar: @Composable () -> Unit = composableLambdaInstance(669213257, false, @Composable { AppTopBar(title = "Настройки") }) as @Composable () -> Unit

    internal val backgroundWorkItems: @Composable () -> Unit = composableLambdaInstance(-238018112, false, @Composable { BackgroundWorkSection() }) as @Composable () -> Unit

    /**
     * The item scope is ignored. The section's items come from the instance above and are read
     * only when this lambda runs, so the order of declaration does not matter.
     */
    internal val backgroundWorkSectionItem: @Composable LazyItemScope.() -> Unit = lambdaInstance(196069611, false, @Composable { _: LazyItemScope -> SettingsSection(title = "Работа в фоне", items = SettingsScreenLabels.backgroundWorkItems) })

    /**
     * Theme values are read inside the lambda, so the footer follows whatever MaterialTheme is
     * active where it is placed.
     */
    internal val versionFooterItem: @Composable LazyItemScope.() -> Unit = lambdaInstance(-885309522, false, @Composable { _: LazyItemScope ->
        val typography = MaterialTheme.typography.bodySmall
        val colorScheme = MaterialTheme.colorScheme.onSurfaceVariant
        // The version and build text comes from BuildConfig («08.09.2026 · сборка 36»). It spans
        // the full width so that centring applies.
        Text(text = "Lordenor ${BuildConfig.VERSION_NAME}", modifier = Modifier.fillMaxWidth(), color = colorScheme, textAlign = TextAlign.Center, style = typography)
    })

    /**
     * The RowScope receivers match the content slot of Material3 buttons. The plain () -> Unit
     * lambdas suit label, placeholder or suffix slots.
     */
    internal val allowButtonLabel: @Composable RowScope.() -> Unit = lambdaInstance(1713600123, false, @Composable { _: RowScope -> Text(text = "Разрешить") })

    internal val changeAccountButtonLabel: @Composable RowScope.() -> Unit = lambdaInstance(1338968909, false, @Composable { _: RowScope -> Text(text = "Сменить") })

    internal val loginButtonLabel: @Composable RowScope.() -> Unit = lambdaInstance(-1201432661, false, @Composable { _: RowScope -> Text(text = "Войти") })

    internal val registerButtonLabel: @Composable RowScope.() -> Unit = lambdaInstance(-668628597, false, @Composable { _: RowScope -> Text(text = "Зарегистрироваться") })

    internal val loginFieldLabel: @Composable () -> Unit = composableLambdaInstance(587886239, false, @Composable { Text(text = "Логин") }) as @Composable () -> Unit

    /**
     * Same text as the one below but a separate instance with its own key, so each use keeps its
     * own identity.
     */
    internal val backToAccountButtonLabel: @Composable RowScope.() -> Unit = lambdaInstance(92402460, false, @Composable { _: RowScope -> Text(text = "Назад") })

    internal val fioFieldLabel: @Composable () -> Unit = composableLambdaInstance(877856523, false, @Composable { Text(text = "ФИО") }) as @Composable () -> Unit

    internal val fioPlaceholder: @Composable () -> Unit = composableLambdaInstance(2060089258, false, @Composable { Text(text = "Например: Иванов Иван Иванович") }) as @Composable () -> Unit

    internal val phoneFieldLabel: @Composable () -> Unit = composableLambdaInstance(1841299394, false, @Composable { Text(text = "Телефон") }) as @Composable () -> Unit

    internal val phonePlaceholder: @Composable () -> Unit = composableLambdaInstance(-199375711, false, @Composable { Text(text = "Например: +7 999 123-45-67") }) as @Composable () -> Unit

    internal val newLoginFieldLabel: @Composable () -> Unit = composableLambdaInstance(1851069955, false, @Composable { Text(text = "Придумайте логин") }) as @Composable () -> Unit

    internal val newLoginSupportingText: @Composable () -> Unit = composableLambdaInstance(-864884144, false, @Composable { Text(text = "Латинские буквы и цифры, от 3 символов") }) as @Composable () -> Unit

    internal val backFromRegistrationButtonLabel: @Composable RowScope.() -> Unit = lambdaInstance(-493917138, false, @Composable { _: RowScope -> Text(text = "Назад") })

    internal val minutesSuffix: @Composable () -> Unit = composableLambdaInstance(1038012042, false, @Composable { Text(text = "мин") }) as @Composable () -> Unit
}
