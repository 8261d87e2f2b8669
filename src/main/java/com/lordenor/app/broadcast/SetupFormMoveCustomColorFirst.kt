/*
 * Adapts moveCustomColor to an (index, delta) callback by binding the customColors state and
 * context given at construction.
 */
package com.lordenor.app.broadcast

import android.content.Context
import androidx.compose.runtime.MutableState

class SetupFormMoveCustomColorFirst(
    private val customColors: MutableState<List<Long>>,
    private val context: Context,
) : (Int, Int) -> Unit {
    override fun invoke(index: Int, delta: Int) = moveCustomColor(customColors, context, index, delta)
}
