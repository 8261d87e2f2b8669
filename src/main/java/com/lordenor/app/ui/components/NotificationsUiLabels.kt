/*
 * Holds a notifications icon and two Russian action labels as composable lambdas. The two labels
 * take a RowScope receiver for button content, while the icon takes none.
 */
@file:Suppress("unused")

package com.lordenor.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The content description gives screen readers a spoken name for the icon, since it shows no text.
 */
internal val notificationsIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Notifications, contentDescription = "Уведомления")
        }

internal val notificationsMarkAllReadText: @Composable RowScope.() -> Unit = {
                Text("Прочитать все")
            }

internal val notificationsShowAllText: @Composable RowScope.() -> Unit = {
                Text("Показать все")
            }
