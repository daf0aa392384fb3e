/*
 * Inflates every layout file in src/main/res/layout inside a launched app and, for data-binding
 * layouts, checks that a binding comes back; each failure becomes a "name: exception" line, and
 * the test asserts there are none.
 */
package com.misaren

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    /** Every layout inflates in the running app, and each one the binding mapper knows binds through its binding. */
    @Test
    fun everyLayoutInflatesAndBinds() {
        val app = AppHarness().launch()
        try {
            val inflater = LayoutInflater.from(app.activity)
            val failures = File("src/main/res/layout").list()!!.sorted().mapNotNull { file ->
                val name = file.removeSuffix(".xml")
                // A file with no matching R.layout field throws here, outside runCatching, so it
                // fails the whole test rather than being listed.
                val id = R.layout::class.java.getField(name).getInt(null)
                runCatching {
                    val parent = FrameLayout(app.activity)
                    // A <merge> layout can only be inflated attached to a parent, so it gets
                    // attachToRoot true; inflate then returns the FrameLayout, whose tag is null,
                    // so merge layouts skip the binding check.
                    val merge = File("src/main/res/layout/$file").readText().contains("<merge")
                    val root = inflater.inflate(id, parent, merge)
                    // Data-binding layouts tag their root with a "layout/…" string; bind returning
                    // null means the binding mapper does not know that layout.
                    if ((root.tag as? String)?.startsWith("layout/") == true) {
                        checkNotNull(DataBindingUtil.bind<ViewDataBinding>(root)) { "no binding" }
                    }
                }.exceptionOrNull()?.let { "$name: $it" }
            }
            assertEquals(failures.joinToString("\n"), 0, failures.size)
        } finally {
            // Stopping in finally shuts the server down even when inflation or the assertion
            // fails.
            app.stop()
        }
    }
}
