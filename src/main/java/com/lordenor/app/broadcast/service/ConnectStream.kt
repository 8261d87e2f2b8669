package com.lordenor.app.broadcast.service

import com.priralin.stream.StreamSession

private suspend fun connectStream(session: StreamSession) {
    session.connect()
        .onSuccess {
            // Publishing is flagged and any earlier camera error is cleared only after the
            // connection succeeds.
            _isPublishing.value = true
            _cameraError.value = null
        }
        .onFailure { connectError ->
            _cameraError.value = describeError(connectError, "Не удалось подключиться к серверу трансляции")
        }
}
