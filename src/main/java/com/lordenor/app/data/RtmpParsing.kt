package com.lordenor.app.data

/**
 * Разбирает строку "rtmp://host/app/key" в connect URL (.../app/, вместе
 * с последним слэшем) и stream key. Пробелы во вставленном тексте
 * удаляются; если ключа нет — возвращает null.
 */
fun parseRtmpPaste(raw: String): ParsedRtmp? {
    val s = raw.replace(Regex("\\s+"), "")
    val m = Regex("rtmp://\\S+").find(s) ?: return null
    val url = m.value
    val idx = url.lastIndexOf('/')
    // A slash of the scheme itself ("rtmp://host") leaves no path for the key.
    if (idx < "rtmp://".length || idx == url.length - 1) return null
    val key = url.substring(idx + 1)
    if (key.isBlank()) return null
    return ParsedRtmp(url.substring(0, idx + 1), key)
}
