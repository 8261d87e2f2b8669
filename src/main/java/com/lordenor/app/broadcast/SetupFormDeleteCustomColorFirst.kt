/*
 * Adapts deleteCustomColor to an index-only callback by binding the customColors state and context
 * given at construction.
 */
package com.lordenor.app.broadcast

import android.content.Context
import androidx.compose.runtime.MutableState

class SetupFormDeleteCustomColorFirst(
    private val customColors: MutableState<List<Long>>,
    private val context: Context,
) : (Int) -> Unit {
    override fun invoke(index: Int) = deleteCustomColor(customColors, context, index)
}
