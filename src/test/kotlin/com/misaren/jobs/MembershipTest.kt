/*
 * Robolectric tests checking that paid features (groups, stats, desktop app, photos, purchase)
 * stay behind the upgrade screen for a free user and open once the fake server marks the user
 * paid. After setPaid, each test refetches the payload before retrying, because the app learns the
 * new status only from that fetch. Helpers tap shown texts, advance the main looper's clock with
 * settle, and open drawer entries.
 */
package com.misaren.jobs

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.cloversites.echo.R
import com.misaren.AppHarness
import com.misaren.dependencyinjection.DIService
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// A tall screen, so that whole lists (the drawer with More opened) are laid out at once.
@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    /**
     * JUnit builds a new instance per test, so each test runs on a fresh harness.
     */
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    /** Clicks the shown row or button that holds [text] (the view itself or its nearest clickable parent). */
    private fun tap(text: String, root: View = app.activity.window.decorView) {
        // Failing here lists every text on screen, which shows what the test actually reached.
        var v: View = app.findText(root, text) ?: error("no '$text'; screen: ${app.texts(root)}")
        // Climbing stops at the root, whose parent is not a View, and that root is clicked if
        // nothing closer is clickable.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        app.idle()
    }

    /**
     * Advances the main looper's clock by ms, running every task that falls due.
     */
    private fun settle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Opens the drawer (as a swipe from the left edge does) and taps [entry], under More when it is not listed. */
    private fun openDrawerEntry(entry: String) {
        // Passing false opens the drawer without animation, so its rows lay out at once.
        app.view<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.LEFT, false)
        app.idle()
        if (app.texts().none { it == entry }) {
            tap("More")
            // Polls for up to three seconds of wall time; each pass advances the looper 50 ms and
            // sleeps 20 ms.
            val end = System.currentTimeMillis() + 3000
            while (app.texts().none { it == entry } && System.currentTimeMillis() < end) settle(50).also { Thread.sleep(20) }
            // More closes the rest of the list when it was left open; then it opens it again.
            if (app.texts().none { it == entry }) tap("More")
        }
        // Each poll first advances the looper, so a wait can pass even when nothing else moves
        // time.
        app.waitUntil { settle(50); app.texts().any { it == entry } }
        tap(entry)
        // The drawer slides shut (the slide needs drawing, which Robolectric does not do).
        app.view<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.LEFT, false)
        app.idle()
        settle()
    }

    /**
     * A failed lookup of the Restore Purchases button counts as the upgrade screen being absent.
     */
    private fun upgradeShown() = runCatching { app.view<View>(R.id.btnRestorePurchases) }.isSuccess

    @Test
    fun buyingWithoutBillingLeavesTheUserFree() {
        app.signUpToHome()
        openDrawerEntry("Get ECHO+")
        app.waitUntil { app.shows("/month") }
        app.click(R.id.btnPurchase)
        app.waitUntil { app.shows("An error occurred while trying to process your subscription") }
        // The test environment has no billing service, so the purchase ends in the error message
        // and the server still has Ann unpaid.
        assertFalse(app.server.store.userByEmail("ann@example.com")!!.isPaid())
    }

    @Test
    fun creatingAGroupNeedsThePaidMembership() {
        app.signUpToHome()
        openDrawerEntry("Groups")
        tap("CREATE A NEW GROUP")
        settle()
        app.waitUntil { upgradeShown() }
        app.click(R.id.btnClose)
        settle()
        app.waitUntil { !upgradeShown() }

        app.server.setPaid("ann@example.com")
        val network = DIService.appContext()!!.networkService
        var fetched = false
        // The success callback only raises the flag that waitUntil polls, and errors are rethrown.
        network.fetchPayload().subscribe({ fetched = true }, { throw it })
        app.waitUntil { fetched }
        tap("CREATE A NEW GROUP")
        settle()
        // The group header appearing means the create screen opened instead of the upgrade screen.
        app.waitUntil { runCatching { app.view<View>(R.id.headerGroupName) }.isSuccess }
        assertFalse(upgradeShown())
    }

    private fun refetch() {
        var fetched = false
        DIService.appContext()!!.networkService.fetchPayload().subscribe({ fetched = true }, { throw it })
        app.waitUntil { fetched }
    }

    private fun back() {
        app.activity.onBackPressed()
        settle(500)
    }

    @Test
    fun aFreeUsersMembershipScreenOffersThePlans() {
        app.signUpToHome()
        openDrawerEntry("Settings")
        tap("Echo+ Membership")
        app.waitUntil { settle(50); app.shows("Restore Purchases") }
        tap("Compare Plans")
        app.waitUntil { settle(50); app.shows("FREE AND MEMBER PLANS") }
        back()
        tap("Get ECHO+ for Ministries")
        // Tapping the ministries button launches an activity whose data is that web address, read
        // from Robolectric's record of started activities.
        assertEquals(Uri.parse("https://www.app-vendor.example/ministries"), shadowOf(app.activity).nextStartedActivity.data)
        tap("Get ECHO+")
        app.waitUntil { settle(50); upgradeShown() && app.shows("/month") }
    }

    @Test
    fun theStatsAndTheDesktopAppAreForPaidMembers() {
        app.signUpToHome()
        openDrawerEntry("My Activity")
        app.waitUntil { settle(50); app.shows("Become a member to see your prayer stats.") }
        tap("JOIN NOW")
        app.waitUntil { settle(50); upgradeShown() }
        app.click(R.id.btnClose)
        app.waitUntil { settle(50); !upgradeShown() }
        // A free user has no Desktop App text anywhere on screen.
        assertFalse(app.texts().contains("Desktop App"))

        app.server.setPaid("ann@example.com")
        refetch()
        // The deep link is delivered while the user is paid, so the upgrade screen must stay
        // closed.
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("echo://view_echo_plus")))
        settle()
        assertFalse(upgradeShown())
        openDrawerEntry("Desktop App")
        app.waitUntil { settle(50); app.shows("PRAY FROM YOUR COMPUTER") }
        app.click(R.id.btnClose)
        app.waitUntil { settle(50); !app.shows("PRAY FROM YOUR COMPUTER") }
        openDrawerEntry("My Activity")
        app.waitUntil { settle(50); app.shows("MY STATS") && app.shows("WEEKLY PRAYER GOAL") }
        assertFalse(app.shows("Become a member to see your prayer stats."))
    }

    @Test
    fun addingPhotosNeedsThePaidMembership() {
        app.signUpToHome()
        app.click(R.id.btnAddPrayer)
        settle()
        app.view<View>(R.id.layoutPrayerImages).findViewById<View>(R.id.btnAddPhoto).performClick()
        app.idle()
        app.waitUntil { settle(50); upgradeShown() }
        app.click(R.id.btnClose)
        app.waitUntil { settle(50); !upgradeShown() }

        app.server.setPaid("ann@example.com")
        refetch()
        // Both storage permissions are granted before the second tap, which must open the picker
        // dialog.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.view<View>(R.id.layoutPrayerImages).findViewById<View>(R.id.btnAddPhoto).performClick()
        settle()
        assertFalse(upgradeShown())
        val picker = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // Index 1 of the picker's list holds the gallery choice.
        assertEquals("Choose from Gallery", picker.adapter.getItem(1).toString())
    }
}
