/*
 * Drives the settings screens end to end under Robolectric against the test server held by
 * AppHarness. Most tests sign up, let the welcome popup time out, reach a screen through the
 * drawer or a deep link, tap rows by their visible text, and then poll until the server's store or
 * the shown texts reflect the change. The helpers share the one harness, which is stopped after
 * each test. Server data is read and written under a lock on the store, because the app's requests
 * change it from other threads. The order launch, signUp, passWelcome and only then the drawer is
 * kept by every test that opens a screen.
 */
package com.misaren.jobs

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.view.Gravity
import android.webkit.WebView
import androidx.drawerlayout.widget.DrawerLayout
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cloversites.echo.R
import com.misaren.AppHarness
import com.misaren.controller.SettingsReminderController
import com.misaren.controller.SettingsTopLevelController
import com.misaren.controller.WebViewController
import com.misaren.dependencyinjection.DIService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URL

// A tall screen, so that whole lists (the drawer with More opened, the settings) are laid out at once.
@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    /** Clicks the shown row or button that holds [text] (the view itself or its nearest clickable parent), scrolling lists to it. */
    private fun tap(text: String, root: View = app.activity.window.decorView) {
        // Each polling round lets the app run 50ms and searches again. While the text is not
        // found, every list under root is scrolled 300px down, so rows below the fold come into
        // view on later rounds.
        var found: TextView? = null
        app.waitUntil {
            app.pass(50)
            found = app.findText(root, text)
            if (found == null) app.recyclers(root).forEach { it.scrollBy(0, 300) }
            found != null
        }
        var v: View = found!!
        // Climbs from the text to its nearest clickable ancestor. It stops at the top view when
        // the parent is no longer a View, and clicks that view even if it is not clickable.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        app.idle()
    }

    /**
     * The account each test signs up. The !! throws if the store holds no user with that email.
     */
    private fun serverUser() = app.server.store.userByEmail("ann@example.com")!!

    /** The server's settings, copied under its lock so that a save being applied key by key is seen whole. */
    private fun serverSettings() = synchronized(app.server.store) { serverUser().settings.deepCopy() }

    private fun back() {
        app.activity.onBackPressed()
        app.pass(500)
    }

    /** Fetches the payload again, as the app does when it resumes, so that what the test put on the server arrives. */
    private fun refetch() {
        var fetched = false
        // A failed fetch is rethrown from the error callback rather than leaving fetched false and
        // ignored.
        DIService.appContext()!!.networkService.fetchPayload().subscribe({ fetched = true }, { throw it })
        app.waitUntil { fetched }
    }

    /**
     * Robolectric removes the intent it returns from the started queue, so each call yields the
     * next start not yet read.
     */
    private fun lastStarted(): Intent = shadowOf(app.activity).nextStartedActivity ?: error("nothing was started")

    /** Lets the welcome popup time out, as it does on its own after three seconds. */
    private fun passWelcome() {
        // Moves the main looper's clock four seconds ahead, past the popup's three-second timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        app.waitUntil { !app.shows("YOUR ACCOUNT WAS CREATED!") }
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Opens the drawer (as a swipe from the left edge does) and taps [entry], under More when it is not listed. */
    private fun openDrawerEntry(entry: String) {
        // With animation off, the drawer is open at once and its rows can be found.
        app.view<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.LEFT, false)
        app.idle()
        if (app.texts().none { it == entry }) tap("More")
        // Once More is tapped, its rows appear over time. Each polling round advances the looper
        // clock by 50ms.
        app.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); app.texts().any { it == entry } }
        tap(entry)
        // The drawer slides shut (the slide needs drawing, which Robolectric does not do).
        app.view<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.LEFT, false)
        app.idle()
    }

    private fun openSettings(setUp: () -> Unit = {}) {
        app.launch().signUp()
        passWelcome()
        setUp()
        openDrawerEntry("Settings")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun preferencesAreSavedOnDone() {
        openSettings()
        tap("Show Description")
        // The search is limited to the popup's window, so the option is found in the dialog and
        // not on the screen behind it.
        tap("Never", dialog().window!!.decorView)
        app.click(R.id.done)
        val user = app.server.store.userByEmail("ann@example.com")!!
        // The save is sent asynchronously, so the test polls the server. Afterwards the settings
        // screen closes, which removes its rows.
        app.waitUntil { user.settings.get("show_description").asString == "never" }
        app.waitUntil { !app.shows("Show Description") }
    }

    @Test
    fun changePasswordShowsSuccess() {
        openSettings()
        tap("Change Password")
        val form = dialog().window!!.decorView
        form.findViewById<TextView>(R.id.etCurrentPassword).text = "secret1"
        form.findViewById<TextView>(R.id.etNewPassword).text = "secret2"
        tap("OK", form)
        // The latest dialog is looked up again each round, so a dialog shown after the form also
        // counts.
        app.waitUntil { app.texts(dialog().window!!.decorView).contains("Success") }
    }

    @Test
    fun aFailedSaveKeepsTheScreenAndShowsTheError() {
        openSettings()
        tap("Show Description")
        tap("Never", dialog().window!!.decorView)
        // With the server stopped, the save fails. The screen must stay open, and the local
        // settings must still hold "ask", not the Never that was picked.
        app.server.stop()
        app.click(R.id.done)
        app.waitUntil { app.shows("It looks like something went wrong") }
        assertTrue(app.top() is SettingsTopLevelController)
        assertEquals("ask", DIService.appContext()!!.accountManager.settings!!.showDescription)
    }

    @Test
    fun notificationSettingsFromTheLinkAreSaved() {
        app.launch().signUp()
        passWelcome()
        // The deep link is delivered through newIntent, as it would reach an activity that is
        // already running.
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("echo://show_notification_settings")))
        app.waitUntil { app.pass(50); app.top() is SettingsReminderController }
        tap("New Group Message")
        tap("Pause Emails")
        app.waitUntil { app.shows("Your emails have been paused.") }
        back()
        app.waitUntil { app.top() is SettingsTopLevelController }
        app.click(R.id.done)
        // The paused email status and the push toggles only reach the server with Done. The test
        // expects only the tapped row's flag, new_group_comment, to be off, while new_group_prayer
        // stays on.
        app.waitUntil { serverSettings().get("email_status").asString == "paused" }
        val push = serverSettings().getAsJsonObject("notifications").getAsJsonObject("push")
        assertFalse(push.get("new_group_comment").asBoolean)
        assertTrue(push.get("new_group_prayer").asBoolean)
    }

    @Test
    fun nameEditRefusesEmptyAndSendsOnlyAChange() {
        openSettings()
        tap("Ann Lee")
        tap("First Name")
        var form = dialog() as MaterialDialog
        form.inputEditText!!.setText("")
        // An empty name disables OK, so it cannot be sent.
        assertFalse(form.getActionButton(DialogAction.POSITIVE).isEnabled)
        form.inputEditText!!.setText("Ann")
        // Changed behind the app's back: any account update it sent would overwrite it.
        synchronized(app.server.store) { serverUser().lastName = "Server" }
        form.getActionButton(DialogAction.POSITIVE).performClick()
        // "Ann" equals the current first name. After the sleep and the pass, lastName is still
        // "Server" only if the app sent no account update.
        Thread.sleep(300)
        app.pass(500)
        assertEquals("Server", serverUser().lastName)

        tap("First Name")
        form = dialog() as MaterialDialog
        form.inputEditText!!.setText("Annie")
        form.getActionButton(DialogAction.POSITIVE).performClick()
        // A real change must reach the server, the shown name and the local account alike.
        app.waitUntil { serverUser().firstName == "Annie" }
        app.waitUntil { app.pass(50); app.shows("Annie") }
        assertEquals("Annie", DIService.appContext()!!.accountManager.account!!.firstName)
    }

    @Test
    fun unlinkingALinkedEmailRemovesIt() {
        openSettings {
            // setUp runs after the welcome and before the drawer opens. refetch brings the new
            // alias into the app before Settings is shown.
            synchronized(app.server.store) { serverUser().aliases.add("ann.work@example.com") }
            refetch()
        }
        tap("Linked Email Addresses")
        tap("ann.work@example.com")
        tap(app.activity.getString(R.string.unlink_this_address), dialog().window!!.decorView)
        app.waitUntil { serverUser().aliases.isEmpty() }
        // After the unlink, the app returns to the top-level settings, where the linked-address
        // screen's title is no longer shown.
        app.waitUntil { app.pass(50); app.top() is SettingsTopLevelController && !app.shows("Linked Email Addresses") }
    }

    @Test
    fun unblockingAUserRemovesThem() {
        openSettings {
            synchronized(app.server.store) {
                // signUp returns a pair whose first value is the new user, and only its id is
                // stored.
                val bob = app.server.store.signUp("bob@example.com", "secret1", "Bob", "Stone").first
                serverUser().blockedUsers.add(bob.id)
            }
            refetch()
        }
        tap("Blocked Users")
        tap("Bob Stone")
        tap(app.activity.getString(R.string.unblock_this_user), dialog().window!!.decorView)
        app.waitUntil { serverUser().blockedUsers.isEmpty() }
        app.waitUntil { app.pass(50); app.top() is SettingsTopLevelController && !app.shows("Blocked Users") }
    }

    @Test
    fun legalPagesAndSupportLinksOpen() {
        openSettings()
        tap("Legal")
        // Each legal row opens a web view on its URL. The http pages are fetched from the test
        // server and must carry the row's title as a heading. back returns to the Legal list.
        for ((row, url) in listOf(
            "Terms of Service" to "${app.server.baseUrl}/legal/terms-of-service",
            "Privacy Policy" to "${app.server.baseUrl}/legal/privacy-policy",
            "Licenses" to "file:///android_asset/licenses.html")) {
            tap(row)
            app.waitUntil { app.pass(50); app.top() is WebViewController }
            assertEquals(url, shadowOf(app.view<WebView>(R.id.webView)).lastLoadedUrl)
            if (url.startsWith("http")) assertTrue(URL(url).readText().contains("<h1>$row</h1>"))
            back()
        }
        // The licenses page must exist as an asset and hold text.
        assertTrue(app.activity.assets.open("licenses.html").reader().readText().isNotBlank())
        back()
        tap("Support")
        tap("Support Center")
        assertEquals(Uri.parse("https://help.example/support"), lastStarted().data)
        tap("Contact Us")
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does. The
        // address is the mailto URI's scheme-specific part.
        val mail = lastStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("support@help.example", mail.data!!.schemeSpecificPart)
    }

    @Test
    fun timerAndStreakSettingsAreSavedWithTheRest() {
        openSettings()
        tap("Prayer Timer")
        tap("How Long Per Prayer?")
        // "2 minutes" is saved as seconds: 2 × 60 = 120, which is the value the later wait looks
        // for.
        tap("2 minutes", dialog().window!!.decorView)
        tap("Timer Finished Notification")
        tap("Hymn")
        // One back leaves the sound list and the second leaves the timer screen, returning to the
        // top-level settings where Done lives.
        back()
        back()
        tap("Prayer Streak")
        tap("Show Prayer Streak on Home Screen")
        back()
        app.click(R.id.done)
        app.waitUntil { serverSettings().get("how_long_per_prayer").asInt == 120 }
        assertEquals("hymn", serverSettings().get("finished_praying_notification_sound").asString)
        // One tap on the streak row is expected to leave the flag false on the server.
        assertFalse(serverSettings().get("show_prayer_streak_on_home_screen").asBoolean)
    }

    @Test
    fun aGroupOwnerRequestsAndCancelsAnOrganizationLink() {
        app.launch().signUp()
        passWelcome()
        // Two organisations are added, so that the later search can be shown to drop one of them.
        app.server.addOrganization("Hope Church", contactEmail = "office@hope.example")
        app.server.addOrganization("Grace Chapel")
        synchronized(app.server.store) {
            val group = app.server.store.createGroup(serverUser(), "Choir")
            app.server.store.addMembers(serverUser(), group, listOf("bob@example.com"))
        }
        openDrawerEntry("Groups")
        tap("Choir")
        app.pass(1500)
        var people = ""
        // The people row's full text is read from the screen, because its exact wording is only
        // known to contain the heading.
        app.waitUntil { app.pass(50); people = app.texts().firstOrNull { it.contains("PEOPLE IN THIS GROUP") }.orEmpty(); people.isNotEmpty() }
        tap(people)
        app.pass(1500)
        // The group's settings menu opens a dialog, and the link option is tapped inside that
        // dialog.
        app.menu(R.id.settings)
        tap(app.activity.getString(R.string.link_gorup), dialog().window!!.decorView)
        app.waitUntil { app.pass(50); app.shows("Hope Church") && app.shows("Grace Chapel") }
        app.type(R.id.searchEditText, "hope")
        // Typing "hope" must leave Hope Church and hide Grace Chapel.
        app.waitUntil { app.pass(50); app.shows("Hope Church") && !app.shows("Grace Chapel") }
        tap("Link")
        tap("CONTINUE")
        app.waitUntil { synchronized(app.server.store) { app.server.store.orgLinks.values.any { it.status == "requested" } } }
        app.waitUntil { app.pass(50); app.shows("Your link request was sent to Hope Church.") }
        tap("OK")
        app.waitUntil { app.pass(50); app.shows(app.activity.getString(R.string.link_request_sent)) }
        tap("Cancel")
        app.waitUntil { app.pass(50); app.shows("Your organization link request has been sent to Hope Church.") }
        tap("CANCEL REQUEST")
        // single() also fails the test unless the store holds exactly one link.
        app.waitUntil { synchronized(app.server.store) { app.server.store.orgLinks.values.single().status == "cancelled" } }
    }

    @Test
    fun accountChangesTheServerRefusesShowItsMessage() {
        openSettings {
            // Bob's account is made only so that his email is already taken when Ann tries to use
            // it.
            synchronized(app.server.store) { app.server.store.signUp("bob@example.com", "secret1", "Bob", "Stone") }
        }
        tap("Change Password")
        val form = dialog().window!!.decorView
        form.findViewById<TextView>(R.id.etCurrentPassword).text = "wrong1"
        form.findViewById<TextView>(R.id.etNewPassword).text = "secret2"
        tap("OK", form)
        app.waitUntil { app.texts(dialog().window!!.decorView).contains("Your current password is incorrect.") }
        tap("OK", dialog().window!!.decorView)
        // A refused password change leaves the server password unchanged.
        assertEquals("secret1", serverUser().password)

        tap("Ann Lee")
        tap("Email Address")
        val email = dialog() as MaterialDialog
        email.inputEditText!!.setText("bob@example.com")
        email.getActionButton(DialogAction.POSITIVE).performClick()
        app.waitUntil { app.pass(50); app.shows("That email is already in use.") }
        // After the server refuses the email, the local account keeps the old address.
        assertEquals("ann@example.com", DIService.appContext()!!.accountManager.account!!.email)
    }
}
