/*
 * Serializable player record; number and goalkeeper default when absent from input.
 */
package com.lordenor.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SnapshotPlayerDto(
    val id: Long,
    val name: String,
    val number: String = "",
    val isGoalkeeper: Boolean = false,
)
