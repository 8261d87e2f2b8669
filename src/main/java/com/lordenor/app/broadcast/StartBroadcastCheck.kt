package com.lordenor.app.broadcast

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lordenor.app.data.AppPreferences

/**
 * Старт трансляции. Если с этого телефона уже идёт другая трансляция —
 * показываем плашку «уже идёт» и новую не запускаем. Иначе вызываем
 * onStartBroadcast с флагом true, если трансляция уже запускалась или
 * предстартовый чек-лист отключён в настройках.
 */
suspend fun startBroadcastCheck(
    viewModel: BroadcastSetupViewModel,
    broadcastId: Long,
    alreadyStarted: Boolean,
    context: Context,
    onStartBroadcast: (Boolean) -> Unit,
    blockingMessage: MutableState<String?>,
) {
    // A non-null title means another broadcast is live on this device; then only the message is
    // set and onStartBroadcast is never called.
    val other = viewModel.findOtherLiveTitle(broadcastId)
    if (other != null) {
        blockingMessage.value =
            "Трансляция «$other» уже идёт с этого устройства. Сначала завершите её — " +
                "вести две трансляции с одного телефона одновременно нельзя."
    } else {
        // True when the broadcast was already started or the preflight checklist is turned off in
        // settings.
        onStartBroadcast(alreadyStarted || AppPreferences.skipPreflightChecklist(context))
    }
}
