/*
 * Holds two Russian button labels as composable lambdas with a RowScope receiver, so each fits a
 * button's content slot.
 */
@file:Suppress("unused")

package com.lordenor.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label meaning "not now".
 */
internal val batteryNotNowText: @Composable RowScope.() -> Unit = {
        Text("Не сейчас")
    }

internal val batteryOpenText: @Composable RowScope.() -> Unit = {
        Text("Открыть")
    }
