package com.lordenor.app

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start example of the README (not part of the test run): starts the server stand-in, launches
 * MainActivity under Robolectric and prints what the screen shows, the text of its Compose
 * semantics tree. `mvn -B -o test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        app.waitForIdle()
        println(app.onRoot(useUnmergedTree = false).printToString(maxDepth = Int.MAX_VALUE))
    }
}
