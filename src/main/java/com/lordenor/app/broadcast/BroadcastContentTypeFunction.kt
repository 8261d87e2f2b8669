package com.lordenor.app.broadcast

import com.lordenor.app.data.BroadcastEntity

private class BroadcastContentTypeFunction(
    private val contentType: (BroadcastEntity) -> Any?,
    private val items: List<BroadcastEntity>
) : (Int) -> Any? {
    /**
     * Maps a list index to the caller's content type for that entity.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
