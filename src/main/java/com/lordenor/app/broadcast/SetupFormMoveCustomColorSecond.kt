/*
 * Same as SetupFormMoveCustomColorFirst: binds customColors and context so callers pass only index
 * and delta to moveCustomColor.
 */
package com.lordenor.app.broadcast

import android.content.Context
import androidx.compose.runtime.MutableState

class SetupFormMoveCustomColorSecond(
    private val customColors: MutableState<List<Long>>,
    private val context: Context,
) : (Int, Int) -> Unit {
    override fun invoke(index: Int, delta: Int) = moveCustomColor(customColors, context, index, delta)
}
