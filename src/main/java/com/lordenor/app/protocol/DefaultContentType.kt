package com.lordenor.app.protocol

internal object DefaultContentType : (Any?) -> Any? {
    /**
     * Gives every item a null content type; the item itself is ignored.
     */
    override operator fun invoke(item: Any?): Any? = null
}
