/*
 * Drives account flows end to end through AppHarness against app.server: sign up, sign in, version
 * checks, form and server errors, resume behaviour, the first-run walkthrough, sign out and
 * account cancellation. Each test checks both the screens and the server's store, and often the
 * app state reached through DIService as well. The test's own reads and writes of the store hold
 * the store's lock. The @After stop needs the activity controller, so every test here launches the
 * app first.
 */
package com.misaren.jobs

import android.app.Dialog
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.GravityCompat
import com.cloversites.echo.R
import com.misaren.AppHarness
import com.misaren.controller.HomeController
import com.misaren.controller.UpgradeAppController
import com.misaren.controller.WebViewController
import com.misaren.controller.LoginController
import com.misaren.datamodel.Group
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.db.GroupTable
import com.misaren.db.PrayerTable
import com.misaren.dependencyinjection.DIService
import com.misaren.extensions.current
import com.misaren.extensions.getListBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own server.
     */
    private val app = AppHarness()
    /**
     * Read anew on each use; only valid once the app has launched.
     */
    private val di get() = DIService.appContext()!!

    @After
    fun stop() = app.stop()

    /**
     * Null once the account is deleted, which the cancel test relies on.
     */
    private fun serverUser(email: String = "ann@example.com") = synchronized(app.server.store) { app.server.store.userByEmail(email) }

    private fun existingUser(email: String = "ann@example.com", password: String = "secret1") =
        synchronized(app.server.store) { app.server.store.signUp(email, password, "Ann", "Lee") }

    /**
     * Each round advances 50 ms of main-looper time, so delayed posts and self-closing popups
     * progress while waiting.
     */
    private fun waitFor(done: () -> Boolean) = app.waitUntil { app.pass(50); done() }

    /**
     * Only the latest dialog, and only while it shows; otherwise the list is empty, so "in" checks
     * keep waiting.
     */
    private fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.window?.decorView?.let { app.texts(it) } ?: emptyList()

    private fun openSettings() {
        // Opened as a swipe leaves it: the animated open needs drawing, which Robolectric does not do.
        app.activity.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        app.tap("More")
        app.tap("Settings")
    }

    @Test
    fun signUpReachesHome() {
        app.launch().signUp()
        val user = serverUser()!!
        assertEquals("Ann", user.firstName)
        // The token the app stored must map to the new user's id on the server.
        assertTrue(app.server.store.tokens[di.accountManager.token] == user.id)
        assertEquals("ann@example.com", di.accountManager.account?.email)
        waitFor { app.top() is HomeController }
    }

    @Test
    fun aNewerVersionOnTheServerOpensTheUpgradeScreen() {
        // The installed version code is left at its default here; the next test raises it to 2 for
        // the matching case.
        app.server.setLatestVersions(2)
        app.launch()
        waitFor { app.top() is UpgradeAppController }
    }

    @Test
    fun theServersVersionInstalledOpensNoUpgradeScreen() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionCode = 2
        app.server.setLatestVersions(2)
        app.launch()
        // There is nothing to wait for in the case of absence, so 1.5 s of looper time passes (30
        // × 50 ms) with real sleeps for network threads, then the screen must still be sign-in.
        repeat(30) { app.pass(50); Thread.sleep(20) }
        assertTrue(app.top() is LoginController)
    }

    @Test
    fun signInWelcomesBackAndStoresWhatTheServerKeeps() {
        // Takes the first component of what signUp returns and passes it as the owner below.
        val (ann) = existingUser()
        val store = app.server.store
        // old is the value of the last call, the "Old job" prayer, deleted further down.
        val old = synchronized(store) {
            store.createGroup(ann, "Prayer Team")
            store.createPrayer(ann, "Healing", "", emptyList())
            store.createPrayer(ann, "Old job", "", emptyList())
        }
        app.launch()
        app.click(R.id.btnInitLogin)
        app.type(R.id.etEmail, "ann@example.com")
        app.type(R.id.etPassword, "secret1")
        app.click(R.id.btnSubmit)
        waitFor { app.shows("WELCOME BACK, ANN!") }
        assertEquals(serverUser()!!.id, app.server.store.tokens[di.accountManager.token])
        // The payload fetch must be done before the local tables are read.
        waitFor { app.top() is HomeController && !di.networkService.isFetchingPayload.current }
        // The sign-in payload fills the local tables; the next payload drops what the server deleted.
        val mine = { di.db.getListBlocking(Prayer::class.java, PrayerTable.statusQuery(PrayerStatus.ACTIVE, null, null)).map { it.title }.toSet() }
        assertEquals(setOf("Healing", "Old job"), mine())
        assertEquals(listOf("Prayer Team"), di.db.getListBlocking(Group::class.java, GroupTable.ALL_QUERY).map { it.name })
        synchronized(store) { store.deletePrayer(old) }
        // Runs a fetch on the test thread and waits for it, so the deletion is visible right
        // after.
        di.networkService.fetchPayload().blockingGet()
        assertEquals(setOf("Healing"), mine())
    }

    @Test
    fun signInAndSignUpErrors() {
        existingUser()
        app.launch()
        // Sign up without an email: the form says what is missing and nothing is sent.
        app.click(R.id.btnInitSignUp)
        app.type(R.id.etPassword, "secret1")
        app.click(R.id.btnSubmit)
        assertTrue(dialogTexts().containsAll(listOf("Missing Information", "Please enter your email address and password.")))
        // Still only the account made by existingUser, so the incomplete form sent nothing.
        assertEquals(1, app.server.store.users.size)
        ShadowDialog.getLatestDialog().dismiss()
        // Sign up with a taken email: the server's message.
        app.type(R.id.etEmail, "ann@example.com")
        app.click(R.id.btnSubmit)
        waitFor { "An account with this email already exists." in dialogTexts() }
        ShadowDialog.getLatestDialog().dismiss()
        // Back to the first screen; the extra second lets the transition finish before opening
        // login.
        app.activity.onBackPressed()
        app.pass(1000)
        // Log in with a wrong password from the keyboard's go key: the server's message.
        app.click(R.id.btnInitLogin)
        waitFor { app.findText(app.activity.window.decorView, "LOG IN") != null }
        app.type(R.id.etEmail, "ann@example.com")
        app.type(R.id.etPassword, "wrong-password")
        // The go key on the password field submits as the button would.
        app.view<TextView>(R.id.etPassword).onEditorAction(EditorInfo.IME_ACTION_GO)
        waitFor { "Incorrect email or password." in dialogTexts() }
        assertFalse(di.accountManager.isLoggedIn())
        // Forgot password opens the server's page in the web view.
        ShadowDialog.getLatestDialog().dismiss()
        app.click(R.id.btnForgotPassword)
        waitFor { app.top() is WebViewController }
        assertEquals("${app.server.baseUrl}/account/password/new", shadowOf(app.view<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun resumingRefreshesAStalePayloadAndCountsTheOpen() {
        app.signUpToHome()
        val opens = serverUser()!!.appOpens
        val fetched = di.networkService.lastPayloadFetch!!
        // An immediate pause and resume counts an open on the server, but the payload is not
        // stale, so no new fetch happens.
        app.controller.pause().resume()
        waitFor { serverUser()!!.appOpens == opens + 1 }
        assertEquals(fetched, di.networkService.lastPayloadFetch)

        app.controller.pause()
        // Marks the payload stale between pause and resume; the resume must then fetch again.
        di.networkService.setNeedsPayloadFetch()
        app.controller.resume()
        waitFor { di.networkService.lastPayloadFetch != null }
        // The recorded fetch time must be later than the sign-up one.
        assertTrue(di.networkService.lastPayloadFetch!!.after(fetched))
    }

    @Test
    fun resumingWithAnEndedSessionSignsOut() {
        app.signUpToHome()
        // Clearing every token ends the session on the server; the forced fetch on resume then
        // leads the app to sign out with a "Logged Out" alert.
        synchronized(app.server.store) { app.server.store.tokens.clear() }
        app.controller.pause()
        di.networkService.setNeedsPayloadFetch()
        app.controller.resume()
        waitFor { app.top() is LoginController }
        assertEquals("Logged Out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertFalse(di.accountManager.isLoggedIn())
    }

    @Test
    fun resumingWhenTheServerFailsWarnsOnce() {
        app.signUpToHome()
        app.server.stop()
        app.controller.pause()
        di.networkService.setNeedsPayloadFetch()
        app.controller.resume()
        // Either message may appear, depending on how the failure is reported.
        waitFor { app.shows("Connection Error") || app.shows("You're Offline...") }
        app.controller.pause()
        di.networkService.setNeedsPayloadFetch()
        app.controller.resume()
        app.pass(500)
        // A second failing resume must not add another warning: exactly one such text shows, and
        // the user stays signed in.
        assertEquals(1, app.texts().count { it == "Connection Error" || it == "You're Offline..." })
        assertTrue(di.accountManager.isLoggedIn())
    }

    @Test
    fun firstRunShowsTheWalkthroughOnceAndTheStreak() {
        app.signUpToHome()
        // A new account starts with a streak of 0.
        assertEquals("0", app.view<TextView>(R.id.tvStreakCount).text.toString())
        waitFor { app.shows("ADD A PRAYER") }
        // Once the walkthrough shows, the app stores the flag in the user's settings on the server
        // and in the local settings.
        waitFor { serverUser()!!.settings.get("has_seen_app_walkthrough").asBoolean }
        assertTrue(di.accountManager.settings!!.hasSeenAppWalkthrough)
    }

    @Test
    fun signOutFromSettings() {
        app.signUpToHome()
        // Kept before signing out, so the test can check that the server dropped it.
        val token = di.accountManager.token
        openSettings()
        app.tap("Log Out")
        waitFor { app.top() is LoginController }
        assertFalse(app.server.store.tokens.containsKey(token))
        assertFalse(di.accountManager.isLoggedIn())
        assertNull(di.accountManager.settings)
        assertTrue(app.shows("Log In"))
    }

    @Test
    fun cancelAccountFromSettings() {
        app.signUpToHome()
        openSettings()
        // The row with the name given at sign-up opens the account screen.
        app.tap("Ann Lee")
        app.tap("Cancel Account")
        assertTrue(app.shows("Canceling your account will permanently delete all of the content you've created."))
        app.tap("YES, CANCEL MY ACCOUNT")
        waitFor { app.top() is LoginController }
        // The server has deleted the account, so no user has that email.
        assertNull(serverUser())
        assertFalse(di.accountManager.isLoggedIn())
    }
}
