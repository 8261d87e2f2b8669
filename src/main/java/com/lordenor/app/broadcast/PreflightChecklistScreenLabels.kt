/*
 * Collects the preflight checklist screen's top bar and its button label as lambdas held in one
 * object.
 */
package com.lordenor.app.broadcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lordenor.app.ui.components.AppTopBar

object PreflightChecklistScreenLabels {
    /**
     * Takes the back action and hands it unchanged to AppTopBar.
     */
    internal val topBar: @Composable (onBack: () -> Unit) -> Unit = { onBack ->
        AppTopBar("Перед эфиром", onBack)
    }

    /**
     * The RowScope receiver lets this fill a button's content slot.
     */
    internal val readyButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Всё готово — в эфир")
    }
}
