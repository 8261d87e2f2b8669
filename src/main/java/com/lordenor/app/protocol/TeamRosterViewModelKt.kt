@file:JvmName("TeamRosterViewModelKt")

package com.lordenor.app.protocol

/**
 * Least number of rows shown after load.
 */
internal const val MIN_ROWS = 5

internal var nextLocalKey = 0
