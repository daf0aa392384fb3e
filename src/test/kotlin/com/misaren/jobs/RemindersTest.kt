/*
 * Tests the reminder screens the same way as the prayer tests. Each test signs up through
 * AppHarness and puts prayers, groups and reminders straight into the stub server's store. A
 * blocking payload fetch then pulls them into the app before the test drives the reminder form,
 * its date picker and its prayer chooser. Results are checked on the server store and, for
 * reminders, on the app's local table read through getListBlocking. Dates are compared by calendar
 * day in the default time zone.
 */
package com.misaren.jobs

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.misaren.widget.SwipeButton
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Locale
import com.cloversites.echo.R
import com.misaren.AppHarness
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Reminder
import com.misaren.db.PrayerTable
import com.misaren.db.ReminderTable
import com.misaren.dependencyinjection.DIService
import com.misaren.extensions.getListBlocking
import com.misaren.extensions.current
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.After
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    @Test
    fun createReminderForAPrayer() {
        start()
        val user = app.server.store.userByEmail("ann@example.com")!!
        // The app's object graph, used to fetch payloads, switch connectivity and read the local
        // database.
        val ctx = DIService.appContext()!!
        openReminders()
        app.waitUntil { app.shows("TO ADD A REMINDER, YOU'LL NEED TO ADD A PRAYER FIRST") }
        // The prayer is added on the server and the blocking fetch brings it into the app so the
        // fab can appear.
        app.server.store.createPrayer(user, "Healing for Tom", "", emptyList())
        ctx.networkService.fetchPayload().blockingGet()
        app.waitUntil { runCatching { app.view<View>(R.id.fab) }.isSuccess }

        // While offline the fab shows a need-to-be-online dialog instead of the form; OK closes
        // it.
        ctx.connectivityHandler.isNetworkConnected.accept(false)
        app.click(R.id.fab)
        assertTrue(app.shows("You’ll need to be online"))
        clickText("OK")
        ctx.connectivityHandler.isNetworkConnected.accept(true)

        app.click(R.id.fab)
        // Three days ahead; only the day of month is compared with the saved time below.
        val day = pickDate(3)
        app.click(R.id.btnWhatToPrayFor)
        clickText("Healing for Tom")
        assertEquals("Healing for Tom", app.view<TextView>(R.id.btnWhatToPrayFor).text.toString())
        app.menu(R.id.create_reminder)
        // Choosing push on the channel prompt turns on push prayer_reminder and leaves email off
        // in the user's settings.
        clickText("PUSH NOTIFICATIONS")
        app.waitUntil { synchronized(app.server.store) { app.server.store.reminders.isNotEmpty() } }
        val saved = app.server.store.reminders.values.single()
        assertEquals("Prayer", saved.objType)
        assertEquals(day.get(Calendar.DAY_OF_MONTH), Calendar.getInstance().apply { time = saved.reminderAt }.get(Calendar.DAY_OF_MONTH))
        app.waitUntil { app.shows("ONE-TIME") }
        // The local table holds exactly this reminder, under the server's id.
        assertEquals(saved.id, ctx.db.getListBlocking(Reminder::class.java, ReminderTable.ALL_QUERY).single().id)
        app.waitUntil { synchronized(app.server.store) { user.settings["has_seen_reminders_walkthrough"].asBoolean } }
        // Copies the settings while holding the store lock, then reads from the copy.
        val notifications = synchronized(app.server.store) { user.settings.deepCopy() }.getAsJsonObject("notifications")
        assertTrue(notifications.getAsJsonObject("push")["prayer_reminder"].asBoolean)
        assertTrue(!notifications.getAsJsonObject("email")["prayer_reminder"].asBoolean)
    }

    @Test
    fun myRemindersListsSectionsEditsAndRemoves() {
        start()
        val user = app.server.store.userByEmail("ann@example.com")!!
        val prayer = app.server.store.createPrayer(user, "Healing for Tom", "", emptyList())
        // daily lands under REPEATING and none under ONE-TIME.
        val daily = app.server.store.saveReminder(user, null, "2030-01-02T09:00:00.000+0000", "daily", prayer.id, "Prayer", null)
        val once = app.server.store.saveReminder(user, null, "2030-01-03T10:30:00.000+0000", "none", prayer.id, "Prayer", null)
        val ctx = DIService.appContext()!!
        ctx.networkService.fetchPayload().blockingGet()
        // Both reminders must be in the local table before the list opens.
        app.waitUntil { ctx.db.getListBlocking(Reminder::class.java, ReminderTable.ALL_QUERY).size == 2 }
        openReminders()
        app.waitUntil { app.shows("ONE-TIME") }
        // Formatted in the default time zone, as the app shows it; with the zone at UTC this reads
        // Daily at 9:00 AM.
        val dailyText = "Daily at " + SimpleDateFormat("h:mm a", Locale.US).format(daily.reminderAt)
        val texts = app.texts()
        val order = listOf("REPEATING", dailyText, "ONE-TIME")
        // Only these three texts are kept, in screen order, so the daily row must sit between the
        // two headers.
        assertEquals(order, texts.filter { it in order })

        clickText(dailyText)
        app.waitUntil { runCatching { app.view<View>(R.id.btnNextReminderDate) }.isSuccess }
        val newDay = pickDate(5)
        app.menu(R.id.done)
        // daily is the store's own record, updated in place; the wait ends once its time differs
        // from the original.
        app.waitUntil { app.server.store.reminders[daily.id]!!.reminderAt.time != parse("2030-01-02T09:00:00.000+0000") }
        // Compares by day of year, so the edit moved the date to five days from today.
        assertEquals(newDay.get(Calendar.DAY_OF_YEAR), Calendar.getInstance().apply { time = daily.reminderAt }.get(Calendar.DAY_OF_YEAR))

        app.waitUntil { app.shows("ONE-TIME") }
        // The last swipe button on screen belongs to the one-time row, which sits in the last
        // section.
        val swipe = app.all(app.activity.window.decorView).filterIsInstance<SwipeButton>().last()
        swipe.performClick(); app.idle()
        // Remove in the confirmation dialog deletes it on the server, in the list and in the local
        // table.
        clickText("Remove", ShadowDialog.getLatestDialog().window!!.decorView)
        app.waitUntil { once.id !in app.server.store.reminders }
        app.waitUntil { !app.shows("ONE-TIME") }
        assertEquals(listOf(daily.id), ctx.db.getListBlocking(Reminder::class.java, ReminderTable.ALL_QUERY).map { it.id })
    }

    @Test
    fun reminderForAWholeGroupIsChosenOnTheGroupsOwnList() {
        start()
        val user = app.server.store.userByEmail("ann@example.com")!!
        val group = synchronized(app.server.store) {
            app.server.store.createPrayer(user, "Healing for Tom", "", emptyList())
            // Ann gets a personal prayer and a group Home holding one prayer; the block returns
            // the group.
            app.server.store.createGroup(user, "Home").also { app.server.store.createGroupPrayer(user, it, "Rain for the farm", "", emptyList(), null, emptyList()) }
        }
        DIService.appContext()!!.networkService.fetchPayload().blockingGet()
        openReminders()
        app.waitUntil { runCatching { app.view<View>(R.id.fab) }.isSuccess }
        app.click(R.id.fab)
        app.click(R.id.btnWhatToPrayFor)
        app.waitUntil { app.shows("GROUPS") }
        // The chooser offers groups alongside My Prayers and a random pick; choosing Home opens
        // that group's own list.
        assertTrue(app.shows("MY PRAYERS") && app.shows("ANY PRAYER (at random)"))
        clickText("Home")
        app.waitUntil { app.shows("GROUP: Home") }
        clickText("ALL PRAYERS (from Home)")
        app.waitUntil { app.view<TextView>(R.id.btnWhatToPrayFor).text.toString() == "ALL PRAYERS (from Home)" }
        app.menu(R.id.create_reminder)
        clickText("PUSH NOTIFICATIONS")
        app.waitUntil { synchronized(app.server.store) { app.server.store.reminders.isNotEmpty() } }
        val saved = app.server.store.reminders.values.single()
        // Choosing all prayers of a group saves the reminder against the group, not a single
        // prayer.
        assertEquals("Group" to group.id, saved.objType to saved.objId)
    }

    @Test
    fun aPastDayGivesWayToTheNextHourAndASecondReminderAsksNoChannel() {
        start()
        val user = app.server.store.userByEmail("ann@example.com")!!
        synchronized(app.server.store) {
            app.server.store.createPrayer(user, "Healing for Tom", "", emptyList())
            // Marking the walkthrough as seen means the create step below asks no channel
            // question.
            user.settings.addProperty("has_seen_reminders_walkthrough", true)
        }
        val ctx = DIService.appContext()!!
        ctx.networkService.fetchPayload().blockingGet()
        // Waits until the fetched settings carry the flag inside the app.
        app.waitUntil { ctx.accountManager.settings?.hasSeenRemindersWalkthough == true }
        openReminders()
        app.waitUntil { runCatching { app.view<View>(R.id.fab) }.isSuccess }
        app.click(R.id.fab)
        // Two days before today.
        pickDate(-2)
        // Parses the date button's text to check that the form did not keep the past day.
        val shown = SimpleDateFormat("MM/d/yyyy", Locale.US).parse(app.view<TextView>(R.id.btnNextReminderDate).text.toString())!!
        // Midnight today in the default zone, so any time today passes.
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        assertTrue(!shown.before(today.time))
        app.menu(R.id.create_reminder)
        app.waitUntil { synchronized(app.server.store) { app.server.store.reminders.isNotEmpty() } }
        // The saved time is in the future, not two days back.
        assertTrue(app.server.store.reminders.values.single().reminderAt.after(java.util.Date()))
    }

    private fun openReminders() {
        // Opens the drawer without animation before tapping its Reminders entry.
        app.activity.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.LEFT, false)
        app.idle()
        clickText("Reminders")
    }

    /** Picks the day [daysAhead] from today in the date picker the date button opens. */
    private fun pickDate(daysAhead: Int): Calendar {
        app.click(R.id.btnNextReminderDate)
        // The newest DatePickerDialog fragment is the one the date button just opened.
        val picker = app.activity.supportFragmentManager.fragments.filterIsInstance<DatePickerDialog>().last()
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysAhead) }
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        // Sends the chosen date to the form's listener as a confirm would, then closes the picker.
        picker.notifyOnDateListener()
        picker.dismiss()
        app.idle()
        // The returned Calendar keeps the current time of day; callers compare only its day.
        return day
    }

    /**
     * Epoch milliseconds for a timestamp with a numeric zone offset such as +0000.
     */
    private fun parse(text: String) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(text)!!.time

    /** Clicks the nearest clickable view holding a text view that reads [text]. */
    private fun clickText(text: String, root: View = app.activity.window.decorView) {
        // The match ignores case, and the climb below stops at the first clickable view; the error
        // text lists the whole screen even when a root is given.
        val tv = app.all(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString().equals(text, true) }
            ?: error("no '$text'; screen: ${app.texts()}")
        var v: View = tv
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        app.idle()
    }

    /** Signs up and lets the welcome popup go, leaving the home screen. */
    private fun start() {
        app.launch().signUp()
        val ctx = DIService.appContext()!!
        // Kept to tell, by identity, when the settings object is replaced after sign-up.
        val signedUp = ctx.accountManager.settings
        // Four seconds of looper time let the welcome popup go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        app.waitUntil { runCatching { app.view<View>(R.id.btnAddPrayer) }.isSuccess }
        // The home walkthrough saves the whole settings; its answer, and a payload fetch the home screen
        // started, would otherwise land after the test's own changes.
        app.waitUntil { ctx.accountManager.settings !== signedUp && !ctx.networkService.isFetchingPayload.current }
    }
}
