/*
 * Robolectric tests that drive the app through AppHarness across the guided prayer and Shared With
 * Me screens. Each test seeds the fake server's store with guided feeds, prayers, shares or feed
 * batches, then signs up to the home screen and opens a drawer entry. From there it waits for
 * texts to appear and taps them. The private helpers find views by text or id in the activity's
 * view tree, click them and idle the harness, so the next wait sees the result. Direct store
 * access mostly sits inside synchronized(store), the same lock the tests hold while reading its
 * logs.
 */
package com.misaren.jobs

import android.view.View
import android.widget.TextView
import com.cloversites.echo.R
import com.misaren.AppHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.os.Vibrator
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.misaren.widget.TimerDial
import com.misaren.dependencyinjection.DIService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GuidedAndSharedTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own harness,
     * and stop() tears it down afterwards.
     */
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    @Test
    fun guidedListShowsGuidesByTitleAndAGuidesPage() {
        app.server.addGuidedFeed("Zeal", "Echo", listOf("Z1" to "z"))
        app.server.addGuidedFeed("Anchor", "Echo", listOf("Morning" to "Give thanks", "Evening" to "Rest"))
        app.signUpToHome()
        drawer("Guided Prayers")
        app.waitUntil { app.shows("Zeal") && app.shows("Anchor") }
        val texts = app.texts()
        // Anchor is added after Zeal yet must be listed above it, so the order follows the title
        // rather than creation order.
        assertTrue(texts.indexOf("Anchor") < texts.indexOf("Zeal"))
        tap("Anchor")
        app.waitUntil { app.shows("Morning") }
        // Z1 belongs to the other guide, so a guide's page lists only its own prayers.
        assertTrue(!app.shows("Z1"))
    }

    @Test
    fun guidedPrayNowAdvancesWithTheTimerToTheFinishedOverlay() {
        app.server.addGuidedFeed("Anchor", "Echo", listOf("Morning" to "Give thanks", "Evening" to "Rest"))
        // Each prayer has a photo, which its page offers to view.
        synchronized(app.server.store) { app.server.store.prayers.values.forEach { it.images = listOf("${app.server.store.baseUrl}/v1_1/example-cloud/image/upload/a.jpg") } }
        app.signUpToHome()
        drawer("Guided Prayers")
        app.waitUntil { app.shows("Anchor") }
        tap("Anchor")
        app.waitUntil { app.shows("Morning") }
        app.click(R.id.btnPrayNow)
        app.waitUntil { app.shows("Morning") || app.shows("Evening") }
        assertTrue(app.texts().toString(), app.shows("VIEW IMAGES"))
        val pager = app.view<ViewPager>(R.id.viewPager)
        // Switches the session to timer mode and sets a 60-second dial before starting, so page
        // changes depend only on main-looper time.
        app.click(R.id.btnChangeMode)
        app.click(R.id.btnTimer)
        app.view<TimerDial>(R.id.timerDial).setTimeInSeconds(60)
        app.click(R.id.btnPrayNow)
        assertEquals(0, pager.currentItem)
        // The asserts split the 60 seconds over the two prayers: 30 s of looper time moves the
        // pager from page 0 to page 1 and makes the device vibrate, and 31 s more passes the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(1, pager.currentItem)
        assertTrue(shadowOf(app.activity.getSystemService(Vibrator::class.java)).milliseconds > 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(app.shows("FINISHED PRAYING"))
        // Tapping the overlay text climbs to its clickable parent, which dismisses the overlay and
        // restores the PRAY NOW button.
        tap("Tap anywhere to continue")
        assertTrue(app.shows("PRAY NOW") && !app.shows("FINISHED PRAYING"))
        // The timer was set in a modal, and leaving still logs the session.
        app.waitUntil { synchronized(app.server.store) { app.server.store.logs.any { it.newSession } } }
    }

    @Test
    fun tappingAGuidesPrayerOpensPrayNowOnThatPrayer() {
        val store = app.server.store
        val feedId = app.server.addGuidedFeed("Anchor", "Echo", listOf("Morning" to "Give thanks"))
        // Made a few milliseconds later, "Evening" is listed first (newest first), the reverse of the server's id order.
        Thread.sleep(5)
        // signUp returns a pair whose first part is the new user; the prayer is created for Bob
        // directly in Ann's guide feed.
        synchronized(store) { store.createPrayer(store.signUp("bob@example.com", "secret1", "Bob", "Stone").first, "Evening", "Rest", emptyList(), feedId = feedId) }
        app.signUpToHome()
        drawer("Guided Prayers")
        app.waitUntil { app.shows("Anchor") }
        tap("Anchor")
        // A row opens through its pray button; the list scrolls to bring the row into view.
        val root = app.activity.window.decorView
        // Only laid-out rows exist as views, so each failed poll scrolls every RecyclerView down
        // 300 px until the Evening row is built.
        app.waitUntil { (app.findText(root, "Evening") != null).also { if (!it) app.recyclers(root).forEach { list -> list.scrollBy(0, 300) } } }
        var row: View = app.findText(root, "Evening")!!
        // findText yields the title TextView; climbing to the swipeRevealLayout row gives the row
        // that holds the pray button.
        while (row.id != R.id.swipeRevealLayout) row = row.parent as View
        row.findViewById<View>(R.id.prayParentBtn).performClick()
        app.idle()
        // runCatching turns a missing pager or null adapter into false; a count of 2 means both of
        // the guide's prayers are loaded.
        app.waitUntil { runCatching { app.view<ViewPager>(R.id.viewPager).adapter!!.count == 2 }.getOrDefault(false) }
        val pager = app.view<ViewPager>(R.id.viewPager)
        // The shown page is the root controller in the Conductor router for the current item, so
        // finding Evening there proves the pager opened on the tapped prayer rather than on the
        // first one.
        val page = (pager.adapter as RouterPagerAdapter).getRouter(pager.currentItem)!!.backstack.first().controller.view!!
        assertTrue(app.texts(page).toString(), app.texts(page).contains("Evening"))
    }

    @Test
    fun guidedListOfflineMessageAndAGuideWithoutPrayers() {
        app.server.addGuidedFeed("Quiet", "Echo", emptyList())
        app.signUpToHome()
        drawer("Guided Prayers")
        app.waitUntil { app.shows("Quiet") }
        val connected = DIService.appContext()!!.connectivityHandler.isNetworkConnected
        // Pushing false into the connectivity flag makes the app treat itself as offline for the
        // refresh.
        connected.accept(false)
        app.pullToRefresh()
        app.waitUntil { app.shows("You’ll need to be online to reload your guided prayers.") }
        tap("OK")
        // Connectivity is restored before opening the guide, so the empty-guide message is tested
        // online.
        connected.accept(true)
        tap("Quiet")
        app.waitUntil { app.shows("No prayers.") }
    }

    @Test
    fun sharedWithMeListsSharersAndTheirPrayers() {
        synchronized(app.server.store) {
            val (bob, _) = app.server.store.signUp("bob@example.com", "secret1", "Bob", "Stone")
            val p = app.server.store.createPrayer(bob, "Bob's new job", "Interview on Monday", emptyList())
            app.server.store.share(bob, p, listOf("ann@example.com"))
        }
        app.signUpToHome()
        drawer("Shared With Me")
        app.waitUntil { app.shows("Individual prayers") }
        tap("Individual prayers")
        app.waitUntil { app.shows("Bob") }
        // The sharer row text only starts with Bob, so the full shown text is looked up before
        // tapping.
        tap(app.texts().first { it.startsWith("Bob") })
        app.waitUntil { app.shows("Bob's new job") }
    }

    @Test
    fun sharedWithMeShowsAFeedsBatchesAndABatchsPrayers() {
        val feedId = app.server.addGuidedFeed("Parish Weekly", "St Mark", listOf("Harvest" to "Fields", "Rain" to "Soon"))
        val harvest = app.server.store.prayers.values.first { it.title == "Harvest" }.id
        app.signUpToHome()
        // The batch is sent after sign-up so that Ann's account exists, and it holds only Harvest.
        app.server.sendFeedBatch(feedId, "ann@example.com", "This week", "Pray with us", listOf(harvest))
        drawer("Shared With Me")
        app.waitUntil { app.shows("Parish Weekly") }
        // The Individual prayers row must appear above every feed row.
        assertTrue(app.texts().indexOf("Individual prayers") < app.texts().indexOf("Parish Weekly"))
        tap("Parish Weekly")
        app.waitUntil { app.shows("This week") }
        tap("This week")
        app.waitUntil { app.shows("Harvest") }
        // Rain is in the feed but not in the batch, so a batch lists only its own prayers.
        assertTrue(!app.shows("Rain"))
    }

    @Test
    fun sharedWithMeWithNothingSharedSaysSo() {
        app.signUpToHome()
        drawer("Shared With Me")
        app.waitUntil { app.shows("Individual prayers") }
        tap("Individual prayers")
        app.waitUntil { app.shows("YOU CURRENTLY HAVE NO PRAYERS SHARED WITH YOU.") }
    }

    @Test
    fun prayNowOverOneSharersPrayersLogsThem() {
        val store = app.server.store
        // The block yields its last expression, Bob's prayer, which the final assert looks for in
        // the logs.
        val job = synchronized(store) {
            val bob = store.signUp("bob@example.com", "secret1", "Bob", "Stone").first
            val carl = store.signUp("carl@example.com", "secret1", "Carl", "Reed").first
            store.share(carl, store.createPrayer(carl, "Carl's trip", "", emptyList()), listOf("ann@example.com"))
            store.createPrayer(bob, "Bob's new job", "Interview on Monday", emptyList()).also { store.share(bob, it, listOf("ann@example.com")) }
        }
        app.signUpToHome()
        drawer("Shared With Me")
        app.waitUntil { app.shows("Individual prayers") }
        tap("Individual prayers")
        app.waitUntil { app.shows("Bob") && app.shows("Carl") }
        tap(app.texts().first { it.startsWith("Bob") })
        app.waitUntil { app.shows("Bob's new job") }
        app.click(R.id.prayBtn)
        app.waitUntil { runCatching { app.view<ViewPager>(R.id.viewPager) }.isSuccess && app.shows("FINISHED PRAYING") }
        // A single page means the session holds only Bob's prayer and excludes Carl's.
        assertEquals(1, app.view<ViewPager>(R.id.viewPager).adapter!!.count)
        app.activity.onBackPressed()
        app.idle()
        app.waitUntil { synchronized(store) { store.logs.any { it.newSession && it.shared == listOf(job.id) } } }
    }

    /** Clicks the drawer row titled [title], opening "More" first when the row is not listed. */
    private fun drawer(title: String) {
        if (drawerRow(title) == null) drawerRow("More")!!.performClick()
        // Opening More expands the list asynchronously, so the row is polled for before being
        // clicked.
        app.waitUntil { drawerRow(title) != null }
        drawerRow(title)!!.performClick()
        app.idle()
    }

    private fun drawerRow(title: String): View? {
        // The drawer menu is taken to be the first RecyclerView in the window that holds a rowRoot
        // view.
        val menu = app.all(app.activity.window.decorView).filterIsInstance<RecyclerView>()
            .first { list -> app.all(list).any { it.id == R.id.rowRoot } }
        // The list recycles rows, so each position is scrolled into view and checked in turn. The
        // first matching row is returned, and null tells drawer() to open More.
        for (position in 0 until menu.adapter!!.itemCount) {
            menu.scrollToPosition(position)
            app.idle()
            app.all(menu).firstOrNull { it.id == R.id.rowRoot && it.findViewById<TextView>(R.id.tvTitle).text == title }?.let { return it }
        }
        return null
    }

    /** Clicks the nearest clickable view around the shown text [text], as a finger on a list row. */
    private fun tap(text: String) {
        // Only shown views with exactly matching text are searched; first() throws when nothing
        // matches.
        var v: View = shown(app.activity.window.decorView).first { it is TextView && it.text.toString() == text }
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        app.idle()
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and it is attached to a
     * window.
     */
    private fun shown(root: View): List<View> = app.all(root).filter { it.isShown }
}
