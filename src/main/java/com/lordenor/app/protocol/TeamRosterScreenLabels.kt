/*
 * Holds the fixed composable pieces of the team roster screen as lambda values: the top bar title,
 * the players section header, the icons for adding and removing rows, and the save button label.
 */
package com.lordenor.app.protocol

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lordenor.app.ui.components.AppTopBar

object TeamRosterScreenLabels {

    internal val topBar: @Composable () -> Unit = {
        AppTopBar("Состав")
    }

    /**
     * A small muted caption whose larger top padding sets it apart from the items above it.
     */
    internal val playersHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            "ИГРОКИ",
            modifier = Modifier.padding(start = 4.dp, top = 10.dp, bottom = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    /**
     * The second Icon argument is the content description that accessibility services read aloud.
     */
    internal val removeRowIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, "Удалить строку")
    }

    internal val addRowIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, "Добавить строку")
    }

    /**
     * The RowScope receiver lets this be passed wherever row content is expected, such as a
     * button's content.
     */
    internal val saveRosterButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Сохранить состав")
    }
}
