package com.misaren.jobs

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PrayersTest {
    private val app = AppHarness()
    private val store get() = app.server.store

    @After
    fun stop() = app.stop()

    /** Signs up and lets the welcome popup go, leaving the home screen. */
    private fun start() {
        app.launch().signUp()
        later(4)
        app.waitUntil { runCatching { app.view<View>(R.id.btnAddPrayer) }.isSuccess }
    }

    private fun later(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        app.idle()
    }

    private fun <T : View> inside(parent: Int, id: Int): T = app.view<View>(parent).findViewById(id)

    private fun menu(id: Int) {
        app.activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        app.idle()
    }

    private fun localTitles(): List<String> {
        val db = DIService.appContext()!!.db.lowLevel().sqliteOpenHelper().readableDatabase
        return db.rawQuery("SELECT title FROM Prayers", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    }

    private fun addPrayer(title: String, description: String) {
        app.click(R.id.btnAddPrayer)
        inside<TextView>(R.id.layoutTitle, R.id.editText).text = title
        inside<TextView>(R.id.layoutDescription, R.id.editText).text = description
        app.idle()
        menu(R.id.done)
    }

    @Test
    fun addPrayerFromHome() {
        start()
        addPrayer("Healing for Tom", "After the surgery")
        app.waitUntil { app.shows("YOUR PRAYER WAS ADDED!") }
        assertEquals("After the surgery", store.prayers.values.single { it.title == "Healing for Tom" }.description)
        assertTrue(localTitles().contains("Healing for Tom"))
    }

    @Test
    fun tooLongTitleSavesNothing() {
        start()
        addPrayer("x".repeat(256), "")
        app.waitUntil { app.shows("Sorry, this prayer title is too long. It must be 255 characters or less.") }
        assertTrue(store.prayers.isEmpty())
        assertTrue(localTitles().isEmpty())
    }
}
