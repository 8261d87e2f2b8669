package com.lordenor.app.broadcast

/**
 * Тип содержимого по умолчанию для элементов списка протоколов — всегда null.
 */
object SelectProtocolDialogDefaultContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all rows share one content type.
     */
    override fun invoke(item: Any?) = null
}
