/*
 * Maps an index to the contentType result for the item at that index.
 */
package com.lordenor.app.broadcast

class SelectProtocolDialogItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items.get(index))
}
