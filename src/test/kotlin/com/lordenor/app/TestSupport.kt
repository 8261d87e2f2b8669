package com.lordenor.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import com.lordenor.app.data.AppDatabase
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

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

/**
 * Polls [done] for up to 20 s, running [step] before each look (idling the main looper, handing on
 * started services), and sleeping between looks.
 */
internal fun pollUntil(what: String = "the condition", step: () -> Unit = {}, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        step()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
    }
}

/**
 * Room and the server answer on their own threads and hand back to the main looper, which only
 * runs while the test idles it (waitUntil alone doesn't): idle, look, sleep.
 */
internal fun ComposeTestRule.waitFor(condition: () -> Boolean) = pollUntil(step = ::waitForIdle, done = condition)

/**
 * The ids of the rows that [state] holds, each as it comes ([id] reads it), while [change] runs and
 * for a second after (the main looper idling): a model switched to another row shows only that one.
 */
internal fun <T> ComposeTestRule.idsHeldWhile(state: StateFlow<T>, id: (T) -> Long?, change: () -> Unit): List<Long?> {
    val held = CopyOnWriteArrayList<Long?>()
    val watch = CoroutineScope(Dispatchers.Unconfined).launch { state.map(id).distinctUntilChanged().collect { held += it } }
    change()
    val until = System.currentTimeMillis() + 1_000
    waitFor { System.currentTimeMillis() > until }
    watch.cancel()
    return held
}

/**
 * The activity's default factory for AndroidViewModels is a static singleton that keeps the first
 * test's Application; forget it, so this test's view models get this test's Application (and its
 * preferences).
 */
internal fun resetViewModelFactory() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
}
