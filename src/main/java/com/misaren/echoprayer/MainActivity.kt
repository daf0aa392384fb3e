/*
 * Hosts the app's shell: a drawer layout whose main area is driven by a Conductor router, a second
 * router laid over the content view for popups, and a third inside the navigation drawer for the
 * menu. Every lifecycle callback publishes an ActivityEvent into lifecycleSubject, which two scope
 * providers expose so Rx subscriptions are disposed by AutoDispose. onCreate has to run injection
 * before any injected service is read. It then registers an activity-scoped DI context, attaches
 * the routers and picks the login or home root. onResume refreshes the account payload and reports
 * failures or an expired subscription through popups. Back presses go first to the drawer, then to
 * the popup router, then to the main router.
 */
package com.misaren.echoprayer

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.balysv.materialmenu.MaterialMenuDrawable
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.cloversites.echo.R
import com.misaren.controller.AnsweredLandingController
import com.misaren.controller.FeedListController
import com.misaren.controller.FeedSearchController
import com.misaren.controller.GroupListController
import com.misaren.controller.GuidedPrayersController
import com.misaren.controller.MenuController
import com.misaren.controller.MessageListener
import com.misaren.controller.PopupAlertController
import com.misaren.controller.PrayerListController
import com.misaren.controller.ReminderListController
import com.misaren.controller.SettingsIAPSubscriptionController
import com.misaren.controller.SettingsTopLevelController
import com.misaren.controller.SharedWithMeController
import com.misaren.controller.StreaksController
import com.misaren.datamodel.EchoPlusSubscription
import com.misaren.datamodel.Group
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.PrayerType
import com.misaren.db.CommentTable
import com.misaren.db.GroupTable
import com.misaren.dependencyinjection.ActivityModule
import com.misaren.dependencyinjection.AppContext
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.DependencyInjects
import com.misaren.dependencyinjection.inject
import com.misaren.dependencyinjection.performInjection
import com.misaren.echoprayer.databinding.ActivityMainBinding
import com.misaren.extensions.current
import com.misaren.extensions.deleteAsSingle
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.hasLaunchedVersion225
import com.misaren.extensions.lastSubscriptionExpiredPopup
import com.misaren.extensions.setHasFetchedEarliestMessagesForGroup
import com.misaren.extensions.setNextMessageTimestampForGroup
import com.misaren.extensions.showDialog
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.ConnectivityHandler
import com.misaren.networking.FcmTokenManager
import com.misaren.networking.IAPManager
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.ActivityEvent
import com.misaren.util.ApiException
import com.misaren.util.DecorInflater
import com.misaren.util.DeepLinkRouter
import com.misaren.util.FadeHandler
import com.misaren.util.ModalHandler
import com.misaren.util.NavigatorFactory
import com.misaren.util.OfflineActionHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.StateTrackingMaterialMenuDrawable
import com.misaren.util.ToolbarDrawable
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.Optional
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import com.uber.autodispose.lifecycle.LifecycleScopes
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.CompletableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity(), DrawerController, IntentStarter, DependencyInjects<AppContext> {

    /**
     * These delegates resolve their service from the AppContext passed to performInjection in
     * onCreate; nothing in onCreate reads one of them before that call.
     */
    private val networkService: NetworkService by inject { networkService }

    private val accountManager: AccountManager by inject { accountManager }

    private val fcmTokenManager: FcmTokenManager by inject { fcmTokenManager }

    private val decorInflater: DecorInflater by inject { viewContainer }

    private val connectivityHandler: ConnectivityHandler by inject { connectivityHandler }

    private val offlineActionHandler: OfflineActionHandler by inject { offlineActionHandler }

    private val sharedPrefs: SharedPreferences by inject { sharedPreferences }

    private val db: StorIOSQLite by inject { db }

    /**
     * Its router is assigned in onCreate right after the main router is attached, and the login or
     * home navigator is only requested after that assignment.
     */
    val navigatorFactory = NavigatorFactory()

    lateinit var binding: ActivityMainBinding
    private lateinit var router: Router
    /**
     * Attached to android.R.id.content with a null saved state, so popups are not restored after
     * recreation; onBackPressed gives it the back press before the main router.
     */
    lateinit var popupRouter: Router
    lateinit var iapManager: IAPManager

    /**
     * Keeps onResume from stacking several offline or connection popups; the popup's dismiss block
     * clears it.
     */
    private var isShowingOfflinePopup = false

    private var listener: MessageListener? = null

    /**
     * Starts at CREATE so peekLifecycle has a value even before onCreate publishes anything.
     */
    private val lifecycleSubject = BehaviorRelay.createDefault(ActivityEvent.CREATE)
    /**
     * Empty when the controller above the bottom of the main backstack maps to no drawer section;
     * the router change listener sets it on every change.
     */
    val rootHierarchy = BehaviorRelay.createDefault<Optional<RootHierarchy>>(Optional.empty())
    /**
     * LazyThreadSafetyMode.NONE skips locking, so these lazies are only to be touched from the
     * main thread.
     */
    val toolbarDrawable: ToolbarDrawable by lazy(LazyThreadSafetyMode.NONE) { ToolbarDrawable(this) }
    val deepLinkRouter: DeepLinkRouter by lazy(LazyThreadSafetyMode.NONE) { DeepLinkRouter(destroyOnlyScopeProvider) }
    val menuDrawable: StateTrackingMaterialMenuDrawable by lazy(LazyThreadSafetyMode.NONE) { StateTrackingMaterialMenuDrawable(this) }

    /**
     * Reports the real current event, so a subscription bound here ends at the event that
     * ActivityEvent.LIFECYCLE pairs with the state it started in; onResume's payload fetch uses
     * it.
     */
    private val scopeProvider = object : LifecycleScopeProvider<ActivityEvent> {
        override fun peekLifecycle() = lifecycleSubject.current
        override fun lifecycle() = lifecycleSubject
        override fun correspondingEvents() = ActivityEvent.LIFECYCLE
        override fun requestScope() = LifecycleScopes.resolveScopeFromLifecycle(this)
    }

    private val destroyOnlyScopeProvider = object : LifecycleScopeProvider<ActivityEvent> {
        // Reports only CREATE or DESTROY as the current state, so a scope resolved here is derived
        // from CREATE whatever the activity's actual state; DeepLinkRouter is given this provider.
        override fun peekLifecycle() = if (lifecycleSubject.current == ActivityEvent.DESTROY) ActivityEvent.DESTROY else ActivityEvent.CREATE
        override fun lifecycle() = lifecycleSubject
        override fun correspondingEvents() = ActivityEvent.LIFECYCLE
        override fun requestScope(): CompletableSource = LifecycleScopes.resolveScopeFromLifecycle(this)
    }

    override fun onResume() {
        super.onResume()

        Log.d("enter", "on resume on main activity")
        // RESUME is published before the fetch subscribes, so the scope is resolved from the
        // resumed state.
        lifecycleSubject.accept(ActivityEvent.RESUME)

        if (accountManager.isLoggedIn() && networkService.needsPayloadFetch()) {
            networkService.fetchPayload()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    // Calling equals on the literal also handles a null emailStatus. When the
                    // email warning shows, the subscription check is skipped for this pass.
                    if ("failed".equals(it.settings.emailStatus))
                        showDialog(null, "We've paused emails, because of a problem with your email address.", "OK", {
                            deepLinkRouter.handleIntent(NotificationAction.SHOW_NOTIFICATION_SETTINGS.value, null, false)
                        })
                    else
                        showSubscriptionExpiredPopupIfNeeded(it.iapSubscription.echoPlus)
                }, {
                    it.printStackTrace()
                    // A 401 logs the user out. Any other error shows one popup, and only if none
                    // is already up.
                    if (it is ApiException && it.statusCode == 401) {
                        forceLogout()
                    } else if (!isShowingOfflinePopup) {
                        isShowingOfflinePopup = true
                        // The wording depends on connectivity: connected means the sync itself
                        // failed, disconnected means the offline message.
                        val (title, detail) = if (connectivityHandler.isNetworkConnected.current) {
                            "Connection Error" to "There was an error syncing your account just now. You may need to reload the app to get your latest prayers."
                        } else {
                            "You're Offline..." to "You don’t have an internet connection. Any changes you make will be synced when you come back while online."
                        }
                        // Shown on popupRouter so it sits above the main content; dismissing it
                        // clears isShowingOfflinePopup so a later resume can show it again.
                        PopupAlertController()
                            .setIcon(R.drawable.ic_warning)
                            .setTitle(title)
                            .setDetail(detail)
                            .setButtons(
                                PopupAlertController.Button("OK", true)
                            )
                            .setDismissBlock { isShowingOfflinePopup = false }
                            .present(popupRouter)
                    }
                })
        }

        if (accountManager.isLoggedIn()) {
            // Runs on every resume while logged in; its result and errors are ignored.
            networkService.logAppOpen().subscribeIgnoringErrors()
        }

        // onPause sets this back to false, so it tracks whether the activity is resumed.
        networkService.isInForeground.current = true

        listener?.onMessageReceived("refresh")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listener = SettingsIAPSubscriptionController()

        (application as? App)?.mainActivity = this
        lifecycleSubject.accept(ActivityEvent.CREATE)
        // Runs before injection because it only needs the system ShortcutManager.
        createShortcuts()

        // Must come before any injected property is read; decorInflater is the first one used.
        performInjection(this, DIService.appContext())

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        decorInflater.inflate(this, binding.drawerLayout)

        // Extends the app context with an ActivityModule for this activity; onDestroy unregisters
        // it through DIService.activityContext(). The !! throws if no app context has been
        // registered.
        DIService.registerContext(DIService.appContext()!! + ActivityModule.Impl(this))

        popupRouter = Conductor.attachRouter(this, findViewById<ViewGroup>(android.R.id.content)!!, null)

        iapManager = IAPManager(this, networkService, accountManager)

        // PopRootControllerMode.NEVER keeps back from popping the root controller, and
        // onBackPressed then falls through to the platform.
        router = Conductor.attachRouter(this, binding.routerContainer, savedInstanceState)
            .setPopRootControllerMode(Router.PopRootControllerMode.NEVER)

        navigatorFactory.router = router
        router.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeStarted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
                // Index 1 is the controller directly above the bottom entry. For example, a
                // backstack of [home, PrayerListController(MINE), detail] maps to MY_PRAYERS,
                // while a backstack with a single entry gives null and so an empty Optional.
                val currentRootController = router.backstack.getOrNull(1)?.controller
                rootHierarchy.current = when (currentRootController) {
                    is PrayerListController -> if (currentRootController.prayerType == PrayerType.MINE) Optional.of(RootHierarchy.MY_PRAYERS) else Optional.empty()
                    is SharedWithMeController -> Optional.of(RootHierarchy.SHARED_WITH_ME)
                    is GroupListController -> Optional.of(RootHierarchy.GROUPS)
                    is FeedListController -> Optional.of(RootHierarchy.FEEDS)
                    is FeedSearchController -> Optional.of(RootHierarchy.FEEDS)
                    is ReminderListController -> Optional.of(RootHierarchy.REMINDERS)
                    is AnsweredLandingController -> Optional.of(RootHierarchy.ANSWERED)
                    is StreaksController -> Optional.of(RootHierarchy.MY_ACTIVITY)
                    is GuidedPrayersController -> Optional.of(RootHierarchy.GUIDED_PRAYERS)
                    is SettingsTopLevelController -> Optional.of(RootHierarchy.SETTINGS)
                    else -> Optional.empty()
                }
            }

            override fun onChangeCompleted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
            }
        })

        with(binding.toolbar) {
            navigationIcon = menuDrawable
            setNavigationOnClickListener {
                // Taps are ignored while the app bar is at half opacity or less. A burger icon
                // opens the drawer, and any other icon state acts as back.
                if (binding.appBarLayout.alpha > .5f) {
                    if (menuDrawable.currentState == MaterialMenuDrawable.IconState.BURGER) {
                        openDrawer()
                    } else {
                        onBackPressed()
                    }
                }
            }
        }

        binding.appBarLayout.background = toolbarDrawable

        // The menu router lives inside the drawer's navView. The root is set only when none was
        // restored from savedInstanceState, so recreation keeps the restored menu.
        Conductor.attachRouter(this, binding.navView, savedInstanceState).apply {
            if (!hasRootController()) {
                setRoot(RouterTransaction.with(MenuController()))
            }
        }

        ViewCompat.setOnApplyWindowInsetsListener(binding.root, { _, insets ->
            listOf(binding.appBarLayout, binding.navView).forEach {
                // Adds the status-bar inset as top padding to both the app bar and the drawer
                // while keeping their other paddings, and hands the same height to
                // toolbarDrawable.
                it.setPadding(it.paddingLeft, insets.systemWindowInsetTop, it.paddingRight, it.paddingBottom)
                toolbarDrawable.statusBarHeight = insets.systemWindowInsetTop.toFloat()
            }
            insets
        })

        fcmTokenManager.syncIfNeeded()

        // A root restored from saved state is left alone; otherwise login status picks the login
        // or home flow, each faded in.
        if (!router.hasRootController()) {
            if (!accountManager.isLoggedIn()) {
                navigatorFactory.loginNavigator().setRoot(FadeHandler())
            } else {
                navigatorFactory.homeNavigator().setRoot(FadeHandler())
            }
        }

        // If we're not launching from history, then launch deep links
        if (intent?.flags?.and(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            deepLinkRouter.handleIntent(intent)
        }

        offlineActionHandler.startService()

        // On the first launch of version 2.2.5, clear out all messages so they get refetched
        if (!sharedPrefs.hasLaunchedVersion225) {
            // Deletes every stored comment, then clears each group's fetch markers so messages are
            // fetched again from the start.
            db.deleteAsSingle(CommentTable.DELETE_ALL_QUERY).subscribeIgnoringErrors()
            db.getListAsSingle(Group::class.java, GroupTable.ALL_QUERY).subscribeIgnoringErrors {
                // Groups without an id are skipped, because the markers are keyed by id.
                it.filter { it.id != null }.map { it.id!! }.forEach {
                    sharedPrefs.setHasFetchedEarliestMessagesForGroup(it, false)
                    sharedPrefs.setNextMessageTimestampForGroup(it, null)
                }
            }
            // The flag is written as soon as the cleanup is started, not when its Rx work
            // finishes.
            sharedPrefs.hasLaunchedVersion225 = true
        }

        // Registered in onCreate, which is before the activity is started;
        // requestPushNotifications waits for this assignment. The grant result is not acted on.
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { isGranted: Boolean ->

        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Restores the menu icon state that onSaveInstanceState stored, after the toolbar has it
        // as its navigation icon.
        menuDrawable.restoreState(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.accept(ActivityEvent.START)
    }
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>

    fun requestPushNotifications() {
        // The launcher is assigned at the end of onCreate. Until then, this call schedules itself
        // again after 2 seconds on the main thread, and keeps doing so until the
        // launcher exists.
        if (::requestPermissionLauncher.isInitialized) {
            requestPermissionLauncher.launch(
                Manifest.permission.POST_NOTIFICATIONS,
            )
        } else {
            // The launcher is registered in onCreate, so retry shortly
            Handler(Looper.getMainLooper()).postDelayed({
                this.requestPushNotifications()
            }, TimeUnit.SECONDS.toMillis(2))
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume, so isInForeground is true only between resume and pause.
        networkService.isInForeground.current = false
        lifecycleSubject.accept(ActivityEvent.PAUSE)

    }

    override fun onStop() {
        super.onStop()
        lifecycleSubject.accept(ActivityEvent.STOP)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleSubject.accept(ActivityEvent.DESTROY)
        // Removes the activity-scoped context registered in onCreate.
        DIService.unregisterContext(DIService.activityContext())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Unlike onCreate, a new intent is routed without checking
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY.
        deepLinkRouter.handleIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The drawable writes its state into outState before the superclass call.
        menuDrawable.saveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // Back closes an open drawer first. Otherwise the popup router, then the main router, may
        // consume it, and only if neither does is the platform default used.
        if (binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            closeDrawer()
        } else if (!popupRouter.handleBack()) {
            if (!router.handleBack()) {
                super.onBackPressed()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun closeDrawer() {
        binding.drawerLayout.closeDrawer(Gravity.LEFT)
    }

    fun openDrawer() {
        binding.drawerLayout.openDrawer(Gravity.LEFT)
    }

    override fun setDrawerLocked(locked: Boolean) {
        with(binding.drawerLayout) {
            // Locked keeps the drawer closed against swipes; unlocked restores normal opening.
            setDrawerLockMode(if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    private fun createShortcuts() {
        // Dynamic shortcuts exist from API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutManager = getSystemService(ShortcutManager::class.java)!!
            // Shortcuts are only published when none exist, so existing ones are never replaced.
            if (shortcutManager.dynamicShortcuts.isEmpty()) {
                // Both shortcuts open this activity with an ACTION_VIEW deep-link URI, which
                // reaches deepLinkRouter through onCreate or onNewIntent.
                val addPrayerShortcut = ShortcutInfo.Builder(this, "add_prayer2")
                    .setShortLabel(getString(R.string.add_a_prayer))
                    .setLongLabel(getString(R.string.add_a_prayer))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_add_prayer))
                    .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse("echo://add_prayer"), this, MainActivity::class.java))
                    .build()
                val prayNowShortcut = ShortcutInfo.Builder(this, "pray_now2")
                    .setShortLabel(getString(R.string.pray_now))
                    .setLongLabel(getString(R.string.pray_now))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_pray_now))
                    .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse("echo://pray_now"), this, MainActivity::class.java))
                    .build()

                shortcutManager.dynamicShortcuts = listOf(addPrayerShortcut, prayNowShortcut)
            }
        }
    }
    /**
     * Shows the expiry popup only for an expired subscription whose expirationDate falls within
     * the last 30 days, and at most once every 7 days.
     */
    private fun showSubscriptionExpiredPopupIfNeeded(subscription: EchoPlusSubscription?) {
        if (subscription != null && subscription.hasExpired) {
            val expirationDate = subscription.expirationDate
            // The Long literals matter: 30 days is 2,592,000,000 ms, which is above Int.MAX_VALUE
            // (2,147,483,647), so Int arithmetic would overflow. A subscription that expired 40
            // days ago fails this check and gets no popup.
            if (expirationDate != null && expirationDate.after(Date(System.currentTimeMillis() - (30L * 24L * 60L * 60L * 1000L)))) {
                // Subscription has expired in the last 30 days
                sharedPrefs.lastSubscriptionExpiredPopup?.let {
                    // A stored date at or after the 7-day cutoff returns early. For example, last
                    // shown 3 days ago skips the popup, while 8 days ago falls through and shows
                    // it. A null date always falls through.
                    if (!it.before(Date(System.currentTimeMillis() - (7L * 24L * 60L * 60L * 1000L)))) {
                        // Already showed this popup in the last 7 days
                        return
                    }
                }

                // Haven't shown popup lately, so show it
                sharedPrefs.lastSubscriptionExpiredPopup = Date()
                // The timestamp is stored before presenting, so a dismissed popup still counts
                // toward the 7 days. Only the first button has an onClick, which pushes the
                // upgrade flow modally.
                PopupAlertController()
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(
                        Spans("YOUR ECHO+\nMEMBERSHIP HAS EXPIRED",
                            Span.Font(this, R.font.brandon_text_medium_italic),
                            Span.TextSize(this, 20.5f)
                        )
                    )
                    .setDetail(
                        Spans("Restart your Echo+ Membership to get access to all the features of Echo.",
                            Span.Font(this, R.font.brandon_text_regular_italic),
                            Span.TextSize(this, 14.5f)
                        )
                    )
                    .setButtons(
                        PopupAlertController.Button(
                            title = "RESTART MEMBERSHIP!",
                            roundRect = true,
                            onClick = { navigatorFactory.echoPlusUpgradeNavigator().push(ModalHandler()) }
                        ),
                        PopupAlertController.Button(
                            title = "or, NO THANKS",
                            roundRect = false
                        )
                    )
                    .setOpaque(true)
                    .present(popupRouter)
            }
        }
    }

    /**
     * Closes the drawer and resets the main router to the login flow before clearing the account,
     * then tells the user. Any exception from showing the dialog is discarded.
     */
    private fun forceLogout() {
        closeDrawer()
        navigatorFactory.loginNavigator().setRoot(FadeHandler())
        accountManager.logOut()
        try {
            AlertDialog.Builder(this)
                .setTitle("Logged Out")
                .setMessage("You have been logged out, and you will need to log in again.")
                .setPositiveButton("OK", null)
                .show()
        } catch (e: Exception) {}
    }
}
