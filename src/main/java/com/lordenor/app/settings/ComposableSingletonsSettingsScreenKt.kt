package com.lordenor.app.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.lordenor.app.ui.components.AppTopBar

/**
 * A ComposableLambda is a Function2 first, so an `as` cast to a one-receiver composable type (a
 * Function3) fails its arity check at run time; this unchecked cast has no such check.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> ComposableLambda.typed(): T = this as T

// Composable lambdas used by SettingsScreen, each created once under its fixed key.
object `ComposableSingletons$SettingsScreenKt` {
    /**
     * Each key passed to composableLambdaInstance must stay unique and unchanged, because the
     * runtime uses it to match this lambda to its place across recompositions.
     */
    internal val `lambda$669213257`: @Composable () -> Unit = composableLambdaInstance(669213257, false, @Composable { AppTopBar(title = "Настройки") }) as @Composable () -> Unit

    internal val `lambda$_238018112`: @Composable () -> Unit = composableLambdaInstance(-238018112, false, @Composable { BackgroundWorkSection() }) as @Composable () -> Unit

    /**
     * The item scope is ignored. The section's items come from the instance above and are read
     * only when this lambda runs, so the order of declaration does not matter.
     */
    internal val `lambda$196069611`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(196069611, false, @Composable { _: LazyItemScope -> SettingsSection(title = "Работа в фоне", items = `ComposableSingletons$SettingsScreenKt`.`lambda$_238018112`) }).typed()

    /**
     * Theme values are read inside the lambda, so the footer follows whatever MaterialTheme is
     * active where it is placed.
     */
    internal val `lambda$_885309522`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-885309522, false, @Composable { _: LazyItemScope ->
        val typography = MaterialTheme.typography.bodySmall
        val colorScheme = MaterialTheme.colorScheme.onSurfaceVariant
        // The version and build text is a fixed literal; nothing here derives it from build
        // settings. It spans the full width so that centring applies.
        Text(text = "Lordenor 08.09.2026 · сборка 36", modifier = Modifier.fillMaxWidth(), color = colorScheme, textAlign = TextAlign.Center, style = typography)
    }).typed()

    /**
     * The RowScope receivers match the content slot of Material3 buttons. The plain () -> Unit
     * lambdas suit label, placeholder or suffix slots.
     */
    internal val `lambda$1713600123`: @Composable RowScope.() -> Unit = composableLambdaInstance(1713600123, false, @Composable { _: RowScope -> Text(text = "Разрешить") }).typed()

    internal val `lambda$1338968909`: @Composable RowScope.() -> Unit = composableLambdaInstance(1338968909, false, @Composable { _: RowScope -> Text(text = "Сменить") }).typed()

    internal val `lambda$_1201432661`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1201432661, false, @Composable { _: RowScope -> Text(text = "Войти") }).typed()

    internal val `lambda$_668628597`: @Composable RowScope.() -> Unit = composableLambdaInstance(-668628597, false, @Composable { _: RowScope -> Text(text = "Зарегистрироваться") }).typed()

    internal val `lambda$587886239`: @Composable () -> Unit = composableLambdaInstance(587886239, false, @Composable { Text(text = "Логин") }) as @Composable () -> Unit

    /**
     * Same text as the one below but a separate instance with its own key, so each use keeps its
     * own identity.
     */
    internal val `lambda$92402460`: @Composable RowScope.() -> Unit = composableLambdaInstance(92402460, false, @Composable { _: RowScope -> Text(text = "Назад") }).typed()

    internal val `lambda$877856523`: @Composable () -> Unit = composableLambdaInstance(877856523, false, @Composable { Text(text = "ФИО") }) as @Composable () -> Unit

    internal val `lambda$2060089258`: @Composable () -> Unit = composableLambdaInstance(2060089258, false, @Composable { Text(text = "Например: Иванов Иван Иванович") }) as @Composable () -> Unit

    internal val `lambda$1841299394`: @Composable () -> Unit = composableLambdaInstance(1841299394, false, @Composable { Text(text = "Телефон") }) as @Composable () -> Unit

    internal val `lambda$_199375711`: @Composable () -> Unit = composableLambdaInstance(-199375711, false, @Composable { Text(text = "Например: +7 999 123-45-67") }) as @Composable () -> Unit

    internal val `lambda$1851069955`: @Composable () -> Unit = composableLambdaInstance(1851069955, false, @Composable { Text(text = "Придумайте логин") }) as @Composable () -> Unit

    internal val `lambda$_864884144`: @Composable () -> Unit = composableLambdaInstance(-864884144, false, @Composable { Text(text = "Латинские буквы и цифры, от 3 символов") }) as @Composable () -> Unit

    internal val `lambda$_493917138`: @Composable RowScope.() -> Unit = composableLambdaInstance(-493917138, false, @Composable { _: RowScope -> Text(text = "Назад") }).typed()

    internal val `lambda$1038012042`: @Composable () -> Unit = composableLambdaInstance(1038012042, false, @Composable { Text(text = "мин") }) as @Composable () -> Unit
}
