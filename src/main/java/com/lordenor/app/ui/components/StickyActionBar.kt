/*
 * Wraps a caller-supplied column of action controls in a full-width Surface with a shadow. The
 * caller's modifier is kept, and fillMaxWidth is added after it.
 */
package com.lordenor.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Строка с кнопками действий на всю ширину. С тенью, чтобы было видно,
 * что это поверх основного содержимого.
 */
@Composable
fun StickyActionBar(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Tonal elevation is zero so the bar keeps the plain surface color, and only the 8dp shadow
    // sets it apart from the content.
    Surface(
        modifier = modifier.fillMaxWidth(),
        tonalElevation = 0.dp,
        shadowElevation = 8.dp,
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            Modifier.padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 6.dp),
            content = content,
        )
    }
}
