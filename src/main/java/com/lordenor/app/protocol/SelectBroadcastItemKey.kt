/*
 * Maps a list index to key(items[index]); an index out of range throws.
 */
package com.lordenor.app.protocol

import com.lordenor.app.data.BroadcastDto

class SelectBroadcastItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<BroadcastDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
