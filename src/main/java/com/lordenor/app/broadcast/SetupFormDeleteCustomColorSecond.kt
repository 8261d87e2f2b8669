/*
 * Same as SetupFormDeleteCustomColorFirst: binds customColors and context so callers pass only the
 * index to deleteCustomColor.
 */
package com.lordenor.app.broadcast

import android.content.Context
import androidx.compose.runtime.MutableState

class SetupFormDeleteCustomColorSecond(
    private val customColors: MutableState<List<Long>>,
    private val context: Context,
) : (Int) -> Unit {
    override fun invoke(index: Int) = deleteCustomColor(customColors, context, index)
}
