package com.misaren.jobs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.cloversites.echo.R
import com.google.gson.JsonObject
import com.misaren.AppHarness
import com.misaren.stubserver.createFeed
import com.misaren.stubserver.createFeedPrayer
import com.misaren.stubserver.subOf
import com.misaren.widget.WalkthroughView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedsTest {
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    @Test
    fun findAndFollowAFeed() {
        val feedId = otherUsersFeed("Grace Church", "Pray for the roof")
        app.launch().signUp()
        later(5000)
        openFeedsFromDrawer()
        app.waitUntil { app.shows("WELCOME TO ECHO FEEDS!") }
        clickText("GOT IT!")
        finishWalkthrough()
        app.waitUntil { settingsOf("ann@example.com").contains("\"has_seen_feed_search_walkthrough\":true") }
        app.type(R.id.editText, "Gr")
        app.waitUntil { app.shows("Need more info to search") }
        app.type(R.id.editText, "Grace")
        app.waitUntil { app.shows("Grace Church") }
        clickText("Grace Church")
        app.waitUntil { app.shows("1 follower") }
        clickText("FOLLOW", ignoreCase = true)
        app.waitUntil { synchronized(app.server.store) { subStatus(feedId) } == "subscribed" }
        app.waitUntil { app.shows("FOLLOWING") }
    }

    @Test
    fun freeUserCreatingAFeedGetsTheUpgradeScreen() {
        app.launch().signUp()
        later(5000)
        openFeedsFromDrawer()
        app.waitUntil { app.shows("WELCOME TO ECHO FEEDS!") }
        clickText("GOT IT!")
        finishWalkthrough()
        menuItem(R.id.create_feed)
        later(1000)
        app.click(R.id.btnCreateFeed)
        later(1000)
        assertTrue(app.shows("BECOME AN ECHO+"))
    }

    @Test
    fun adminOpensMyFeedAndItsDashboard() {
        synchronized(app.server.store) {
            val s = app.server.store
            s.createFeed(s.userForEmail("ann@example.com"), JsonObject().apply { addProperty("title", "Ann Circle"); addProperty("creator", "Ann") })
        }
        app.launch().signUp()
        later(5000)
        openFeedsFromDrawer()
        app.waitUntil { app.shows("Ann Circle") }
        assertTrue(app.shows("FIND A NEW FEED") && app.shows("CREATE A FEED"))
        clickText("Ann Circle")
        later(1000)
        clickText("VIEW DASHBOARD", contains = true)
        later(1000)
        app.waitUntil { app.shows("Not enough data yet.") }
    }

    private fun subStatus(feedId: Long): String? {
        val s = app.server.store
        return s.subOf(s.userByEmail("ann@example.com")!!, s.feeds[feedId]!!)?.status
    }

    /** A public feed of another user with one prayer, set up on the server; returns its id. */
    private fun otherUsersFeed(title: String, prayer: String): Long = synchronized(app.server.store) {
        val s = app.server.store
        val bob = s.userForEmail("bob@example.com")
        val (f, _) = s.createFeed(bob, JsonObject().apply { addProperty("title", title); addProperty("creator", "Bob") })
        s.createFeedPrayer(bob, f, prayer, "Before winter", emptyList())
        f.id
    }

    private fun settingsOf(email: String) = synchronized(app.server.store) { app.server.store.userByEmail(email)!!.settings.toString() }

    /** Runs the main looper's delayed work (auto-dismissing popups, posted walkthroughs). */
    private fun later(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    private fun finishWalkthrough() {
        later(1000)
        repeat(10) {
            all(app.activity.window.decorView).filterIsInstance<WalkthroughView>().lastOrNull()?.performClick()
            later(1000)
        }
    }

    private fun openFeedsFromDrawer() {
        app.activity.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        later(1000)
        clickText("Feeds")
        later(1000)
    }

    private fun menuItem(id: Int) {
        val toolbar = all(app.activity.window.decorView).filterIsInstance<Toolbar>().last { it.menu.findItem(id) != null }
        toolbar.menu.performIdentifierAction(id, 0)
        app.idle()
    }

    private fun all(root: View): List<View> =
        if (!root.isShown) emptyList() else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /** Clicks the last shown text equal to [text] (popups come last), through its nearest clickable parent. */
    private fun clickText(text: String, contains: Boolean = false, ignoreCase: Boolean = false) {
        val v = all(app.activity.window.decorView).filterIsInstance<TextView>()
            .lastOrNull { if (contains) it.text.contains(text) else it.text.toString().trim().equals(text, ignoreCase) }
            ?: error("no text '$text'; screen: ${app.texts()}")
        var c: View = v
        while (!c.hasOnClickListeners() && c.parent is View) c = c.parent as View
        c.performClick()
        app.idle()
    }
}
