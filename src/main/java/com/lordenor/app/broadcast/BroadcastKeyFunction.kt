package com.lordenor.app.broadcast

import com.lordenor.app.data.BroadcastEntity

private class BroadcastKeyFunction(
    private val key: (BroadcastEntity) -> Any,
    private val items: List<BroadcastEntity>
) : (Int) -> Any {
    /**
     * Maps a list index to the caller's key for that entity.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
