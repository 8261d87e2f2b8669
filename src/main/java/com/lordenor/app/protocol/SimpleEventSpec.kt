/*
 * Holds a display label together with an event type string.
 */
package com.lordenor.app.protocol

internal data class SimpleEventSpec(val label: String, val type: String)
