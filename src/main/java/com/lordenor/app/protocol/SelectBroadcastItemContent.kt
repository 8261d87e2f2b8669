/*
 * Draws one full-width outlined button per index, labelled with that BroadcastDto's name; clicking
 * it hands the same DTO to onSelect.
 */
package com.lordenor.app.protocol

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.lordenor.app.data.BroadcastDto

class SelectBroadcastItemContent(
    private val items: List<BroadcastDto>,
    private val onSelect: (BroadcastDto) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val dto = items[index]
        // The click lambda is remembered against onSelect and dto, so it is rebuilt only when
        // either one changes.
        OutlinedButton(
            onClick = remember(onSelect, dto) { { onSelect(dto) } },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(dto.name)
        }
    }
}
