package com.lordenor.app.broadcast.service

private suspend fun disconnectStream() {
    // A thin suspending wrapper. All the disconnect work happens in disconnectStreamAwait.
    disconnectStreamAwait()
}
