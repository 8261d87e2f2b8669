package com.lordenor.app.broadcast.service

/**
 * Сеть вернулась — закрываю старое соединение и подключаюсь заново.
 */
internal suspend fun reconnectOnNetworkAvailable() { _reconnecting.value = true
            // Keeps the first attempt's start time across repeated reconnects.
            if (reconnectStartedAtMs == null) reconnectStartedAtMs = System.currentTimeMillis()
            // Ошибка при закрытии не мешает переподключению.
            runCatching { disconnectStreamQuietly() }
            // The session is rebuilt only after the old connection is closed.
            buildFreshSession()
            connectStream()
}
