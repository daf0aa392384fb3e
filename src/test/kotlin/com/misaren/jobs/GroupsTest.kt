package com.misaren.jobs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.cloversites.echo.R
import com.misaren.AppHarness
import com.misaren.dependencyinjection.DIService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GroupsTest {
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    @Test
    fun createGroupIsPaidAndAddsMembers() {
        start()
        openGroups()
        app.waitUntil { app.shows("LEARN HOW GROUPS WORK") }

        clickText("CREATE A NEW GROUP")
        settle()
        println("FREE CREATE: " + app.texts().joinToString(" | "))
        assertTrue(app.shows("7 DAY FREE TRIAL!"))
        app.activity.onBackPressed()
        settle()

        app.server.setPaid("ann@example.com")
        DIService.appContext()!!.networkService.fetchPayload().blockingGet()
        clickText("CREATE A NEW GROUP")
        settle()
        println("CREATE: " + app.texts().joinToString(" | "))
        app.view<ViewGroup>(R.id.layoutTitle).let { all(it).filterIsInstance<EditText>().first().setText("Prayer Team") }
        clickText(app.activity.getString(R.string.add_person_to_group))
        settle()
        println("SELECT: " + app.texts().joinToString(" | "))
        all(app.view(R.id.tvSearch)).filterIsInstance<EditText>().first().setText("bob@example.com")
        app.idle()
        menu(R.id.add_to_group)
        settle()
        println("CREATE2: " + app.texts().joinToString(" | "))
        assertTrue(app.shows("bob@example.com"))
        menu(R.id.create_group)
        app.waitUntil { app.shows("Your group was created!") }
        settle()
        val g = app.server.store.groups.values.single()
        assertEquals("Prayer Team", g.name)
        assertEquals(2, g.members.size)
        app.waitUntil { app.shows("Prayer Team") }
        println("LIST: " + app.texts().joinToString(" | "))
    }

    @Test
    fun addsAPrayerToAGroup() {
        start()
        seedGroup("Choir")
        openGroups()
        app.waitUntil { app.shows("Choir") }
        clickText("Choir")
        settle()
        clickText(app.activity.getString(R.string.add_a_prayer_cap))
        settle()
        app.view<ViewGroup>(R.id.layoutTitle).let { all(it).filterIsInstance<EditText>().first().setText("Rain for the farm") }
        app.idle()
        menu(R.id.done)
        app.waitUntil { app.shows("YOUR PRAYER WAS ADDED!") }
        settle()
        println("GROUP LIST AFTER ADD: " + app.texts().joinToString(" | "))
        assertTrue(synchronized(app.server.store) { app.server.store.prayers.values.any { it.title == "Rain for the farm" && it.groupId != null } })
        app.waitUntil { app.shows("Rain for the farm") }
    }

    @Test
    fun ownerDeletesAGroup() {
        start()
        seedGroup("Choir")
        openGroups()
        app.waitUntil { app.shows("Choir") }
        clickText("Choir")
        settle()
        clickContaining("PEOPLE IN THIS GROUP")
        settle()
        clickText("GOT IT")
        menu(R.id.cancel)
        settle()
        clickText("DELETE GROUP")
        settle()
        clickText("DELETE THIS GROUP")
        app.waitUntil { synchronized(app.server.store) { app.server.store.groups.isEmpty() } }
        app.waitUntil { !app.shows("YOU ARE THE OWNER OF THIS GROUP") }
    }

    private fun seedGroup(name: String) = synchronized(app.server.store) {
        val s = app.server.store
        val g = s.createGroup(s.userByEmail("ann@example.com")!!, name)
        s.addMembers(s.userByEmail("ann@example.com")!!, g, listOf("bob@example.com"))
        g
    }

    private fun start() {
        app.launch().signUp()
        settle()
    }

    /** Lets animations and auto-dismissing popups run their course. */
    private fun settle() {
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)) }
    }

    private fun openGroups() {
        app.activity.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(android.view.Gravity.LEFT, false)
        app.idle()
        clickText("Groups")
        app.activity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(android.view.Gravity.LEFT, false)
        settle()
    }

    private fun menu(id: Int) {
        app.activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        app.idle()
    }

    private fun clickText(text: String) = clickWhere { it.equals(text, true) }

    private fun clickContaining(text: String) = clickWhere { it.contains(text, true) }

    /** Clicks the nearest clickable view around a shown text view whose text passes [test]. */
    private fun clickWhere(test: (String) -> Boolean) {
        val roots = listOfNotNull(app.activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
        val tv = roots.flatMap { all(it) }.filterIsInstance<TextView>().lastOrNull { it.isShown && test(it.text.toString()) }
            ?: error("no such text; screen: ${app.texts()}")
        var v: View = tv
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        app.idle()
    }

    private fun all(root: View): List<View> = listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()
}
