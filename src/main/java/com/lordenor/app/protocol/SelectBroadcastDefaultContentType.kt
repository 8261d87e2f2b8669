/*
 * A function object that returns null as the content type for every item.
 */
package com.lordenor.app.protocol

object SelectBroadcastDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
