package com.misaren.jobs

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.cloversites.echo.R
import com.misaren.AppHarness
import com.misaren.dependencyinjection.DIService
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so that whole lists (the drawer with More opened) are laid out at once.
@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    private fun textView(root: View, text: String): TextView? = when {
        !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (root.childCount - 1 downTo 0).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /** Clicks the shown row or button that holds [text] (the view itself or its nearest clickable parent). */
    private fun tap(text: String, root: View = app.activity.window.decorView) {
        var v: View = textView(root, text) ?: error("no '$text'; screen: ${app.texts(root)}")
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        app.idle()
    }

    private fun settle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Signs up and lets the welcome popup time out, as it does on its own after three seconds. */
    private fun start() {
        app.launch().signUp()
        settle(4000)
        app.waitUntil { !app.shows("YOUR ACCOUNT WAS CREATED!") }
    }

    /** Opens the drawer (as a swipe from the left edge does) and taps [entry], under More when it is not listed. */
    private fun openDrawerEntry(entry: String) {
        app.view<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.LEFT, false)
        app.idle()
        if (app.texts().none { it == entry }) tap("More")
        app.waitUntil { settle(50); app.texts().any { it == entry } }
        tap(entry)
        settle()
    }

    private fun upgradeShown() = runCatching { app.view<View>(R.id.btnRestorePurchases) }.isSuccess

    @Test
    fun buyingWithoutBillingLeavesTheUserFree() {
        start()
        openDrawerEntry("Get ECHO+")
        app.waitUntil { app.shows("/month") }
        app.click(R.id.btnPurchase)
        app.waitUntil { app.shows("An error occurred while trying to process your subscription") }
        assertFalse(app.server.store.userByEmail("ann@example.com")!!.isPaid())
    }

    @Test
    fun creatingAGroupNeedsThePaidMembership() {
        start()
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
        network.fetchPayload().subscribe({ fetched = true }, { throw it })
        app.waitUntil { fetched }
        tap("CREATE A NEW GROUP")
        settle()
        app.waitUntil { runCatching { app.view<View>(R.id.headerGroupName) }.isSuccess }
        assertFalse(upgradeShown())
    }
}
