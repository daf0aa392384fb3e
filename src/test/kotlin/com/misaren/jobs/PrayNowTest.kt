/*
 * Robolectric tests for the Pray Now session, its timer, the prompt to tell a prayer's sharer, and
 * the activity (streak) screen. Most tests seed users and prayers on the stub server first and
 * then sign in through the sign-in screen. await moves the main looper clock forward on every
 * poll, so timed popups and the prayer timer advance. Results are checked on screen and in the
 * store's logs, events and settings, each read under the store's lock.
 */
package com.misaren.jobs

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cloversites.echo.R
import com.misaren.AppHarness
import com.misaren.stubserver.UserRec
import com.misaren.widget.TimerDial
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PrayNowTest {
    private val app = AppHarness()
    /**
     * A getter, so each use reads the store from the current app.server.
     */
    private val store get() = app.server.store

    @After
    fun stop() = app.stop()

    /** A user made on the server before sign-in, who has seen the home walkthrough. */
    private fun serverUser(email: String, first: String, last: String): UserRec = synchronized(store) {
        // signUp returns a pair whose first element is the user record. The walkthrough flag is
        // set on that record's settings before anyone signs in.
        store.signUp(email, "secret1", first, last).first.also { it.settings.addProperty("has_seen_app_walkthrough", true) }
    }

    private fun prayer(u: UserRec, title: String) = synchronized(store) { store.createPrayer(u, title, "About $title", emptyList()) }

    /** Signs in through the sign-in screen and waits for home with the account synced. */
    private fun signIn(email: String) {
        app.launch()
        app.click(R.id.btnInitLogin)
        app.type(R.id.etEmail, email)
        app.type(R.id.etPassword, "secret1")
        app.click(R.id.btnSubmit)
        // Home counts as reached only when the streak button shows and the account manager has
        // loaded settings.
        await { shown(R.id.btnStreak) && com.misaren.dependencyinjection.DIService.appContext()!!.accountManager.settings != null }
    }

    /** Waits as [AppHarness.waitUntil] does, letting the app's clock run (popups dismiss themselves after a delay). */
    private fun await(done: () -> Boolean) = app.waitUntil {
        // Each round moves the main looper clock on by 300 ms before checking, so callbacks posted
        // with a delay get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        done()
    }

    private fun shown(id: Int) = runCatching { app.view<View>(id) }.isSuccess

    private fun startPrayNow(vararg titles: String) {
        app.click(R.id.btnPrayNow)
        await { titles.all { app.shows(it) } }
    }

    /** Taps the prayer page, which shows the header and footer. */
    private fun tapPage() {
        val pager = app.view<ViewPager>(R.id.viewPager)
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart and with no move between them, make a
        // tap on the pager rather than a swipe.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50f, 50f, 0))
        app.idle()
    }

    private fun back() {
        app.activity.onBackPressed()
        app.idle()
    }

    /** Clicks the list row holding [text] (a RecyclerView row of the topmost screen). */
    private fun clickRow(text: String) {
        fun find(v: View): View? = when {
            !v.isShown -> null
            // For a RecyclerView, the first row whose texts contain the text is chosen. Other
            // groups are searched from their last child backwards, so the topmost screen wins, and
            // hidden views are skipped.
            v is RecyclerView -> (0 until v.childCount).map { v.getChildAt(it) }.firstOrNull { row -> app.texts(row).contains(text) }
            v is ViewGroup -> (v.childCount - 1 downTo 0).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        (find(app.activity.window.decorView) ?: error("no row $text; screen: ${app.texts()}")).performClick()
        app.idle()
    }

    private fun serverSetting(u: UserRec, key: String) = synchronized(store) { u.settings.get(key).asBoolean }

    @Test
    fun prayNowWithoutPrayersAsksForTheFirst() {
        app.launch().signUp()
        await { shown(R.id.btnStreak) }
        app.click(R.id.btnPrayNow)
        await { app.shows("Add your first prayer to use the Pray Now feature.") }
        assertTrue(shown(R.id.btnAddPrayer))
    }

    @Test
    fun leavingPrayNowLogsTheSession() {
        val ann = serverUser("ann@example.com", "Ann", "Lee")
        val p = prayer(ann, "Healing for Tom")
        signIn("ann@example.com")
        startPrayNow("Healing for Tom")
        back()
        // The log entry must belong to Ann, list the prayer among mine and be flagged as a new
        // session.
        await { synchronized(store) { store.logs.any { it.userId == ann.id && p.id in it.mine && it.newSession } } }
        await { shown(R.id.btnStreak) }
    }

    @Test
    fun chosenPrayersAreTheOnlyOnesInTheSession() {
        val ann = serverUser("ann@example.com", "Ann", "Lee")
        prayer(ann, "Rain for the farm")
        prayer(ann, "Peace at work")
        signIn("ann@example.com")
        startPrayNow("Rain for the farm", "Peace at work")
        tapPage()
        app.click(R.id.btnPrayerList)
        await { app.shows("MY PRAYERS") }
        clickRow("Peace at work")
        // Starting Pray Now from the list after choosing one row must give a pager with only that
        // prayer, which the count of 1 and the two text checks confirm.
        app.click(R.id.btnPrayNow)
        await { shown(R.id.viewPager) && !app.shows("MY PRAYERS") }
        assertEquals(1, app.view<ViewPager>(R.id.viewPager).adapter!!.count)
        assertTrue(app.shows("Peace at work"))
        assertFalse(app.shows("Rain for the farm"))
    }

    @Test
    fun timerAdvancesWithVibrationAndFinishes() {
        val ann = serverUser("ann@example.com", "Ann", "Lee")
        prayer(ann, "Rain for the farm")
        prayer(ann, "Peace at work")
        signIn("ann@example.com")
        startPrayNow("Rain for the farm", "Peace at work")
        tapPage()
        app.click(R.id.btnTimer)
        await { shown(R.id.timerDial) }
        app.view<TimerDial>(R.id.timerDial).setTimeInSeconds(60)
        app.click(R.id.btnPrayNow)
        // The first tick comes a second after the dial is set; half a second lets the dial screen close.
        val looper = shadowOf(Looper.getMainLooper())
        // After these 500 ms the dial screen must be closed, and the timer must still read 1:00,
        // in M:SS form.
        looper.idleFor(Duration.ofMillis(500))
        assertFalse(shown(R.id.timerDial))
        val timer = app.activity.findViewById<TextView>(R.id.tvTimer)
        val pager = app.activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals("1:00", timer.text.toString())
        val vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

        // This adds 29.5 s, making 30 s in all. The timer reads 0:30, the pager has moved to the
        // second prayer, and the vibrator has run for 400 ms.
        looper.idleFor(Duration.ofMillis(29_500))
        assertEquals("0:30", timer.text.toString())
        assertEquals(1, pager.currentItem)
        assertEquals(400L, vibrator.milliseconds)

        // Another 30 s brings the timer to 0:00, after which the finished overlay with its tap
        // prompt must be on screen.
        looper.idleFor(Duration.ofSeconds(30))
        assertEquals("0:00", timer.text.toString())
        app.idle()
        var overlay: View = app.activity.window.decorView.let { root ->
            fun find(v: View): View? = when {
                v is TextView && v.text.toString() == "Tap anywhere to continue" -> v
                v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
                else -> null
            }
            find(root) ?: error("no finished overlay; screen: ${app.texts()}")
        }
        // Climbs from the prompt text to the nearest ancestor that has a click listener, which is
        // the view that dismisses the overlay.
        while (!overlay.hasOnClickListeners()) overlay = overlay.parent as View
        overlay.performClick()
        // Both pages were seen, so the session counts both prayers.
        await { synchronized(store) { store.logs.any { it.userId == ann.id && it.mine.size == 2 } } }
    }

    @Test
    fun anHourLongTimerShowsHoursWithPaddedMinutes() {
        val ann = serverUser("ann@example.com", "Ann", "Lee")
        prayer(ann, "Rain for the farm")
        signIn("ann@example.com")
        startPrayNow("Rain for the farm")
        tapPage()
        app.click(R.id.btnTimer)
        await { shown(R.id.timerDial) }
        // 3600 seconds must show as 1:00:00: hours, then minutes padded to two digits, then
        // seconds.
        app.view<TimerDial>(R.id.timerDial).setTimeInSeconds(3600)
        app.click(R.id.btnPrayNow)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("1:00:00", app.activity.findViewById<TextView>(R.id.tvTimer).text.toString())
    }

    /** Bob shares a prayer with Ann; Ann prays for it and is asked whether to tell Bob. */
    private fun prayForBobsPrayer(): Pair<UserRec, UserRec> {
        val bob = serverUser("bob@example.com", "Bob", "Stone")
        val ann = serverUser("ann@example.com", "Ann", "Lee")
        // The prayer is created by Bob and shared with Ann inside one lock, before Ann signs in.
        synchronized(store) { store.share(bob, store.createPrayer(bob, "Bob's new job", "", emptyList()), listOf("ann@example.com")) }
        signIn("ann@example.com")
        startPrayNow("Bob's new job")
        back()
        // Leaving the session must show the prompt naming the sharer, along with its send button.
        await { app.shows("Bob Stone") && shown(R.id.btnSendNotification) }
        return ann to bob
    }

    @Test
    fun afterPrayingTheSharerIsNotified() {
        val (ann, bob) = prayForBobsPrayer()
        app.click(R.id.btnSendNotification)
        await { app.shows("NOTIFICATION SENT") }
        await { shown(R.id.btnStreak) }
        // The server must hold a prayed_for_share event addressed to Bob, with Ann's id as the
        // related id.
        assertTrue(synchronized(store) { store.events.any { it.userId == bob.id && it.action == "prayed_for_share" && it.relatedId == ann.id } })
    }

    @Test
    fun stopAskingTurnsOffTheQuestion() {
        val (ann, _) = prayForBobsPrayer()
        // Going back on the prompt opens a MaterialDialog. Its negative button must turn the ask
        // setting off on the server.
        back()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(DialogAction.NEGATIVE).performClick()
        await { !serverSetting(ann, "ask_to_send_prayed_for_notifications") }
        await { shown(R.id.btnStreak) }
    }

    @Test
    fun freeUserSeesActivityWithStatsLocked() {
        app.launch().signUp()
        await { shown(R.id.btnStreak) }
        app.click(R.id.btnStreak)
        await { shown(R.id.tvUnlockToSetGoal) }
        assertTrue(app.shows("Ann Lee"))
        assertTrue(app.shows("Member Since"))
        // After joining ECHO+ from the locked stats, the lock text must go away.
        app.click(R.id.btnJoinEchoPlus1)
        await { !shown(R.id.tvUnlockToSetGoal) }
    }

    @Test
    fun paidUserSetsWeeklyGoal() {
        val ann = serverUser("ann@example.com", "Ann", "Lee")
        app.server.setPaid("ann@example.com")
        signIn("ann@example.com")
        app.click(R.id.btnStreak)
        await { shown(R.id.btnSetGoal) }
        // Spinner position 3 must mean 20 minutes, as both the screen text and the server's
        // weeklyGoal check.
        app.view<Spinner>(R.id.minutesSpinner).setSelection(3)
        app.idle()
        app.click(R.id.btnSetGoal)
        await { app.shows("out of 20 minutes this week.") }
        assertEquals(20, synchronized(store) { ann.weeklyGoal })
    }

    @Test
    fun activityMenuHidesTheStreak() {
        val ann = serverUser("ann@example.com", "Ann", "Lee")
        signIn("ann@example.com")
        app.click(R.id.btnStreak)
        await { shown(R.id.tvUnlockToSetGoal) }
        // The toolbar's settings action opens a sheet dialog. The row reading Hide prayer streak
        // is found in its window and clicked through its nearest ancestor that has a click
        // listener.
        app.view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.settings, 0)
        app.idle()
        val sheet = ShadowDialog.getLatestDialog()
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == "Hide prayer streak" -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var row = find(sheet.window!!.decorView)!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // The click must switch show_prayer_streak_on_home_screen off in Ann's settings on the
        // server.
        await { !serverSetting(ann, "show_prayer_streak_on_home_screen") }
    }
}
