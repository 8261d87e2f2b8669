/*
 * Click handler bound to one event that writes it into shared target state.
 */
package com.lordenor.app.protocol

import androidx.compose.runtime.MutableState
import com.lordenor.app.data.MatchEventEntity

internal class SetEventActionTarget(
    private val event: MatchEventEntity,
    private val eventActionTarget: MutableState<MatchEventEntity?>,
) : () -> Unit {
    /**
     * Repeated calls just rewrite the same event.
     */
    override operator fun invoke() = setEventActionTarget()

    fun setEventActionTarget() {
        eventActionTarget.value = event
    }
}
