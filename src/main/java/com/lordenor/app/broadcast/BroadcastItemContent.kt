package com.lordenor.app.broadcast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lordenor.app.data.BroadcastEntity

/**
 * Row content for a lazy list, where index must lie within items. Each row's stop and delete
 * callbacks capture the entity at that index.
 */
private class BroadcastItemContent(
    private val items: List<BroadcastEntity>,
    private val onOpenBroadcast: (Long) -> Unit,
    private val viewModel: BroadcastViewModel
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val b = items[index]
        BroadcastRow(
            entity = b,
            onOpenBroadcast = { onOpenBroadcast(b.id) },
            onStopBroadcast = { viewModel.stopBroadcast(b) },
            onDeleteBroadcast = { viewModel.deleteBroadcast(b) }
        )
    }
}
