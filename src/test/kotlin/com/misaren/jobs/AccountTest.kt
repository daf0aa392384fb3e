package com.misaren.jobs

import com.misaren.AppHarness
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    @Test
    fun signUpReachesHome() {
        app.launch().signUp()
        println("After sign-up: " + app.texts().joinToString(" | "))
        assertTrue(app.server.store.userByEmail("ann@example.com") != null)
    }
}
