/*
 * Robolectric tests for the app's top-level navigation, driven through an AppHarness. Each test
 * signs up to reach home, or only launches for the signed-out case, and then opens screens from
 * the side drawer or by handing view intents to the running activity. Each test then polls until
 * the expected controller is on top. A fresh harness is made for each test, and @After stops it.
 */
package com.misaren.jobs

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.view.GravityCompat
import com.bluelinelabs.conductor.Controller
import com.misaren.AppHarness
import com.misaren.controller.AnsweredLandingController
import com.misaren.controller.CreatePrayerController
import com.misaren.controller.EchoPlusUpgradeController
import com.misaren.controller.FeedSearchController
import com.misaren.controller.GroupListController
import com.misaren.controller.GuidedPrayersController
import com.misaren.controller.HomeController
import com.misaren.controller.LoginController
import com.misaren.controller.PrayNowController
import com.misaren.controller.PrayerListController
import com.misaren.controller.ReminderListController
import com.misaren.controller.SettingsTopLevelController
import com.misaren.controller.SharedWithMeController
import com.misaren.controller.StreaksController
import com.misaren.echoprayer.RootHierarchy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    /**
     * Each polling round first lets 50 ms pass in the harness and then checks, so work started by
     * a tap or link can move on between checks.
     */
    private fun waitFor(done: () -> Boolean) = app.waitUntil { app.pass(50); done() }

    /** Opens the drawer as a swipe leaves it (the animated open needs drawing, which Robolectric does not do). */
    private fun openDrawer() {
        app.activity.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        app.idle()
    }

    /**
     * Sends the link as an ACTION_VIEW intent through the activity controller's newIntent, the way
     * a link or shortcut reaches an activity that is already running, and then idles.
     */
    private fun open(link: String) {
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        app.idle()
    }

    @Test
    fun eachDrawerItemOpensItsScreenAndMarksIt() {
        app.signUpToHome()
        // Each triple gives a drawer label, the controller it must open and the root hierarchy the
        // activity must report afterwards. Get ECHO+ expects null, so it marks no hierarchy.
        val items = listOf<Triple<String, Class<out Controller>, RootHierarchy?>>(
            Triple("My Prayers", PrayerListController::class.java, RootHierarchy.MY_PRAYERS),
            Triple("Guided Prayers", GuidedPrayersController::class.java, RootHierarchy.GUIDED_PRAYERS),
            Triple("Groups", GroupListController::class.java, RootHierarchy.GROUPS),
            Triple("Feeds", FeedSearchController::class.java, RootHierarchy.FEEDS),
            Triple("Reminders", ReminderListController::class.java, RootHierarchy.REMINDERS),
            Triple("Get ECHO+", EchoPlusUpgradeController::class.java, null),
            Triple("Shared With Me", SharedWithMeController::class.java, RootHierarchy.SHARED_WITH_ME),
            Triple("Answered", AnsweredLandingController::class.java, RootHierarchy.ANSWERED),
            Triple("My Activity", StreaksController::class.java, RootHierarchy.MY_ACTIVITY),
            Triple("Settings", SettingsTopLevelController::class.java, RootHierarchy.SETTINGS)
        )
        openDrawer()
        // More is tapped once, before the loop. The loop reopens the drawer for every item but
        // never taps More again.
        app.tap("More")
        for ((label, screen, hierarchy) in items) {
            openDrawer()
            app.tap(label)
            waitFor { screen.isInstance(app.top()) }
            // The label is the assertion message, so a failure names the item. The !! requires the
            // hierarchy value to be set, and orNull turns it into null for the Get ECHO+ row.
            assertEquals(label, hierarchy, app.activity.rootHierarchy.value!!.orNull())
            // Home must stay at the bottom of the backstack, so each drawer screen goes on top of
            // it and does not replace it.
            assertEquals(label, HomeController::class.java, app.activity.navigatorFactory.router.backstack.first().controller.javaClass)
        }
    }

    @Test
    fun linksAndShortcutsOpenTheirScreens() {
        app.signUpToHome()
        open("echo://show_settings")
        waitFor { app.top() is SettingsTopLevelController }
        open("https://links.example/action/show_reminders")
        waitFor { app.top() is ReminderListController }
        open("echo://pray_now")
        waitFor { app.top() is PrayNowController }
        open("echo://add_prayer")
        // add_prayer pushes no top-level screen. The check walks every child router of
        // HomeController and looks for a CreatePrayerController in its backstack.
        waitFor {
            (app.top() as? HomeController)?.childRouters?.any { r -> r.backstack.any { it.controller is CreatePrayerController } } == true
        }
    }

    @Test
    fun linksAreDroppedWhileSignedOut() {
        app.launch()
        open("echo://show_settings")
        // A fixed 500 ms pass is used here instead of waitFor, because the test checks that
        // nothing happens: the login screen must still be on top.
        app.pass(500)
        assertTrue(app.top() is LoginController)
    }

    @Test
    fun linkAccountAddsTheEmail() {
        app.signUpToHome()
        // The stub server makes a token for the second address. After the link is handled, the
        // signed-up account must list that address as its only alias.
        val token = app.server.emailAccessToken("ann.work@example.com")
        open("echo://link_account?email_access_token=$token")
        waitFor { app.shows("ADDED!") }
        assertEquals(listOf("ann.work@example.com"), app.server.store.userByEmail("ann@example.com")!!.aliases)
    }
}
