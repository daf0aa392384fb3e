package com.misaren

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.facebook.internal.FacebookInitProvider
import com.cloversites.echo.R
import com.misaren.controller.HomeController
import com.misaren.dependencyinjection.DIService
import com.misaren.echoprayer.MainActivity
import com.misaren.extensions.current
import com.misaren.stubserver.StubServer
import com.misaren.widget.SwipeRefreshLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Starts the stand-in server and the app as Android would, and lets a test drive it as a user. */
class AppHarness {
    val server: StubServer = StubServer.start()
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    init {
        System.setProperty("app.server", server.baseUrl)
        // On Android, Retrofit hands enqueued calls' callbacks to the main thread; it knows Android by the VM's name.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
    }

    fun launch(): AppHarness {
        // Android installs the manifest's content providers when the process starts; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.cloversites.echo.FacebookInitProvider")
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return this
    }

    /** Runs the main looper until [done] holds, while the app's network calls finish on their threads. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out; screen shows: ${texts()}" }
            Thread.sleep(20)
        }
    }

    /** The shown view with [id]; fails when there is none. */
    fun <T : View> view(id: Int): T = find(activity.window.decorView, id) ?: error("no view ${activity.resources.getResourceEntryName(id)}; screen: ${texts()}")

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> find(root: View, id: Int): T? = when {
        !root.isShown -> null
        root.id == id -> root as T
        root is ViewGroup -> (root.childCount - 1 downTo 0).firstNotNullOfOrNull { find<T>(root.getChildAt(it), id) }
        else -> null
    }

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun type(id: Int, text: String) = view<TextView>(id).setText(text)

    fun shows(text: String) = texts().any { it.contains(text) }

    /** Signs up through the sign-in screen, as a user would, and waits for the welcome popup. */
    fun signUp(email: String = "ann@example.com", password: String = "secret1", first: String = "Ann", last: String = "Lee"): AppHarness {
        click(R.id.btnInitSignUp)
        type(R.id.etFirstName, first)
        type(R.id.etLastName, last)
        type(R.id.etEmail, email)
        type(R.id.etPassword, password)
        click(R.id.btnSubmit)
        waitUntil { shows("YOUR ACCOUNT WAS CREATED!") }
        // A payload fetch the app started on the way home would otherwise land after a test's own changes.
        waitUntil { !DIService.appContext()!!.networkService.isFetchingPayload.current }
        return this
    }

    /** Signs up, then lets the welcome popup time out (it closes by itself after three seconds) onto the home screen. */
    fun signUpToHome(): AppHarness {
        launch().signUp()
        pass(4000)
        waitUntil { pass(50); top() is HomeController && !shows("YOUR ACCOUNT WAS CREATED!") }
        return this
    }

    /** Taps the shown row, button or label with exactly [text], scrolling lists to find it. */
    fun tap(text: String) {
        val root = activity.window.decorView
        var found: TextView? = null
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            found = findText(root, text)
            if (found == null) recyclers(root).forEach { it.scrollBy(0, 300) }
            found != null
        }
        var target: View = found!!
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
        idle()
    }

    fun findText(root: View, text: String): TextView? = when {
        !root.isShown -> null
        root is ViewGroup -> (root.childCount - 1 downTo 0).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
        root is TextView && root.text.toString() == text -> root
        else -> null
    }

    fun recyclers(root: View): List<RecyclerView> = when {
        !root.isShown -> emptyList()
        root is RecyclerView -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { recyclers(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets [ms] of main-looper time pass, as popups that dismiss themselves and delayed posts need. */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The view and every view under it. */
    fun all(root: View): List<View> = listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()

    /** The screen on top of the navigation stack. */
    fun top() = activity.navigatorFactory.router.backstack.lastOrNull()?.controller

    /** Chooses the toolbar's menu item [id], as a tap on it does. */
    fun menu(id: Int) {
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    /**
     * Pulls the shown list down past the trigger with a finger. On Android, drawing ends the spinner's move into
     * place and the list refreshes then; Robolectric runs view animations without drawing, so the harness ends it.
     */
    fun pullToRefresh() {
        val layout = view<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)
            .forEach { (action, y) -> MotionEvent.obtain(t, t, action, 100f, y, 0).let { layout.dispatchTouchEvent(it); it.recycle() } }
        val spinner = (0 until layout.childCount).map(layout::getChildAt).single { it is ImageView }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        idle()
    }

    /** The texts the shown views hold, in layout order. */
    fun texts(root: View = activity.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        root is TextView && root.text.isNotBlank() -> listOf(root.text.toString())
        else -> emptyList()
    }

    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
        System.clearProperty("app.server")
    }
}
