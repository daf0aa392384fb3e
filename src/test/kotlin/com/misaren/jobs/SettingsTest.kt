package com.misaren.jobs

import android.app.Dialog
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.view.ViewGroup
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import android.widget.TextView
import com.cloversites.echo.R
import com.misaren.AppHarness
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// A tall screen, so that whole lists (the drawer with More opened, the settings) are laid out at once.
@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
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

    /** Lets the welcome popup time out, as it does on its own after three seconds. */
    private fun passWelcome() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        app.waitUntil { !app.shows("YOUR ACCOUNT WAS CREATED!") }
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Opens the drawer (as a swipe from the left edge does) and taps [entry], under More when it is not listed. */
    private fun openDrawerEntry(entry: String) {
        app.view<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.LEFT, false)
        app.idle()
        if (app.texts().none { it == entry }) tap("More")
        app.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); app.texts().any { it == entry } }
        tap(entry)
    }

    private fun openSettings() {
        app.launch().signUp()
        passWelcome()
        openDrawerEntry("Settings")
        // The drawer slides shut.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun preferencesAreSavedOnDone() {
        openSettings()
        tap("Show Description")
        tap("Never", dialog().window!!.decorView)
        app.click(R.id.done)
        val user = app.server.store.userByEmail("ann@example.com")!!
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
        app.waitUntil { app.texts(dialog().window!!.decorView).contains("Success") }
    }
}
