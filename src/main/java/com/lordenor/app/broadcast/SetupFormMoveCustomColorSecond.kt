package com.lordenor.app.broadcast

import android.content.Context
import androidx.compose.runtime.MutableState

class SetupFormMoveCustomColorSecond(
    private val customColors: MutableState<List<Long>>,
    private val context: Context,
) : (Int, Int) -> Unit {
    /**
     * Same delegation as SetupFormMoveCustomColorFirst, with identical arguments to
     * moveCustomColor.
     */
    override fun invoke(fromIndex: Int, toIndex: Int) = moveCustomColor(customColors, context, fromIndex, toIndex)
}
