/*
 * Drives the prayer screens end to end under Robolectric. Each test signs up through AppHarness,
 * puts records straight into the stub server's store, then works the UI by tapping text, swiping
 * rows, dragging and picking menu items. It finally checks both the server store and the app's
 * local Prayers table. The helpers share one harness and reach the store through the store getter,
 * taking its lock for most reads and writes. Most waits poll through app.waitUntil, while later
 * advances the main looper clock so delayed work runs; every test calls start first and stop tears
 * the harness down after it.
 */
package com.misaren.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import com.cloversites.echo.R
import com.misaren.AppHarness
import com.misaren.dependencyinjection.DIService
import com.misaren.stubserver.PrayerRec
import com.misaren.widget.SwipeButton
import com.misaren.widget.SwipeRevealLayout
import com.misaren.widget.ToolbarSearchView
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PrayersTest {
    private val app = AppHarness()
    /**
     * A getter, so each use reads app.server.store afresh rather than holding one reference taken
     * at construction.
     */
    private val store get() = app.server.store

    /**
     * Runs after every test, pass or fail, so no harness state carries into the next test.
     */
    @After
    fun stop() = app.stop()

    /** Signs up and lets the welcome popup go, leaving the home screen. */
    private fun start() {
        app.signUpToHome()
        // app.view is expected to throw until the add button exists; runCatching turns that into
        // false so the wait keeps polling.
        app.waitUntil { runCatching { app.view<View>(R.id.btnAddPrayer) }.isSuccess }
    }

    /**
     * Moves the main looper's clock forward and runs what became due, then idles the harness; used
     * after gestures, back presses and drawer closes so work posted with a delay has run before
     * the next check.
     */
    private fun later(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        app.idle()
    }

    /** Taps the nearest clickable view around the shown text [text] (in [root], the screen unless given). */
    private fun tap(text: String, root: View = app.activity.window.decorView) {
        // Takes the first shown TextView whose text matches exactly, case included, in view-tree
        // order; hidden views with the same text are skipped.
        val tv = app.all(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }
            ?: error("no '$text'; screen: ${app.texts(root)}")
        var v: View = tv
        // Climbs parents to the first view with a click listener, since the text usually sits
        // inside a clickable row or button rather than being clickable itself.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        app.idle()
    }

    /**
     * Opens a side-drawer entry by its label, with the drawer opened and closed without animation.
     */
    private fun drawer(label: String) {
        app.activity.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        app.idle()
        // Entries not shown at first sit behind More; after tapping it, every RecyclerView on
        // screen is scrolled 300 pixels per round, a second of looper time apart, until the label
        // appears.
        if (!app.shows(label)) {
            tap("More")
            app.waitUntil { later(1); app.all(app.activity.window.decorView).filterIsInstance<RecyclerView>().forEach { it.scrollBy(0, 300) }; app.shows(label) }
        }
        tap(label)
        app.activity.binding.drawerLayout.closeDrawer(GravityCompat.START, false)
        later(1)
    }

    /**
     * Creates another server account with a fixed password and last name Lee, so the display name
     * reads, for example, Bob Lee; returns the first of the pair signUp gives back.
     */
    private fun user(email: String, first: String) = synchronized(store) { store.signUp(email, "secret1", first, "Lee").first }

    /**
     * Root of the most recently shown dialog, so tap looks for confirm buttons such as Unshare or
     * Delete there and not on the screen behind it.
     */
    private fun sheet() = ShadowDialog.getLatestDialog().window!!.decorView

    private fun shown(id: Int) = runCatching { app.view<View>(id) }.isSuccess

    /** Enters [email] in the person picker and sends it with the menu item [action]. */
    private fun pick(email: String, action: Int) {
        // The search field is taken as the first EditText inside the tvSearch view.
        app.all(app.view(R.id.tvSearch)).filterIsInstance<EditText>().first().setText(email)
        app.idle()
        app.menu(action)
    }

    /** Creates [titles] as Ann's prayers on the server, the newest last. */
    private fun seed(vararg titles: String): List<PrayerRec> = synchronized(store) {
        val ann = store.userByEmail("ann@example.com")!!
        // Each prayer gets the description About plus its title, which tests later look for on the
        // prayer page, and no images.
        titles.map { store.createPrayer(ann, it, "About $it", emptyList()) }
    }

    /** Long-presses the row showing [title] and drags it [dy] pixels down, as a finger reorders a list. */
    private fun drag(title: String, dy: Int) {
        // The row's top and the event coordinates are both relative to the RecyclerView, which
        // receives the events directly.
        val list = row(title).parent as RecyclerView
        val y0 = row(title).let { it.top + it.height / 2f }
        // One down time is kept for the whole gesture so every event belongs to the same touch
        // stream.
        val down = SystemClock.uptimeMillis()
        // x stays at 100 for every event; each event is recycled once dispatched.
        fun send(action: Int, y: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100f, y, 0).let { list.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, y0)
        // Holding still for a second of looper time lets the long press fire and start the drag
        // before any move arrives.
        later(1)
        // The move is split into ten equal steps 50 ms apart, e.g. dy 250 from y0 400 sends moves
        // at 425, 450 and so on up to 650, then the up at 650.
        for (step in 1..10) {
            send(MotionEvent.ACTION_MOVE, y0 + dy * step / 10f)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        send(MotionEvent.ACTION_UP, y0 + dy)
        later(1)
    }

    /** The list row showing [title]. */
    private fun row(title: String): SwipeRevealLayout = app.all(app.activity.window.decorView).filterIsInstance<SwipeRevealLayout>()
        .first { it.findViewById<TextView>(R.id.tvTitle).text.toString() == title }

    /** Clicks the [index]th swipe button a swipe on [title]'s row reveals (buttons left to right). */
    private fun swipeAction(title: String, index: Int) {
        // Buttons are counted in view-tree order; in My Prayers the tests use 0 to open sharing, 1
        // to mark answered and 2 to ask for delete, and in the answered list 0 to pray again.
        app.all(row(title)).filterIsInstance<SwipeButton>()[index].performClick()
        app.idle()
    }

    /**
     * Pulling to refresh brings records seeded on the server into the list; the wait ends once
     * every given title is on screen.
     */
    private fun myPrayers(vararg titles: String) {
        drawer("My Prayers")
        app.pullToRefresh()
        app.waitUntil { titles.all { app.shows(it) } }
    }

    /**
     * Titles of visible rows in view-tree order, used for order checks; rows that are not shown
     * are left out.
     */
    private fun rowTitles() = app.all(app.activity.window.decorView).filterIsInstance<SwipeRevealLayout>().filter { it.isShown }
        .map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }

    /**
     * Looks the child up under one parent because layoutTitle and layoutDescription each hold an
     * R.id.editText, so a lookup by editText alone would be ambiguous.
     */
    private fun <T : View> inside(parent: Int, id: Int): T = app.view<View>(parent).findViewById(id)

    private fun localTitles(): List<String> {
        // Reads the app's own database beneath its data layer, so checks see what was stored
        // locally and not what the server holds.
        val db = DIService.appContext()!!.db.lowLevel().sqliteOpenHelper().readableDatabase
        // The query has no ORDER BY, so callers compare the result as a list only when one row is
        // expected and otherwise use contains or isEmpty.
        return db.rawQuery("SELECT title FROM Prayers", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    }

    /**
     * Fills the add-prayer form from home and submits it with done; the idle lets the form react
     * to the new text before done is pressed.
     */
    private fun addPrayer(title: String, description: String) {
        app.click(R.id.btnAddPrayer)
        inside<TextView>(R.id.layoutTitle, R.id.editText).text = title
        inside<TextView>(R.id.layoutDescription, R.id.editText).text = description
        app.idle()
        app.menu(R.id.done)
    }

    @Test
    fun addPrayerFromHome() {
        start()
        addPrayer("Healing for Tom", "After the surgery")
        // Success is checked three ways: the confirmation text, the server record's description
        // and the local table.
        app.waitUntil { app.shows("YOUR PRAYER WAS ADDED!") }
        assertEquals("After the surgery", store.prayers.values.single { it.title == "Healing for Tom" }.description)
        assertTrue(localTitles().contains("Healing for Tom"))
    }

    @Test
    fun tooLongTitleSavesNothing() {
        start()
        // 256 characters is one more than the 255 the error message allows.
        addPrayer("x".repeat(256), "")
        app.waitUntil { app.shows("Sorry, this prayer title is too long. It must be 255 characters or less.") }
        // Neither the server nor the local table gets a row when the title is refused.
        assertTrue(store.prayers.isEmpty())
        assertTrue(localTitles().isEmpty())
    }

    @Test
    fun myPrayersListsEveryRowSearchesAndOpensOne() {
        start()
        seed("Healing for Tom", "New job for Sue", "Rain for the farm")
        myPrayers("Healing for Tom", "New job for Sue", "Rain for the farm")
        assertEquals(setOf("Healing for Tom", "New job for Sue", "Rain for the farm"), rowTitles().toSet())
        // The query about rain appears, case aside, only in the description About Rain for the
        // farm, so the single remaining row shows the search looks past titles.
        app.menu(R.id.search)
        app.all(app.activity.window.decorView).filterIsInstance<ToolbarSearchView>().single().editText.setText("about rain")
        app.idle()
        assertEquals(listOf("Rain for the farm"), rowTitles())
        tap("Rain for the farm")
        // Opening a row shows the prayer page, recognised by its description and the REMINDERS
        // section.
        app.waitUntil { app.shows("About Rain for the farm") && app.shows("REMINDERS") }
    }

    @Test
    fun markAnsweredBySwipeMovesThePrayerOut() {
        start()
        // tom is the store's own record, so the waits below read its fields as the server changes
        // them.
        val (tom, _) = seed("Healing for Tom", "New job for Sue")
        myPrayers("Healing for Tom", "New job for Sue")
        swipeAction("Healing for Tom", 1)
        app.waitUntil { tom.answeredAt != null }
        app.waitUntil { rowTitles() == listOf("New job for Sue") }
        // The pray button stays while any row remains and goes once the list is empty; opening the
        // add page from the fab and coming back must not bring it back.
        assertTrue(shown(R.id.prayBtn))
        swipeAction("New job for Sue", 1)
        app.waitUntil { rowTitles().isEmpty() }
        assertFalse(shown(R.id.prayBtn))
        app.click(R.id.fab)
        app.waitUntil { shown(R.id.layoutTitle) }
        app.activity.onBackPressed()
        later(1)
        assertFalse(shown(R.id.prayBtn))
    }

    @Test
    fun deleteBySwipeAsksThenDeletes() {
        start()
        val (tom) = seed("Healing for Tom", "New job for Sue")
        myPrayers("Healing for Tom", "New job for Sue")
        // Index 2 only opens a confirmation dialog; the server record, the list row and the local
        // row go after Delete there.
        swipeAction("Healing for Tom", 2)
        tap("Delete", ShadowDialog.getLatestDialog().window!!.decorView)
        app.waitUntil { tom.id !in store.prayers }
        app.waitUntil { rowTitles() == listOf("New job for Sue") }
        assertEquals(listOf("New job for Sue"), localTitles())
    }

    @Test
    fun prayerPageSavesAnEditAndAddsAReminder() {
        start()
        val (tom) = seed("Healing for Tom")
        myPrayers("Healing for Tom")
        tap("Healing for Tom")
        app.waitUntil { app.shows("About Healing for Tom") }
        // The title field is found by its current text because the page has more than one
        // EditText.
        app.all(app.activity.window.decorView).filterIsInstance<EditText>().first { it.text.toString() == "Healing for Tom" }.setText("Healing for Tom and Sue")
        app.idle()
        app.menu(R.id.done)
        // Waits for the edit to reach both the server record and the local table.
        app.waitUntil { synchronized(store) { tom.title } == "Healing for Tom and Sue" }
        app.waitUntil { localTitles() == listOf("Healing for Tom and Sue") }
        tap("ADD A REMINDER")
        app.waitUntil { shown(R.id.btnNextReminderDate) }
        app.menu(R.id.create_reminder)
        // The delivery-channel prompt may or may not appear, so PUSH NOTIFICATIONS is tapped only
        // when shown.
        if (app.shows("PUSH NOTIFICATIONS")) tap("PUSH NOTIFICATIONS")
        // The reminder must point at this prayer by id with type Prayer.
        app.waitUntil { synchronized(store) { store.reminders.values.any { it.objId == tom.id && it.objType == "Prayer" } } }
        app.waitUntil { app.shows("About Healing for Tom") && shown(R.id.tvReminderDate) }
    }

    @Test
    fun shareBySwipeThenUnshareOneAndEveryone() {
        start()
        val bob = user("bob@example.com", "Bob")
        val cy = user("cy@example.com", "Cy")
        // Ann is put on the paid plan first because adding a second person from the shared list
        // needs it, as sharingWithMorePeopleFromTheSharedListNeedsThePaidPlan shows.
        app.server.setPaid("ann@example.com")
        val (tom) = seed("Healing for Tom")
        myPrayers("Healing for Tom")
        swipeAction("Healing for Tom", 0)
        app.waitUntil { shown(R.id.tvSearch) }
        pick("bob@example.com", R.id.share)
        app.waitUntil { synchronized(store) { tom.sharedWith.toList() } == listOf(bob.id) }
        // The picker closes and the row's share count reads 1.
        app.waitUntil { !shown(R.id.tvSearch) && row("Healing for Tom").findViewById<TextView>(R.id.tvShareCount).text == "1" }
        tap("Healing for Tom")
        app.waitUntil { app.shows("THIS PRAYER IS SHARED WITH 1 PERSON") }
        tap("THIS PRAYER IS SHARED WITH 1 PERSON")
        app.waitUntil { app.shows("Bob Lee") }
        tap("SHARE WITH ANOTHER PERSON")
        app.waitUntil { shown(R.id.tvSearch) }
        pick("cy@example.com", R.id.share)
        app.waitUntil { app.shows("Cy Lee") && app.shows("Bob Lee") }
        // Tapping a person opens a sheet whose Unshare removes only that person; UNSHARE WITH
        // EVERYONE then clears the rest.
        tap("Bob Lee")
        tap("Unshare", sheet())
        app.waitUntil { synchronized(store) { tom.sharedWith.toList() } == listOf(cy.id) }
        app.waitUntil { !app.shows("Bob Lee") }
        tap("UNSHARE WITH EVERYONE")
        tap("Unshare", sheet())
        app.waitUntil { synchronized(store) { tom.sharedWith.isEmpty() } }
        app.waitUntil { !app.shows("Cy Lee") }
    }

    @Test
    fun answeredLandingOpensMyAnsweredPrayersAndPrayAgainMovesOneBack() {
        start()
        val (tom) = seed("Healing for Tom", "New job for Sue")
        drawer("Answered")
        // With nothing answered the Answered screen shows its empty message.
        app.waitUntil { app.shows("YOU CURRENTLY HAVE NO ANSWERED PRAYERS.") }
        // Marks the prayer answered on the server directly; the My Prayers refresh brings that
        // into the app, leaving only Sue there.
        synchronized(store) { store.setAnswered(store.userByEmail("ann@example.com")!!, tom, true) }
        myPrayers("New job for Sue")
        drawer("Answered")
        // With an answered prayer the Answered screen offers a MY PRAYERS entry leading to Ann's
        // answered prayers.
        app.waitUntil { app.shows("MY PRAYERS") }
        tap("MY PRAYERS")
        app.waitUntil { rowTitles() == listOf("Healing for Tom") }
        // In the answered list the first swipe button prays again, clearing answeredAt and
        // removing the row.
        swipeAction("Healing for Tom", 0)
        app.waitUntil { synchronized(store) { tom.answeredAt } == null }
        app.waitUntil { rowTitles().isEmpty() }
    }

    @Test
    fun copyToAGroupFromTheShareScreen() {
        start()
        val team = synchronized(store) { store.createGroup(store.userByEmail("ann@example.com")!!, "Prayer Team") }
        seed("Healing for Tom")
        myPrayers("Healing for Tom")
        // The first swipe button opens the share screen, which also offers copying to a group.
        swipeAction("Healing for Tom", 0)
        app.waitUntil { app.shows("COPY TO A GROUP") }
        tap("COPY TO A GROUP")
        app.waitUntil { app.shows("Prayer Team") }
        tap("Prayer Team")
        app.waitUntil { app.shows("THIS PRAYER WAS COPIED TO A GROUP!") }
        // single both finds the copy and checks that exactly one prayer belongs to the group.
        val copy = synchronized(store) { store.prayers.values.single { it.groupId == team.id } }
        assertEquals("Healing for Tom" to "About Healing for Tom", copy.title to copy.description)
        // The copy keeps title and description and starts unanswered.
        assertTrue(copy.answeredAt == null)
    }

    @Test
    fun reorderByDragThenDoneSavesTheOrderAndCancelPutsItBack() {
        start()
        // Maps each title to its server id so the expected order can be stated in ids.
        val ids = seed("Healing for Tom", "New job for Sue", "Rain for the farm").associate { it.title to it.id }
        myPrayers("Healing for Tom", "New job for Sue", "Rain for the farm")
        val before = rowTitles()
        // The first row moves to the end, e.g. [A, B, C] becomes [B, C, A].
        val after = before.drop(1) + before[0]
        // With equal row heights, two and a half heights carry the first row's centre from half a
        // row down to three rows down, the bottom of the third row, so it ends last.
        drag(before[0], row(before[0]).height * 5 / 2)
        app.menu(R.id.done)
        val ann = synchronized(store) { store.userByEmail("ann@example.com")!! }
        // Done saves the order on Ann's record as ids and switches her sort setting to manual.
        app.waitUntil { synchronized(store) { ann.prayerOrder } == after.map { ids[it] } }
        app.waitUntil { synchronized(store) { ann.settings["prayer_list_sort_order"].asString } == "manual" }
        later(1)
        assertEquals(after, rowTitles())

        // A second drag ended with cancel must leave the saved order on screen.
        drag(after[0], row(after[0]).height * 5 / 2)
        app.menu(R.id.cancel)
        later(1)
        assertEquals(after, rowTitles())
    }

    @Test
    fun photosNeedThePaidPlanThenComeFromTheGalleryAndAreSaved() {
        start()
        val (tom) = seed("Healing for Tom")
        myPrayers("Healing for Tom")
        tap("Healing for Tom")
        app.waitUntil { shown(R.id.btnAddPhoto) }
        app.click(R.id.btnAddPhoto)
        // Without the paid plan the add-photo button leads to the purchase screen, recognised by
        // its restore button.
        app.waitUntil { shown(R.id.btnRestorePurchases) }
        app.activity.onBackPressed()
        later(1)
        app.server.setPaid("ann@example.com")
        // Fetching the payload right away lets the app learn of the paid plan before the next tap.
        DIService.appContext()!!.networkService.fetchPayload().blockingGet()
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        app.click(R.id.btnAddPhoto)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.getChildAt(1), 1, 1) }
        app.idle()
        // Writes a 40 by 30 PNG to a temp file to return as the picked photo.
        val picked = File.createTempFile("photo", ".png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        val activity = shadowOf(app.activity)
        // Answers the activity the app started for a result with RESULT_OK and the file's URI, as
        // a gallery would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The upload reaches the server's image store first; after done, the prayer's only image
        // URL ends with that image's key.
        app.waitUntil { store.images.size == 1 }
        app.waitUntil { app.activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.done) != null }
        app.menu(R.id.done)
        app.waitUntil { synchronized(store) { tom.images }.size == 1 }
        assertTrue(synchronized(store) { tom.images.single() }.endsWith(store.images.keys.single()))
    }

    @Test
    fun offlineAnswerAndDeleteWaitForTheConnection() {
        start()
        val (tom, sue) = seed("Healing for Tom", "New job for Sue", "Rain for the farm")
        myPrayers("Healing for Tom", "New job for Sue", "Rain for the farm")
        // isNetworkConnected takes values through accept, so the test can switch the app's view of
        // being online off and on.
        val online = DIService.appContext()!!.connectivityHandler.isNetworkConnected
        online.accept(false)
        swipeAction("Healing for Tom", 1)
        swipeAction("New job for Sue", 2)
        tap("Delete", sheet())
        // Both rows leave the list right away even though nothing reaches the server while
        // offline.
        app.waitUntil { rowTitles() == listOf("Rain for the farm") }
        // A second of looper time lets any pending work run before checking that the server is
        // still unchanged.
        later(1)
        assertTrue(synchronized(store) { tom.answeredAt == null && sue.id in store.prayers })
        online.accept(true)
        // Once back online the answer and the delete both reach the server.
        app.waitUntil { synchronized(store) { tom.answeredAt != null && sue.id !in store.prayers } }
    }

    @Test
    fun prayerPageOffersNoSaveForABlankTitleAndRefusesALongOne() {
        start()
        val (tom) = seed("Healing for Tom")
        myPrayers("Healing for Tom")
        tap("Healing for Tom")
        app.waitUntil { app.shows("About Healing for Tom") }
        val title = app.all(app.activity.window.decorView).filterIsInstance<EditText>().first { it.text.toString() == "Healing for Tom" }
        title.setText("")
        app.idle()
        // A blank title removes the done item from the toolbar, leaving no way to save.
        assertTrue(app.activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.done) == null)
        title.setText("x".repeat(256))
        app.idle()
        app.menu(R.id.done)
        app.waitUntil { app.shows("Sorry, this prayer title is too long. It must be 255 characters or less.") }
        // After the refused long title, the server record and the local table both keep the old
        // title.
        assertEquals("Healing for Tom", synchronized(store) { tom.title })
        assertEquals(listOf("Healing for Tom"), localTitles())
    }

    @Test
    fun sharingWithMorePeopleFromTheSharedListNeedsThePaidPlan() {
        start()
        // Ann stays on the free plan here: the first share goes through, but a second from the
        // shared list opens the purchase screen.
        user("bob@example.com", "Bob")
        seed("Healing for Tom")
        myPrayers("Healing for Tom")
        swipeAction("Healing for Tom", 0)
        app.waitUntil { shown(R.id.tvSearch) }
        pick("bob@example.com", R.id.share)
        app.waitUntil { !shown(R.id.tvSearch) }
        tap("Healing for Tom")
        app.waitUntil { app.shows("THIS PRAYER IS SHARED WITH 1 PERSON") }
        tap("THIS PRAYER IS SHARED WITH 1 PERSON")
        app.waitUntil { app.shows("Bob Lee") }
        tap("SHARE WITH ANOTHER PERSON")
        app.waitUntil { shown(R.id.btnRestorePurchases) }
    }

    @Test
    fun aPhotoOpensInTheGalleryAndIsDeleted() {
        start()
        // The image URL is built on the stub server's base URL so the prayer has one photo to
        // show.
        val url = "${store.baseUrl}/v1_1/example-cloud/image/upload/a.jpg"
        val tom = synchronized(store) { store.createPrayer(store.userByEmail("ann@example.com")!!, "Healing for Tom", "", listOf(url)) }
        myPrayers("Healing for Tom")
        tap("Healing for Tom")
        app.waitUntil { shown(R.id.btnImage) }
        // btnImage opens the full-size pager; going back returns to the prayer page.
        app.click(R.id.btnImage)
        app.waitUntil { shown(R.id.viewPager) }
        app.activity.onBackPressed()
        later(1)
        app.click(R.id.btnDeletePhoto)
        app.waitUntil { app.shows("DELETE IMAGE") }
        tap("DELETE IMAGE")
        app.waitUntil { app.activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.done) != null }
        // Removing the photo is saved only after done, and then the server record has no images.
        app.menu(R.id.done)
        app.waitUntil { synchronized(store) { tom.images }.isEmpty() }
    }
}
