/*
 * Holds the Russian acknowledgement label for a dialog button as a composable lambda with a
 * RowScope receiver.
 */
@file:Suppress("unused")

package com.lordenor.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val demoRestrictionOkText: @Composable RowScope.() -> Unit = {
        Text("Понятно")
    }
