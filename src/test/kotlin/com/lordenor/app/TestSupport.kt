package com.lordenor.app

import com.lordenor.app.data.AppDatabase

/**
 * Robolectric gives every test a new application and data folder, but AppDatabase keeps its
 * singleton in a static field: close it and forget it, so the next AppDatabase.get opens this
 * test's own database.
 */
fun resetDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}
