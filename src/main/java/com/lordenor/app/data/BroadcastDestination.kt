/*
 * Groups four string constants, each equal to its own name.
 */
package com.lordenor.app.data

object BroadcastDestination {
    const val RUTUBE = "RUTUBE"
    const val YOUTUBE = "YOUTUBE"
    const val VK = "VK"
    const val PHONE_RECORDING = "PHONE_RECORDING"
}
