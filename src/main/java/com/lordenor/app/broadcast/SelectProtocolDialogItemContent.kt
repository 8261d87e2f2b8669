/*
 * Renders the protocol at an index as a full-width outlined button labelled with its name;
 * clicking it passes that same protocol to onSelect.
 */
package com.lordenor.app.broadcast

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lordenor.app.data.ProtocolDto

class SelectProtocolDialogItemContent(
    private val items: List<ProtocolDto>,
    private val onSelect: (ProtocolDto) -> Unit,
) {
    @Composable
    operator fun invoke(index: Int) {
        // items.get throws if the index is outside the list.
        val p = items.get(index)
        OutlinedButton(onClick = { onSelect(p) }, modifier = Modifier.fillMaxWidth()) { Text(p.name) }
    }
}
