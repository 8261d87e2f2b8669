package com.lordenor.app.protocol

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import com.lordenor.app.data.MatchEventEntity
import com.lordenor.app.data.PlayerEntity
import com.lordenor.app.data.TeamEntity
import com.lordenor.app.data.toTeamColorLong
import kotlin.jvm.functions.Function4

/**
 * Draws the row at one list index; every element of items must be a MatchEventEntity.
 */
internal class MatchEventItem(
    private val items: List<Any>,
    private val t1: TeamEntity,
    private val t2: TeamEntity,
    private val teamOnePlayersDelegate: State<List<PlayerEntity>>,
    private val teamTwoPlayersDelegate: State<List<PlayerEntity>>,
    private val eventActionTargetDelegate: MutableState<MatchEventEntity?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var `$dirty` = `$changed`
        // Bits 1-2 of $changed describe the scope and bits 4-5 the index; when zero, the composer
        // compares them: 4 or 32 mean changed, 2 or 16 unchanged.
        if (`$changed` and 6 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`)) 4 else 2
        }
        if (`$changed` and 48 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // Work is skipped only when the bits under mask 147 equal 146 (128+16+2): both inputs
        // unchanged and bit 128 set.
        if (`$composer`.shouldExecute(
                `$dirty` and 147 != 146,
                `$dirty` and 1,
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonym" +
                        "ous> (LazyDsl.kt:178)",
                )
            }
            // Throws ClassCastException if the item at index is of another type.
            val event: MatchEventEntity =
                items[index] as MatchEventEntity
            `$composer`.startReplaceGroup(902492023)
            // Reuse the remembered click handler unless the event changed
            val eventChanged = `$composer`.changed(event)
            var onActionRequested = `$composer`.rememberedValue()
            // Composer.Empty means nothing was stored yet, as on first composition.
            if (eventChanged || onActionRequested === Composer.Empty) {
                onActionRequested = SetEventActionTarget(
                    event = event,
                    eventActionTarget = eventActionTargetDelegate,
                )
                `$composer`.updateRememberedValue(onActionRequested)
            }
            EventLogRow(
                event,
                t1.id,
                t1.name,
                t2.name,
                Color(
                    toTeamColorLong(t1.color),
                ),
                Color(
                    toTeamColorLong(t2.color),
                ),
                teamOnePlayersDelegate.value,
                teamTwoPlayersDelegate.value,
                onActionRequested as () -> Unit,
                `$composer`,
                0,
            )
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
