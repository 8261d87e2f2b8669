package com.lordenor.app.protocol

internal object DefaultItemKey : (Any?) -> Any? {
    /**
     * Gives every item a null key; the item itself is ignored.
     */
    override operator fun invoke(item: Any?): Any? = null
}
