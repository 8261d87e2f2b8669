package com.lordenor.app.data

/**
 * number is text and may be empty; isGoalkeeper defaults to false.
 */
data class PlayerEntity(
    val id: Long = 0,
    val teamId: Long,
    val name: String,
    val number: String = "",
    val isGoalkeeper: Boolean = false
)
