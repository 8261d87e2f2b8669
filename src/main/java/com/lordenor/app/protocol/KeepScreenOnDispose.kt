/*
 * Clears the keep-screen-on window flag when the owning effect is disposed; a null window makes
 * disposal do nothing.
 */
package com.lordenor.app.protocol

import android.view.Window
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDispose(
    private val keepScreenOnWindow: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        keepScreenOnWindow?.clearFlags(FLAG_KEEP_SCREEN_ON)
    }
}
