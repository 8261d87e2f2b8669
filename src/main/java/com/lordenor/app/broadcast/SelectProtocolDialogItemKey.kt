/*
 * Maps an index to the key result for the item at that index.
 */
package com.lordenor.app.broadcast

class SelectProtocolDialogItemKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items.get(index))
}
