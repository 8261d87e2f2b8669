package com.lordenor.app.broadcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each value is one shared instance, so callers reuse the same lambda object on every
 * recomposition instead of allocating a new one.
 */
object ComposableSingletonsBroadcastSetupScreen {
    /**
     * The RowScope receiver fits button content slots; lambda-3 shows the same text but is a
     * separate instance.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("Понятно")
    }

    internal val `lambda-2`: @Composable () -> Unit = {
        Text("Нельзя начать эфир")
    }

    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text("Понятно")
    }

    internal val `lambda-4`: @Composable () -> Unit = {
        Text("Названия команд взяты из протокола")
    }

    internal val `lambda-5`: @Composable RowScope.() -> Unit = {
        Text("Выбрать протокол")
    }

    internal val `lambda-6`: @Composable RowScope.() -> Unit = {
        Text("Отменить запрос")
    }

    internal val `lambda-7`: @Composable RowScope.() -> Unit = {
        Text("Отвязать")
    }

    internal val `lambda-8`: @Composable RowScope.() -> Unit = {
        Text("Выбрать другой")
    }

    internal val `lambda-9`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Обновить"
        )
    }

    internal val `lambda-10`: @Composable RowScope.() -> Unit = {
        Text("Закрыть")
    }
}
