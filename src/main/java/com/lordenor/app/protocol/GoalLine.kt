/*
 * Holds one goal's minute and scorer; assistName is null when there is no assist.
 */
package com.lordenor.app.protocol

internal data class GoalLine(
    val minute: Int,
    val scorerName: String,
    val assistName: String?,
)
