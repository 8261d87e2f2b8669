package com.lordenor.app.data

/** RTMP server address and stream key. */
data class ParsedRtmp(val server: String, val key: String)
