package com.lordenor.app.broadcast

/**
 * A streaming destination the user can choose, with its display [label] and
 * whether it is [available].
 */
internal data class DestinationOption(
    val id: String,
    val label: String,
    val available: Boolean,
)
