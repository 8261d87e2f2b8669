package com.lordenor.app.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Лицензия на телефоне.
 *
 * Полностью всё работает только на полном доступе. В остальных состояниях (демо, blocked)
 * приложение не даёт сохранить/отправить результат, но показывает интерфейс.
 *
 * Статус берётся из закэшированного ответа сервера; он обновляется [refresh].
 * ВАЖНО: [status] = демо, если кэша нет ИЛИ он старше [CACHE_TTL_MS].
 * Решение принимает сервер — этот класс только отражает его ответ.
 */
object LicenseManager {
    const val STATUS_FULL = "full"
    const val STATUS_DEMO = "demo"
    const val STATUS_BLOCKED = "blocked"

    // Сколько держим последний ответ сервера как «доказательство» доступа: 14 суток.
    private const val CACHE_TTL_MS = 14L * 24 * 60 * 60 * 1000

    /** Актуальный статус с учётом TTL: свежий кэш -> он, иначе демо-до-проверки. */
    fun status(context: Context): String {
        val cached = AppPreferences.cachedLicenseStatus(context)
        val checkedAt = AppPreferences.cachedLicenseCheckedAt(context)
        // Age must be under 1,209,600,000 ms (14 days); with no check time the cache never counts,
        // even if a status is stored.
        val fresh = checkedAt != null && (System.currentTimeMillis() - checkedAt) < CACHE_TTL_MS
        // A fresh cached value is returned as stored, so only the exact string "full" makes isFull
        // true.
        return if (cached != null && fresh) cached else STATUS_DEMO
    }

    fun isFull(context: Context): Boolean = status(context) == STATUS_FULL

    /**
     * Что показать вместо функции, которая недоступна без полного доступа.
     * blocked — отдельное сообщение; остальное — подсказка про демо-режим.
     */
    fun restrictionMessage(context: Context): String = when (status(context)) {
        STATUS_BLOCKED ->
            "Доступ к этому телефону отключён администратором. Если это ошибка — свяжитесь с тем, кто выдавал доступ."
        else ->
            "Это доступно только с полным доступом. Сейчас телефон в демо-режиме — можно потренироваться с интерфейсом, но сохранить или отправить результат нельзя. Чтобы открыть полный доступ, пришлите ID телефона (Настройки → Доступ) администратору."
    }

    /** Обновить статус с сервера и закэшировать. Без сети тихо оставляет прошлый кэш. */
    suspend fun refresh(context: Context): Unit = withContext(Dispatchers.IO) {
        val id = AppPreferences.deviceId(context)
        // Any failure leaves the old cache and its check time untouched, so the 14-day limit still
        // runs from the last successful reply.
        runCatching { LordenorApi.licenseStatus(id) }
            .onSuccess { AppPreferences.setCachedLicense(context, it) }
    }
}
