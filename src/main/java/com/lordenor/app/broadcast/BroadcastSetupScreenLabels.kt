/*
 * Keeps the broadcast setup screen's Russian labels and its refresh icon as stored composable
 * lambdas, so callers can pass them straight into content slots instead of building the text at
 * each call site. Button labels take a RowScope receiver, while titles and the icon take none.
 */
package com.lordenor.app.broadcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object BroadcastSetupScreenLabels {
    /**
     * The RowScope receiver fits button content slots; adoptedOkButtonLabel shows the same text but is a
     * separate instance.
     */
    internal val blockedOkButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Понятно")
    }

    /**
     * Having no RowScope receiver, this lambda fits any plain composable slot, such as a title,
     * but not a slot that requires a RowScope receiver.
     */
    internal val cannotStartTitle: @Composable () -> Unit = {
        Text("Нельзя начать эфир")
    }

    internal val adoptedOkButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Понятно")
    }

    internal val teamNamesAdoptedTitle: @Composable () -> Unit = {
        Text("Названия команд взяты из протокола")
    }

    internal val chooseProtocolButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Выбрать протокол")
    }

    internal val cancelRequestButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Отменить запрос")
    }

    internal val unlinkButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Отвязать")
    }

    internal val chooseOtherButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Выбрать другой")
    }

    /**
     * The contentDescription gives screen readers a spoken label, since the icon shows no text.
     */
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Обновить"
        )
    }

    internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Закрыть")
    }
}
