/*
 * Holds the Russian decline label as a composable lambda with a RowScope receiver, matching a
 * button's content slot.
 */
@file:Suppress("unused")

package com.lordenor.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val linkRequestDeclineText: @Composable RowScope.() -> Unit = {
            Text("Отклонить")
        }
