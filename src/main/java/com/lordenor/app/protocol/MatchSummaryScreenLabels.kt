/*
 * Holds fixed composable content for the match summary screen: a top bar built with AppTopBar and
 * text labels for its buttons, each in Russian and stored as a lambda that callers pass into
 * slots.
 */
package com.lordenor.app.protocol

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lordenor.app.ui.components.AppTopBar

// Shared composable content for the match summary screen: top bar and button labels.
internal object MatchSummaryScreenLabels {
    /**
     * As a val, this lambda is created once with the object, so every caller gets the same
     * instance.
     */
    val topBar: @Composable () -> Unit = {
        AppTopBar("Итоги матча")
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so each label can be
     * passed straight in as a button's content.
     */
    val showProtocolButtonContent: @Composable RowScope.() -> Unit = {
        Text("Показать протокол")
    }

    val shareButtonContent: @Composable RowScope.() -> Unit = {
        Text("Поделиться")
    }

    val saveButtonContent: @Composable RowScope.() -> Unit = {
        Text("Сохранить")
    }

    val doneButtonContent: @Composable RowScope.() -> Unit = {
        Text("Готово")
    }

    val noButtonContent: @Composable RowScope.() -> Unit = {
        Text("Нет")
    }

    val yesButtonContent: @Composable RowScope.() -> Unit = {
        Text("Да")
    }
}
