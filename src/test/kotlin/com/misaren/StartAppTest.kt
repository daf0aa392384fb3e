/*
 * Launches the app with no account signed in and checks that some shown text contains "Log In" in
 * any case, printing the first screen's texts to help diagnose failures.
 */
package com.misaren

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @Test
    fun startsOnTheSignInScreen() {
        val app = AppHarness().launch()
        try {
            val texts = app.texts()
            println("First screen: " + texts.joinToString(" | "))
            assertTrue(texts.toString(), texts.any { it.contains("Log In", ignoreCase = true) })
        } finally {
            app.stop()
        }
    }
}
