/*
 * Holds one player's form fields as Compose state, filled from an existing player or left empty
 * for a new one.
 */
package com.lordenor.app.protocol

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.lordenor.app.data.PlayerEntity

/** Observable state of one player in the form. */
class PlayerDraft(existing: PlayerEntity? = null) {
    /**
     * Takes the shared counter's value and then increments it, so each draft has its own key even
     * while id is null.
     */
    val localKey: Int = nextLocalKey++
    var id: Long? = existing?.id
    var number: String by mutableStateOf(existing?.number ?: "")
    var name: String by mutableStateOf(existing?.name ?: "")
}
