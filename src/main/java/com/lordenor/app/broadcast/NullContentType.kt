package com.lordenor.app.broadcast

/**
 * Returns null for every item, so all items share one content type.
 */
private object NullContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
