/*
 * Shows a pager of prayers handed in by the caller, one GuidedPrayNowPageController per page, over
 * a crossfading background image and a header/footer decor that hides itself after a delay.
 * onContextAvailable joins the passed prayersData with database lists and the set of loaded image
 * URLs into PrayerData, then pushes the result into the allActivePrayers relay. loadPrayers and
 * onPrayersSelected filter the relay's current value into prayers and give only their local ids to
 * PrayerAdapter; each page pulls its own data back out of the relay by id. An optional countdown
 * runs through updateTimerRunnable on handler, ticking once per second into onTimerTick, which can
 * advance pages or show a finished overlay. Foreground and background callbacks open and close a
 * session, and logPrayers sends the viewed prayers and elapsed seconds to networkService unless
 * the screen was backgrounded only to present a modal.
 */
package com.misaren.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.cloversites.echo.R
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Guided
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerSortOrder
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.datamodel.User
import com.misaren.db.FeedTable
import com.misaren.db.GuidedTable
import com.misaren.db.SubscriptionTable
import com.misaren.db.UserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerGuidedPrayNowBinding
import com.misaren.extensions.CombineQuadruple
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.bindTo
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.gone
import com.misaren.networking.NetworkService
import com.misaren.networking.RetrofitService
import com.misaren.util.AccountManager
import com.misaren.util.AnalyticsManager
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.CrossfadeDrawable
import com.misaren.util.EnumArgSerializer
import com.misaren.util.GlideSupport
import com.misaren.util.Navigator
import com.misaren.util.NotificationAudioPlayer
import com.misaren.util.PlaceholderList
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Style
import com.misaren.util.SupportsGlide
import com.misaren.util.Theme
import com.misaren.util.placeholderList
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.Optional
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose.autoDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date

/**
 * Implements SelectPrayerListener and PrayerTimerSetListener so the prayer-selection and timer
 * modals it presents can call back into onPrayersSelected and onTimerSet on this same instance.
 */
class SharedWithMePrayNowController :

    BaseInjectedController<ControllerGuidedPrayNowBinding>(), SelectPrayerListener, PrayerTimerSetListener,
    SupportsGlide {

    override val layoutResId: Int = R.layout.controller_guided_pray_now
    override val locksDrawer: Boolean = true

    companion object {
        /**
         * The two content ids are stored as strings through toString, so a Long 42 becomes "42"
         * and idsMatchContent later parses it back with toLong. prayersData and batchName are
         * plain properties rather than ControllerArg delegates. prayerId and prayerPos replace the
         * defaults only when they are non-null.
         */
        fun instance(contentType: Content, batchName: String, prayersData: List<Prayer>, localContentId: Any?, remoteContentId: Any?, prayerId: Long?, prayerPos: Int?): SharedWithMePrayNowController {
            val controller = SharedWithMePrayNowController()
            controller.apply {
                this.contentType = contentType
                this.localContentId = localContentId?.toString()
                this.remoteContentId = remoteContentId?.toString()
                this.prayersData = prayersData
                this.batchName = batchName
                prayerId?.apply { currentPrayerId = this }
                prayerPos?.apply { currentPrayerPos = this }
            }
            Log.w("currentPrayerPos1", """pos: ${controller.currentPrayerPos}""")
            return controller
        }
    }


    /**
     * Represents the possible ways to scope the prayers to be used
     */
    enum class Content {
        /**
         * All prayers in the user's account
         */
        ALL,

        /**
         * All of the user's personal prayers
         */
        MINE,

        /**
         * All of the prayers in a group
         */
        GROUP,

        /**
         * All of the prayers content type received
         */
        RECEIVED,

        /**
         * All prayers in the given feed
         */
        FEED,

        /**
         * All prayers in the given guide
         */
        GUIDED,

        /**
         * All prayers with the given tag
         */
        TAG,

        /**
         * All prayers shared with me
         */
        SHARED
    }


    /**
     * Drives updateViewForState, updateTimerViews and togglePaused. The state stays INITIALIZED
     * until onTimerSet receives a non-zero value, and after that it only switches between
     * TIMER_STARTED and TIMER_PAUSED.
     */
    private enum class State {
        /**
         * The user has not yet engaged with any of the buttons
         */
        INITIALIZED,

        /**
         * The user has started the timer
         */
        TIMER_STARTED,

        /**
         * The user has paused the timer
         */
        TIMER_PAUSED
    }


    /**
     * The content that should be used
     */
    private var contentType: Content by ControllerArg(EnumArgSerializer(Content::valueOf))


    /**
     * The local content identifier, used for groups, feeds, users, and tags
     */
    private var localContentId: String? by ControllerArg()


    /**
     * The remote content identifier, used for groups, feeds, and users
     */
    private var remoteContentId: String? by ControllerArg()

    /**
     * The prayers that should be displayed
     */
    private var prayers: List<PrayerData> = PlaceholderList()


    /**
     * The selection the prayers were last filtered by
     */
    private var selection: List<SelectPrayerSelection>? = null


    /**
     * A relay of all the prayer data
     */
    private val allActivePrayers: BehaviorRelay<List<PrayerData>> = BehaviorRelay.createDefault(placeholderList<PrayerData>())


    /**
     * A list of all guided
     */
    private var allGuided: List<Guided> = emptyList()


    /**
     * A list of all users
     */
    private var allUsers: List<User> = emptyList()


    /**
     * A list of all feeds
     */
    private var allFeeds: List<Feed> = emptyList()


    /**
     * The set of prayers that have been viewed by the user
     */
    private val viewedPrayers: MutableSet<PrayerData> = mutableSetOf()


    /**
     * A list of all the images that have been loaded
     */
    private val loadedImages = BehaviorRelay.createDefault<Set<String>>(setOf<String>())


    /**
     * The pager adapter that will be used
     */
    private lateinit var prayerAdapter: PrayerAdapter


    /**
     * The gesture detector that detects taps on the prayer pages
     */
    private lateinit var gestureDetector: GestureDetector


    /**
     * The handler to use to run delayed actions etc
     */
    private val handler = Handler()


    /**
     * Whether the controller was backgrounded to present a modal
     */
    private var backgroundedForPresentation = false


    /**
     * The date that the prayer started
     */
    private var prayerStartDate = Date()


    /**
     * Whether a prayer session has already been logged
     */
    private var isContinuationSession = false


    /**
     * The current state that the prayer is in so it knows what to display and how to react to buttons
     */
    private var state = State.INITIALIZED


    /**
     * Whether the controller is currently backgrounded
     */
    private var isBackgrounded = true


    /**
     * Whether the decorator is currently shown
     */
    private val decorShown = BehaviorRelay.createDefault(true)


    /**
     * The ID of the current prayer that is shown - THIS IS NOT PERSISTED
     */
    private var currentPrayerId = 0L


    /**
     * The position of the current to be used on set of prayer
     */
    private var currentPrayerPos = 0


    /**
     * The service which will be used to make network requests.
     */
    private val networkService: NetworkService by inject { networkService }


    /**
     * A manager that controls access to all of the features of the application that require authentication
     */
    private val accountManager: AccountManager by inject { accountManager }


    /**
     * The db which will be used to fetch the prayers
     */
    private val db: StorIOSQLite by inject { db }


    /**
     * The notification audio player
     */
    private val notificationAudioPlayer: NotificationAudioPlayer by inject { notificationAudioPlayer }


    /**
     * The manager which handles analytics logging
     */
    private val analyticsManager: AnalyticsManager by inject { analyticsManager }


    /**
     * Whether the user has attempted to fetch their payload.
     */
    private var hasAttemptedPayloadFetch = false


    /**
     * Whether this screen should have the dark, non floating toolbar.
     */
    override var hasToolbar: Boolean = false


    /**
     * A runnable that runs the hide decorator runner
     */
    private val hideDecoratorRunnable = Runnable {
        // Posted with a 5000 ms delay each time animateDecorShown shows the decor. It is removed
        // again when the decor is hidden and when the view detaches.
        animateDecorShown(false)
    }


    /**
     * A runnable that advances the timer and re-runs the task while time remains
     */
    private val updateTimerRunnable: Runnable by lazy {
        // Posts this same Runnable instance again from inside itself, so each tick schedules the
        // next one on handler until the countdown reaches its end.
        Runnable {
            // The counter is incremented before the check. With timeToPray at 3, the ticks at 1
            // and 2 repost and the tick at 3 does not, so onTimerTick sees elapsedPrayingTime
            // equal to timeToPray exactly once.
            elapsedPrayingTime++
            if (elapsedPrayingTime < timeToPray) {
                handler.postDelayed(updateTimerRunnable, 1000)
            }
            // Runs after the repost, so the next tick is already queued while this one updates the
            // text and possibly advances the page.
            onTimerTick()
        }
    }


    /**
     * Whether the dark mode is currently on
     */
    private var isDark = true


    /**
     * The time to pray in seconds
     */
    private var timeToPray = 0


    /**
     * The number of seconds elapsed in the current prayer
     */
    private var elapsedPrayingTime = 0


    /**
     * The background drawable that crossfades between the prayer images
     */
    private lateinit var backgroundDrawable: CrossfadeDrawable


    /**
     * Whether the final prayer track has been completed
     */
    private var finalPrayerTrackCompleted = false


    /**
     * The number of times the pager advanced automatically
     */
    private var autoAdvanceCount = 0


    /**
     * The helper class that is used to make glide network requests with caching as configured
     */
    override val glideSupport: GlideSupport = GlideSupport(this)


    /**
     * Called when the controller's context is first available.
     *
     * @param context The context available to the controller.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // Forces the dark green theme for this screen, whatever theme was current before.
        theme.current = Theme.DarkGreen(false)

        // Emits again whenever any of the four tables changes. The subscription query is limited
        // to the current account and to SUBSCRIBED rows. doOnNext keeps the guided, user and feed
        // lists in fields so that setEmptyViewVisible can look up header titles without querying
        // again.
        val database = Flowable.combineLatest(
            db.getListAsFlowable(Guided::class.java, GuidedTable.ALL_QUERY),
            db.getListAsFlowable(User::class.java, UserTable.ALL_QUERY),
            db.getListAsFlowable(Feed::class.java, FeedTable.ALL_QUERY),
            db.getListAsFlowable(Subscription::class.java, SubscriptionTable.forUser(accountManager.accountId(), SubscriptionStatus.SUBSCRIBED)),
            CombineQuadruple()
        ).doOnNext { (guided, users, feeds) ->
            allGuided = guided

            allUsers = users

            allFeeds = feeds
        }

        // Flowable.fromArray with the single list argument emits that list once, and it is
        // captured at this call. prayersData must therefore be set before the context becomes
        // available, and a later setPrayersData does not reach this stream. combineLatest then
        // rebuilds the whole PrayerData list whenever the database or loadedImages emits.
        Flowable.combineLatest(
            Flowable.fromArray(prayersData),
            database,
            loadedImages.toFlowable(BackpressureStrategy.LATEST),
            CombineTriple()
        ).map { (prayers, database, loadedUrls) ->
            val (guidedList, users, feeds, subscriptions) = database

            Log.w("prayers", "prayers: ${prayers.size}")
            Log.w("prayers", "prayers: $prayers")

            // Sorted ascending by creation time.
            val sortedPrayers = prayers.sortByProperty { it.createdAt }

            // sortedBy orders by createdAt ascending, with null creation dates first. The list is
            // rebuilt on every combined emission, so the order is recomputed each time.
            sortedPrayers.map { prayer ->
                val imageLoaded = prayer.images.isNotEmpty() && loadedUrls.contains(prayer.images.first())

                when (prayer.type) {
                    PrayerType.MINE -> PrayerData(prayer, imageLoaded)

                    PrayerType.GROUP -> {
                        val prayerForLocalIds = prayer.prayerForLocalIds ?: emptyList()
                        val prayerForIds = prayer.prayerForIds ?: emptyList()

                        // Members listed on the prayer are matched by local _id or by remote id,
                        // and a null id list is treated as empty. For example, prayerForLocalIds
                        // [3] and prayerForIds [90] select the users with _id 3 or id 90.
                        PrayerData(prayer, imageLoaded, prayerFor = users.filter { it._id in prayerForLocalIds || it.id in prayerForIds })
                    }

                    PrayerType.RECEIVED -> {
                        // A null id on either side never matches, so a user without a local id can
                        // still match on remote id. If neither id matches, sharer stays null.
                        val sharer = users.firstOrNull { user ->
                            (user._id != null && user._id == prayer.ownerLocalId) ||
                                (user.id != null && user.id == prayer.ownerId)
                        }

                        PrayerData(prayer, imageLoaded, sharer = sharer)
                    }

                    PrayerType.FEED -> {
                        Log.w("enter", "this is feed")
                        // The feed, the guided and the subscription are all found through the
                        // prayer's remote ownerId. The subscription is matched on its feedId, and
                        // any of the three can be null.
                        val feed = feeds.firstOrNull { it.id == prayer.ownerId }
                        val guided = guidedList.firstOrNull { it.id == prayer.ownerId }
                        val subscription = subscriptions.firstOrNull { it.feedId == prayer.ownerId }

                        PrayerData(prayer, imageLoaded, feed = feed, guided = guided, subscription = subscription)
                    }

                    PrayerType.GUIDED -> {
                        Log.w("enter", "this is guided")
                        val guided = guidedList.firstOrNull { it.id == prayer.ownerId }
                        val subscription = subscriptions.firstOrNull { it.feedId == prayer.ownerId }

                        PrayerData(prayer, imageLoaded, guided = guided, subscription = subscription)
                    }

                    PrayerType.SHARED -> {
                        Log.w("enter", "this is shared")
                        PrayerData(prayer, imageLoaded)
                    }
                }
            }
        }.observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(scopeProvider))
            .bindTo(allActivePrayers)
    }


    override fun onViewCreated(view: View, views: ControllerGuidedPrayNowBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        val requestManager = ControllerRequestManager.with(this)
        // getDrawable is asserted non-null here. This all-black drawable is what shows until a
        // prayer image has loaded.
        val backgroundStartDrawable = ContextCompat.getDrawable(view.context, R.drawable.background_all_black)!!

        // Each URL the drawable finishes loading is added to loadedImages. That re-runs the
        // onContextAvailable pipeline, so imageLoaded becomes true for the prayers that use this
        // URL.
        backgroundDrawable = CrossfadeDrawable(requestManager, backgroundStartDrawable, views.root) { loadedUrl ->
            loadedImages.current = loadedImages.current + loadedUrl
        }

        views.root.background = backgroundDrawable

        // A completed single tap flips the decor between shown and hidden. Returning true from
        // onSingleTapUp marks the tap as handled.
        gestureDetector = GestureDetector(applicationContext, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                animateDecorShown(decorShown.current.not())
                return true
            }

        })

        // hides the decorator if it is still shown after the delay
        Handler().postDelayed(
            {
                // One-shot auto-hide 5 s after the view is created, used only if the decor is
                // still shown at that time. It is posted on a new Handler, not on handler, so
                // onDetach's removeCallbacks does not touch it.
                if (decorShown.current == true) {
                    animateDecorShown(decorShown.current.not())
                }
            },
            5000
        )

        // A missing settings object gives "", which means collapsed with an expand button.
        // "always" means pages start expanded with no button, and "never" means collapsed with no
        // button.
        val showDescription = accountManager.settings?.showDescription ?: ""

        val alwaysShowDescription = showDescription == "always"
        val neverShowDescription = showDescription == "never"

        val defaultAdapter = PrayerAdapter(this, allActivePrayers, alwaysShowDescription, decorShown, !alwaysShowDescription && !neverShowDescription, { gestureDetector.onTouchEvent(it) }) {
            // Opens the image gallery at index 0 with the URLs the page passed in. presentModal
            // sets backgroundedForPresentation, so no session is logged while the gallery is open.
            presentModal(navigatorFactory.imageViewerGalleryNavigator(it, 0, Style.GREEN))

        }

        prayerAdapter = defaultAdapter

        // When prayers already holds data from earlier in this controller's life, the same ids are
        // reapplied so a recreated view shows the same pages. The !! requires every prayer to have
        // a local _id.
        if (prayers.isNotEmpty()) {
            prayerAdapter.setPrayerIds(prayers.map { it.prayer._id!! })
        }

        views.viewPager.adapter = prayerAdapter

        views.viewPager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // The fractional offset drives both the header crossfade between neighbouring
                    // pages and the background crossfade between their images.
                    prayerAdapter.onPageScrolled(position, positionOffset)
                    setBackgroundDrawables(position, positionOffset)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // Starting a drag hides the decor so it does not cover the pages being swiped.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        animateDecorShown(false)
                    }
                }

                override fun onPageSelected(position: Int) {
                    // Qualified call to the controller's own onPageSelected, because inside this
                    // listener the bare name would resolve to the listener's method.
                    this@SharedWithMePrayNowController.onPageSelected(position)
                }
            }
        )


        val topHeaderTextColor = if (isDark) Color.WHITE else Color.parseColor("#0A1D29")
        val topHeaderTypeColor = if (isDark) Color.parseColor("#95F3F4F4") else Color.parseColor("#950A1D29")

        views.tvHeaderTypeTop.setTextColor(topHeaderTypeColor)
        views.tvHeaderNameTop.setTextColor(topHeaderTextColor)

        // The header type label is fixed text, while the name comes from batchName as set by
        // instance or setBatchName.
        views.tvHeaderTypeTop.text = "Shared with me"

        views.tvHeaderNameTop.text = batchName

        views.btnAddPrayer.setOnClickListener {
            presentModal(navigatorFactory.createPrayerNavigator(null, null, true))
        }

        views.goBack.setOnClickListener {
            displayNotificationsAndPop()
        }

        views.btnEditPrayer.setOnClickListener { }

        // The new background is chosen from isDark before it flips: dark mode switches to
        // bg_pray_now_guided, light mode back to all black. Its load callback is empty, so images
        // loaded through it are not added to loadedImages. setBackgroundDrawables then gives the
        // new drawable the current page's URLs with offset 0.
        views.btnChangeMode.setOnClickListener {
            backgroundDrawable = if (isDark) {
                CrossfadeDrawable(ControllerRequestManager.with(this), ContextCompat.getDrawable(view.context, R.drawable.bg_pray_now_guided)!!, views.root) { }
            } else {
                CrossfadeDrawable(ControllerRequestManager.with(this), ContextCompat.getDrawable(view.context, R.drawable.background_all_black)!!, views.root) { }
            }

            views.root.background = backgroundDrawable
            setBackgroundDrawables(views.viewPager.currentItem, 0f)

            // Flipped after the background is picked but before the icons, so every resource
            // chosen below matches the new mode.
            isDark = !isDark

            val modeIcon = if (isDark) R.drawable.light_mode else R.drawable.dark_mode
            val timerIcon = if (isDark) R.drawable.timer_light_mode else R.drawable.timer_dark_mode
            val backIcon = if (isDark) R.drawable.left_btn else R.drawable.left_btn_dark
            val footerBackground = if (isDark) R.drawable.pray_now_guided_bottom_black else R.drawable.pray_now_guided_bottom_ligth
            val topFade = if (isDark) R.drawable.top_fade_dark else R.drawable.top_fade_light
            val topHeaderFade = if (isDark) R.drawable.top_bg_dark else R.drawable.top_bg_light

            val textColor = if (isDark) Color.WHITE else Color.parseColor("#0A1D29")
            val typeColor = if (isDark) Color.parseColor("#95F3F4F4") else Color.parseColor("#950A1D29")
            views.tvHeaderTypeTop.setTextColor(typeColor)
            views.tvHeaderNameTop.setTextColor(textColor)

            views.btnChangeMode.setImageResource(modeIcon)
            views.btnTimer.setImageResource(timerIcon)
            views.goBack.setImageResource(backIcon)
            views.btnPlayPause.setColorFilter(if (isDark) Color.WHITE else Color.BLACK, PorterDuff.Mode.SRC_IN)
            views.tvTimer.setTextColor(textColor)
            views.footer.setBackgroundResource(footerBackground)
            views.topFade.setImageResource(topFade)
            views.topHeaderFade.setImageResource(topHeaderFade)

            // Passes the mode on to the current page and its neighbours, which keep their own
            // colours.
            prayerAdapter.switchDarkMode(isDark)
        }

        views.btnTimer.setOnClickListener {
            // The timer modal receives this controller as its listener and the current timeToPray.
            // The chosen value comes back through onTimerSet.
            presentModal(navigatorFactory.prayerTimerNavigator(this, timeToPray))
        }

        views.tvTimer.setOnClickListener {
            // Tapping the remaining-time text acts the same as tapping the timer button.
            views.btnTimer.callOnClick()
        }

        views.btnPlayPause.setOnClickListener {
            togglePaused()
        }

        // Every pager touch goes through the gesture detector, and the detector's return value is
        // passed back as this listener's result.
        views.viewPager.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        // Sets the play/pause and timer buttons for the current state, which is INITIALIZED on a
        // first creation.
        updateViewForState()
    }


    /**
     * Called when controller's view is to be detached.
     *
     * @param view Inflated view which should be detached.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        // Drops a pending auto-hide so it does not run against a detached view. The timer chain is
        // left running until onDestroy or a pause.
        handler.removeCallbacks(hideDecoratorRunnable)
    }


    /**
     * Handles the back button press
     */
    override fun handleBack(): Boolean {
        // If super does not handle back, this controller pops itself. Always returning true means
        // the back press never goes any further.
        if (!super.handleBack()) {
            displayNotificationsAndPop()
        }

        return true
    }


    /**
     * Called when the view for this controller will be attached to the window and will be in the "foreground" state.
     */
    override fun willBecomeForeground() {
        super.willBecomeForeground()

        Log.w("enter", """enter 1""")

        // Coming back from a modal this controller presented only clears the flag, so the session
        // already running continues instead of a new one starting.
        if (!backgroundedForPresentation) {
            onForeground()
        } else {
            backgroundedForPresentation = false
        }

        Log.w("enter", """enter 2""")

        // On the first appearance the prayers are loaded and filtered. On later appearances the
        // prayers kept before are checked again against the relay, because prayers may have been
        // removed while the screen was away.
        if (prayers.isEmpty()) {
            Log.w("enter", """enter 3 prayers.isEmpty""")
            loadPrayers()
        } else {
            Log.w("enter", """enter 4 prayers.is notEmpty""")
            ensureAllPrayersValid()

            if (prayers.isEmpty()) {
                // If nothing is left, the screen pops when a selection was in use, or when a
                // specific id was given with ALL or MINE content. Otherwise it stays and shows the
                // empty view.
                if (selection.isNullOrEmpty().not()) {
                    router.popController(this)
                } else if ((localContentId != null || remoteContentId != null) && (contentType == Content.ALL || contentType == Content.MINE)) {
                    router.popController(this)
                } else {
                    setEmptyViewVisible(true)
                }
            }
        }

        // Falls back to page 0 when there is no view, and sets the background again for the page
        // being returned to.
        setBackgroundDrawables(views?.viewPager?.currentItem ?: 0, 0f)
    }


    /**
     * Called when the view for this controller finishes entering the "foreground" state.
     */
    override fun didBecomeForeground() {
        super.didBecomeForeground()
        // Immersive mode and keep-screen-on are switched on only after the transition into the
        // foreground has finished.
        setImmersiveMode(true)
    }


    /**
     * Called when the view for this controller will exit the "foreground" state, but remain attached to a window.
     */
    override fun willLeaveForeground() {
        super.willLeaveForeground()
        // The session is closed before immersive mode is switched off. onBackground itself skips
        // logging while a modal is being presented.
        onBackground()
        setImmersiveMode(false)
    }


    /**
     * Called when the view for this controller finishes exiting the "foreground" state.
     */
    override fun didLeaveForeground() {
        super.didLeaveForeground()
        // Hides the decor once the controller is fully out of the foreground.
        animateDecorShown(false)
    }


    /**
     * Called when the controller's activity is resumed.
     *
     * @param activity The resumed activity.
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // Starts a new session when the activity resumes. onForeground does nothing unless the
        // controller is backgrounded.
        onForeground()
    }


    /**
     * Called when the controller's activity is paused.
     *
     * @param activity The paused activity.
     */
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        // Clearing the flag first lets onBackground log even when a modal was open. A running
        // timer is switched to paused here, and nothing in this controller restarts it on resume.
        backgroundedForPresentation = false

        if (state == State.TIMER_STARTED) {
            state = State.TIMER_PAUSED
            handler.removeCallbacks(updateTimerRunnable)
            updateViewForState()
        }

        onBackground()
    }


    /**
     * Starts a new prayer session if the controller was backgrounded
     */
    private fun onForeground() {
        // isBackgrounded starts true, so the first call opens a session. The start date set here
        // is what logPrayers measures secondsSpent from.
        if (isBackgrounded) {
            isBackgrounded = false
            prayerStartDate = Date()
            analyticsManager.trackPrayNowModeStarted()
        }
    }


    /**
     * Ends the prayer session and logs the viewed prayers unless a modal is being presented
     */
    private fun onBackground() {
        // Each session is ended and logged at most once, and nothing happens while a modal is
        // being presented.
        if (!isBackgrounded && !backgroundedForPresentation) {
            isBackgrounded = true
            logPrayers()
        }
    }


    /**
     * Presents this controller as a modal controller from the given router.
     */
    override fun presentModal(navigator: Navigator<*>, animated: Boolean) {
        // The flag is set before super so that the lifecycle callbacks caused by the presentation
        // already see it.
        backgroundedForPresentation = true
        super.presentModal(navigator, animated)
    }


    /**
     * Called when controller's view has been detached.
     *
     * @param view Detached view.
     */
    override fun onViewDestroyed(view: View) {
        super.onViewDestroyed(view)

        // Detaches the adapter from the destroyed pager. prayerAdapter itself is kept and is
        // replaced when the view is created again.
        views?.viewPager?.adapter = null
    }


    /**
     * Called when the controller is destroyed
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stops the tick chain so no timer callbacks reach a destroyed controller.
        handler.removeCallbacks(updateTimerRunnable)
    }


    /**
     * Returns whether the controller has a child controller, other than the prayer pages, that is in the foreground.
     */
    override fun hasForegroundChildren(): Boolean {
        // Gathers every transaction from the backstacks of all child routers, including the
        // routers PrayerAdapter creates for pages. Only a controller other than
        // GuidedPrayNowPageController counts, so a backstack holding only pages gives false.
        val activeChildControllers: MutableList<RouterTransaction> = childRouters.flatMap { it.backstack }.toMutableList()

        return if (activeChildControllers.isEmpty()) {
            false
        } else if (activeChildControllers.any { it.controller !is GuidedPrayNowPageController }) {
            true
        } else {
            false
        }
    }


    /**
     * Called from within the PrayerTimerSet class when the prayer timer is selected
     *
     * @param value The time of the prayer in seconds with negative values representing an infinite prayer timer
     */
    override fun onTimerSet(value: Int) {
        // Zero is ignored. Int.MIN_VALUE sets an endless timer: the state becomes started but no
        // tick is posted, and since timeToPray is negative updateTimerViews shows the infinity
        // icon.
        if (value == 0) {
            return
        }

        // Removes any chain already running before the counters are reset, so a second selection
        // cannot leave two chains ticking.
        handler.removeCallbacks(updateTimerRunnable)

        state = State.TIMER_STARTED
        timeToPray = value
        elapsedPrayingTime = 0

        if (value != Int.MIN_VALUE) {
            handler.postDelayed(updateTimerRunnable, 1000)
        }

        updateViewForState()

        // Makes sure the decor is visible so the timer that was just set can be seen.
        if (decorShown.current == false) {
            animateDecorShown(decorShown.current.not())
        }
    }


    /**
     * Updates all the prayers to only be those that were selected
     */
    override fun onPrayersSelected(selectedObjects: List<SelectPrayerSelection>) {
        // prayers have not yet been loaded
        if (allActivePrayers.current is PlaceholderList) {
            // BehaviorRelay replays its current value, so take(1) delivers at once. observeOn
            // pushes the retry to a later main-thread pass, and the call repeats until the relay
            // holds a real list.
            allActivePrayers
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(scopeProvider))
                .subscribe {
                    onPrayersSelected(selectedObjects)
                }

            return
        }

        // Kept so that willBecomeForeground can decide to pop when the selection leaves no
        // prayers.
        selection = selectedObjects

        // The criteria are OR-ed together. For example, [Tag("hope"), User(7)] keeps prayers
        // tagged "hope" plus RECEIVED prayers whose ownerLocalId is 7. A PrayerType entry with a
        // null type keeps every prayer.
        prayers = if (selectedObjects.isNotEmpty()) {
            val ids = mutableListOf<Long>()
            val tags = mutableListOf<String>()
            val userIds = mutableListOf<Long>()
            val groupIds = mutableListOf<Long>()
            val feedIds = mutableListOf<Long>()
            val types = mutableListOf<PrayerType>()
            var includesNoPrayerType = false

            selectedObjects.forEach {
                when (it) {
                    is SelectPrayerSelection.Prayer -> ids += it.id
                    is SelectPrayerSelection.Tag -> tags += it.tag
                    is SelectPrayerSelection.User -> userIds += it.id
                    is SelectPrayerSelection.Group -> groupIds += it.id
                    is SelectPrayerSelection.Feed -> feedIds += it.id
                    is SelectPrayerSelection.PrayerType -> {
                        val type = it.type

                        if (type != null) {
                            types += type
                        } else {
                            includesNoPrayerType = true
                        }
                    }
                    else -> {}
                }
            }

            allActivePrayers.current
                .filter { prayerData ->
                    val prayer = prayerData.prayer

                    when {
                        includesNoPrayerType -> true
                        ids.contains(prayer._id) -> true
                        types.contains(prayer.type) -> true
                        prayer.tags.intersect(tags).isNotEmpty() -> true
                        // The user, group and feed matches below all compare the prayer's local
                        // ownerLocalId, never the remote ownerId.
                        prayer.type == PrayerType.RECEIVED && userIds.contains(prayer.ownerLocalId) -> true
                        prayer.type == PrayerType.GROUP && groupIds.contains(prayer.ownerLocalId) -> true
                        prayer.type == PrayerType.FEED && feedIds.contains(prayer.ownerLocalId) -> true
                        else -> false
                    }
                }
        } else {
            // An empty selection brings back every active prayer.
            allActivePrayers.current
        }

        // setPrayers reads this.prayers, which was just assigned above, and moves to
        // currentPrayerPos.
        setPrayers(prayers.toMutableList())
        // Setting the adapter again makes the pager rebuild its pages for the new ids.
        views?.viewPager?.apply { adapter = prayerAdapter }
    }

    /**
     * prayersData is read only in onContextAvailable, so this has an effect only when called
     * before the context is available.
     */
    fun setPrayersData(prayersData: List<Prayer>) {
        this.prayersData = prayersData
    }

    /**
     * batchName is read into the header in onViewCreated.
     */
    fun setBatchName(batchName: String) {
        this.batchName = batchName
    }

    private var prayersData: List<Prayer> = emptyList()

    private var batchName: String = ""

    /**
     * Called when the timer ticks; shows the finished overlay or advances to the next prayer
     */
    fun onTimerTick() {
        // Without a view or settings the tick changes nothing visible, but elapsedPrayingTime has
        // already advanced.
        val views = views ?: return
        val settings = accountManager.settings ?: return

        updateTimerTextView(views)

        // Countdown over: a finished overlay is inflated over the root and faded in over 300 ms,
        // and tapping it pops the controller. Vibration and sound then follow the finished-praying
        // settings.
        if (elapsedPrayingTime >= timeToPray) {
            val viewGroup = view as ViewGroup

            val finishedView = LayoutInflater.from(viewGroup.context).inflate(R.layout.overlay_praying_finished, viewGroup, false)
            finishedView.alpha = 0f
            finishedView.setOnClickListener {
                displayNotificationsAndPop()
            }

            viewGroup.addView(finishedView)
            val animation = ObjectAnimator.ofFloat(finishedView, View.ALPHA, 1f)
            animation.duration = 300
            animation.start()

            if (settings.finishedPrayingNotificationVibrate) {
                notificationAudioPlayer.vibrate()
            }
            notificationAudioPlayer.playSound(false, settings.finishedPrayingNotificationSound)


        } else {
            // Auto-advance works only with more than one page and the setting on, and it fires
            // every howLongPerPrayer seconds. With 30 seconds and 3 pages: page 0 to 1 at 30 s, 1
            // to 2 at 60 s, and 2 wraps to 0 at 90 s.
            val size = prayerAdapter.count

            if (size > 1 && settings.advanceAutomatically) {
                if (elapsedPrayingTime % settings.howLongPerPrayer == 0) {
                    if (settings.nextPrayerNotificationVibrate) {
                        notificationAudioPlayer.vibrate()
                    }
                    notificationAudioPlayer.playSound(true, settings.nextPrayerNotificationSound)

                    val pos = views.viewPager.currentItem

                    if (pos < size - 1) {
                        views.viewPager.setCurrentItem(pos + 1, true)
                    } else {
                        views.viewPager.setCurrentItem(0, true)
                    }

                    autoAdvanceCount++
                }
            }

        }
    }

    /**
     * Sorts a list by the given property
     */
    fun <T, R : Comparable<R>> List<T>.sortByProperty(selector: (T) -> R?): List<T> = sortedBy(selector)

    /**
     * Animates whether the decorator is visible or not
     */
    fun animateDecorShown(shown: Boolean) {
        // Does nothing when the state is unchanged, so repeated calls do not restart the
        // animations or reschedule the auto-hide.
        if (shown == decorShown.current) {
            return
        }

        val views = views ?: return
        // The new state is stored before animating, so the end listener and taps during the
        // animation see it.
        decorShown.current = shown

        val goBackTransY: Float
        val topFadeTransY: Float
        val headerBackgroundTransY: Float
        val headerAlpha: Float
        val constraintTransY: Float
        val topHeaderFadeTransY: Float

        val animatorSet = AnimatorSet()

        // The finish button is hidden on every toggle, whichever way the decor goes.
        views.btnFinishPraying.visibility = View.GONE

        // Each element is first placed off-screen by its measured height (upward for top elements,
        // downward for the footer) and made visible, then animated back to 0. For example, goBack
        // 120 px tall starts at -120 and moves to 0.
        if (shown) {
            goBackTransY = 0f
            views.goBack.translationY = -views.goBack.measuredHeight.toFloat()
            views.goBack.visibility = View.VISIBLE

            headerBackgroundTransY = 0f
            views.headerBackground.translationY = -views.headerBackground.measuredHeight.toFloat()
            views.headerBackground.visibility = View.VISIBLE

            topHeaderFadeTransY = 0f
            views.topHeaderFade.translationY = -views.topHeaderFade.measuredHeight.toFloat()
            views.topHeaderFade.visibility = View.VISIBLE

            topFadeTransY = 0f
            views.topFade.translationY = -views.topFade.measuredHeight.toFloat()
            views.topFade.visibility = View.VISIBLE

            constraintTransY = 0f
            views.footer.translationY = views.footer.measuredHeight.toFloat()
            views.footer.visibility = View.VISIBLE

            headerAlpha = 1f
            val currentItem = prayers.getOrNull(views.viewPager.currentItem)?.prayer

            when (currentItem?.type) {
                null, PrayerType.RECEIVED -> Unit
                PrayerType.FEED -> {
                    val subscription = prayers[views.viewPager.currentItem].subscription

                    subscription?.canManagePrayers
                }
                else -> Unit
            }

            // Schedules the automatic hide 5 s after the decor is shown.
            handler.postDelayed(hideDecoratorRunnable, 5000)
        } else {
            // The hide targets are the same off-screen offsets the show path starts from, and
            // alpha goes to 0.
            goBackTransY = -views.goBack.measuredHeight.toFloat()
            topFadeTransY = -views.topFade.measuredHeight.toFloat()
            headerBackgroundTransY = -views.headerBackground.measuredHeight.toFloat()
            topHeaderFadeTransY = -views.topHeaderFade.measuredHeight.toFloat()
            constraintTransY = views.footer.measuredHeight.toFloat()
            headerAlpha = 0f

            // At the end of the animation the views are made INVISIBLE, unless the decor was shown
            // again during those 300 ms, which would leave them hidden while decorShown is true.
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (decorShown.current == true) {
                        return
                    }
                    views.goBack.visibility = View.INVISIBLE
                    views.headerBackground.visibility = View.INVISIBLE
                    views.topHeaderFade.visibility = View.INVISIBLE
                    views.topFade.visibility = View.INVISIBLE
                    views.footer.visibility = View.INVISIBLE
                }
            })

            // Cancels the pending auto-hide because the decor is already going away.
            handler.removeCallbacks(hideDecoratorRunnable)
        }

        // Alpha runs from 1 - headerAlpha to headerAlpha, which is 0 to 1 when showing and 1 to 0
        // when hiding. The explicit start values set the starting alpha instead of using each
        // view's current one.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(views.topHeaderFade, View.TRANSLATION_Y, topHeaderFadeTransY),
            ObjectAnimator.ofFloat(views.goBack, View.TRANSLATION_Y, goBackTransY),
            ObjectAnimator.ofFloat(views.headerBackground, View.TRANSLATION_Y, headerBackgroundTransY),
            ObjectAnimator.ofFloat(views.topFade, View.TRANSLATION_Y, topFadeTransY),
            ObjectAnimator.ofFloat(views.footer, View.TRANSLATION_Y, constraintTransY),
            ObjectAnimator.ofFloat(views.headerBackground, View.ALPHA, 1 - headerAlpha, headerAlpha),
            ObjectAnimator.ofFloat(views.goBack, View.ALPHA, 1 - headerAlpha, headerAlpha),
            ObjectAnimator.ofFloat(views.footer, View.ALPHA, 1 - headerAlpha, headerAlpha),
            ObjectAnimator.ofFloat(views.topFade, View.ALPHA, 1 - headerAlpha, headerAlpha),
            ObjectAnimator.ofFloat(views.topHeaderFade, View.ALPHA, 1 - headerAlpha, headerAlpha)
        )
        animatorSet.duration = 300
        animatorSet.start()

        decorShown.current = shown
    }


    /**
     * Filters the loaded prayers for the content and shows them, waiting for them to load if needed
     */
    private fun loadPrayers() {
        // Needs the view for the spinner and the empty view, so without it the call is skipped
        // until the next willBecomeForeground.
        val views = views ?: return

        Log.w("enter", """enter 5 - ${networkService.isFetchingPayload.current || (networkService.lastPayloadFetch == null && !hasAttemptedPayloadFetch)}""")

        Log.w("enter", """enter 6""")

        // prayers have not yet been loaded
        if (allActivePrayers.current is PlaceholderList) {

            Log.w("enter", """enter 7""")

            // Shows the spinner and hides the empty view while the relay still holds a
            // placeholder.
            views.progressBar.visibility = View.VISIBLE
            views.progressBar.startAnimation()
            setEmptyViewVisible(false)

            // Same retry as in onPrayersSelected: the replayed placeholder arrives at once, so
            // loadPrayers runs again on a later main-thread pass until real data is present.
            allActivePrayers
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(scopeProvider))
                .subscribe {
                    loadPrayers()
                }

            return
        }

        Log.w("enter", """enter 8""")

        Log.w("enter", """enter 8 $allActivePrayers""")

        // With a content id, prayers are matched to that specific group, feed, sharer, guide, tag
        // or prayer. Without one, only the prayer type decides. For example, GROUP with no id
        // keeps every GROUP prayer.
        prayers = allActivePrayers.current.filter {

            when {
                localContentId != null || remoteContentId != null -> when (contentType) {
                    Content.GROUP -> idsMatchContent(it.group?._id, it.group?.id)

                    Content.FEED -> idsMatchContent(it.feed?._id, it.feed?.id)

                    Content.RECEIVED -> idsMatchContent(it.sharer?._id, it.sharer?.id)

                    Content.GUIDED -> idsMatchContent(it.guided?._id, it.guided?.id)

                    // SHARED keeps every prayer, whatever ids were given.
                    Content.SHARED -> true

                    // For tag content the local id is the tag text itself, and it is matched
                    // exactly against the prayer's tags.
                    Content.TAG -> localContentId in it.prayer.tags

                    else -> idsMatchContent(it.prayer._id, it.prayer.id)
                }
                else -> when (contentType) {
                    Content.GROUP -> it.prayer.type == PrayerType.GROUP

                    Content.FEED -> it.prayer.type == PrayerType.FEED

                    Content.RECEIVED -> it.prayer.type == PrayerType.RECEIVED

                    Content.TAG -> it.prayer.tags.isNotEmpty()

                    Content.MINE -> it.prayer.type == PrayerType.MINE

                    else -> true
                }
            }
        }

        Log.w("enter", """enter 9 ${prayers.isEmpty()}""")

        // A specific id that matches nothing closes this screen and shows the content-unavailable
        // popup on popupRouter.
        if ((localContentId != null || remoteContentId != null) && prayers.isEmpty()) {
            Log.w("enter", """enter 10""")

            router.popController(this)
            PopupAlertController.handleContentUnavailable(null, popupRouter)
        } else {
            Log.w("enter", """enter 11""")

            Log.w("enter", """enter 12 $prayers""")

            views.progressBar.visibility = View.GONE
            views.progressBar.stopAnimation()
            // The empty view is shown when the filter left no prayers, and the spinner is stopped
            // either way.
            setEmptyViewVisible(prayers.isEmpty())
            Log.w("enter", """enter 12""")
            setPrayers(prayers.toMutableList())

            Log.w("enter", """enter 13""")

        }
    }


    /**
     * Ensures that all prayers passed to this controller are still valid and are still in the user's
     * account. Any prayers that are not still in their account will be removed.
     */
    private fun ensureAllPrayersValid() {
        // Each kept prayer is replaced by the relay's current copy with the same local _id, and
        // prayers no longer present are dropped. With 5 kept and 1 deleted, prayers drops to 4 and
        // the adapter is given the new ids. When only the contents changed, the count is the same
        // and the adapter is left alone.
        val allPrayers = allActivePrayers.current
        val origCount = prayers.count()
        prayers = prayers.mapNotNull { passedPrayer ->
            allPrayers.firstOrNull { it.prayer._id == passedPrayer.prayer._id }
        }

        if (origCount != prayers.count()) {
            prayerAdapter.setPrayerIds(prayers.map { it.prayer._id!! })
        }
    }


    /**
     * Shows or hides the empty view, there is a very long text view that must be displayed if the content is all or mine.
     * Otherwise, default text is displayed
     */
    private fun setEmptyViewVisible(visible: Boolean) {
        val views = views ?: return
        // Can be true only while visible, so hiding the empty view also hides the add-prayer
        // button and its label.
        val isAllOrMine = visible && (contentType == Content.ALL || contentType == Content.MINE)
        // The header is hidden by default and shown again further down, only for content other
        // than ALL or MINE.
        views.emptyViewHeader.gone = true

        if (visible) {
            if (isAllOrMine) {
                views.tvEmptyView.text = Spans("Add your first prayer to use the ")
                    .appendSpans("Pray Now", Span.Font(views.context, R.font.brandon_text_medium))
                    .appendSpans(" feature.")
            } else {
                val emptyMessage: String
                when (contentType) {
                    Content.GROUP -> {
                        views.tvHeaderType.text = "GROUP"
                        emptyMessage = "There are currently\nno prayers in\nthis group."
                    }
                    Content.FEED -> {
                        views.tvHeaderType.text = "GUIDED PRAYERS"
                        // The feed title is looked up by the remote id parsed as a Long and shown
                        // in upper case. It is null when no feed matches.
                        views.tvHeaderName.text = allFeeds.firstOrNull { it.id == remoteContentId?.toLong() }?.title?.toUpperCase()
                        emptyMessage = "There are currently\nno prayers in\nthis feed."
                    }
                    Content.RECEIVED -> {
                        views.tvHeaderType.text = "SHARED BY"
                        // The sharer is looked up with the same local-then-remote rule that
                        // loadPrayers uses for RECEIVED content.
                        views.tvHeaderName.text = allUsers.firstOrNull { idsMatchContent(it._id, it.id) }?.displayName()?.toUpperCase()
                        emptyMessage = "There are currently no prayers shared by\nthis person."
                    }
                    Content.GUIDED -> {
                        views.tvHeaderType.text = "GUIDED PRAYERS"
                        views.tvHeaderName.text = allGuided.firstOrNull{ it.id == remoteContentId?.toLong() }?.title?.toUpperCase()
                        Log.w("GUIDED", "enter here ${allGuided.firstOrNull{ it.id == remoteContentId?.toLong() }?.title?.toUpperCase()}")
                        views.tvHeaderNameTop.text = allGuided.firstOrNull { it.id == remoteContentId?.toLong() }?.title
                        emptyMessage = "There are currently\nno prayers in\nthis guide."
                    }
                    Content.SHARED -> {
                        views.tvHeaderType.text = "SHARED WITH ME PRAYERS"
                        views.tvHeaderName.text = "text"
                        views.tvHeaderNameTop.text = "text"
                        emptyMessage = "There are currently\nno prayers in\nthis guide."
                    }
                    else -> {
                        views.tvHeaderType.text = "TAG"
                        views.tvHeaderName.text = localContentId?.toUpperCase()
                        views.tvHeaderNameTop.text = localContentId
                        emptyMessage = "There are currently no prayers with this tag."
                    }
                }

                views.tvEmptyView.text = Spans(emptyMessage,
                    Span.Font(views.context, R.font.brandon_text_light_italic),
                    Span.TextSize(views.context, 32f),
                    Span.Color(Color.parseColor("#112735")))
                views.emptyViewHeader.gone = false
            }
        }

        // The add-prayer button and label are shown only for an empty ALL or MINE screen.
        views.tvEmptyView.gone = !visible
        views.btnAddPrayer.gone = !isAllOrMine
        views.tvAddAPrayer.gone = !isAllOrMine
    }


    /**
     * Updates the adapter with the current prayers and scrolls to the current position
     */
    private fun setPrayers(prayers: MutableList<PrayerData>) {
        val sortOrder = accountManager.settings?.prayNowSortOrder ?: PrayerSortOrder.SHUFFLE

        Log.w("enter", """enter 14""")

        // The adapter gets the local ids of this.prayers, and each page then reads its PrayerData
        // from the relay by that id. The !! requires a local _id on every prayer.
        prayerAdapter.setPrayerIds(this.prayers.map { it.prayer._id!! })


        // Called directly so the starting page is marked viewed and its neighbours' images
        // preloaded, even when the pager does not report a selection for that page.
        onPageSelected(currentPrayerPos)

        // Position 0 is where the pager already starts, so only other positions are applied, and
        // they are applied without animation.
        if (currentPrayerPos != 0) {
            Log.w("currentPrayerPos", """posSel = $currentPrayerPos""")
            views?.viewPager?.setCurrentItem(currentPrayerPos, false)
        }
    }


    /**
     * Logs the viewed prayers and the time spent praying to the server
     */
    private fun logPrayers(completion: (() -> Unit)? = null) {
        // While a modal is being presented, or after the final track has completed, nothing is
        // sent, but the completion still runs.
        if (backgroundedForPresentation || finalPrayerTrackCompleted) {
            completion?.invoke()
            return
        }

        analyticsManager.trackPrayNowModeEnded()

        // Viewed prayers are split by type and only remote ids are sent, so prayers without a
        // remote id are left out. RECEIVED prayers also send their sharers' remote ids.
        val myPrayerIds = viewedPrayers.filter { it.prayer.type == PrayerType.MINE }
            .mapNotNull { it.prayer.id }

        val receivedPrayerData = viewedPrayers.filter { it.prayer.type == PrayerType.RECEIVED && it.prayer.id != null }

        val receivedPrayerIds = receivedPrayerData.map { it.prayer.id!! }

        val receivedUserIds = receivedPrayerData.mapNotNull { it.sharer?.id }

        val groupPrayerIds = viewedPrayers.filter { it.prayer.type == PrayerType.GROUP }.mapNotNull { it.prayer.id }

        // Each viewed feed prayer is paired with its owning feed's id. Prayers missing either id
        // are skipped.
        val feedId = viewedPrayers
            .filter { it.prayer.type == PrayerType.FEED && it.prayer.id != null && it.prayer.ownerId != null }
            .map { RetrofitService.PrayedForFeedPrayer(it.prayer.id!!, it.prayer.ownerId!!) }

        val prayedForFeedPrayerIds = feedId.map { it.prayerId }

        // Whole seconds since the session started, using integer division. For example, 90,500 ms
        // becomes 90.
        val secondsSpent = (System.currentTimeMillis() - prayerStartDate.time) / 1000

        // The completion runs on both success and error, so a caller waiting on it always
        // continues.
        networkService
            .logPrayer(
                receivedUserIds,
                myPrayerIds,
                receivedPrayerIds,
                groupPrayerIds,
                prayedForFeedPrayerIds,
                secondsSpent,
                feedId,
                !isContinuationSession
            )
            .subscribe({
                completion?.invoke()
            }, {
                completion?.invoke()
            })

        // Set as soon as the request is made, not when it succeeds. Every later log in this
        // controller's lifetime is then reported as a continuation rather than a new session.
        isContinuationSession = true
    }


    /**
     * Called when the page is selected.  This will mark the prayer as viewed and preload the nearby background images.
     *
     * @param position The position that was selected
     */
    private fun onPageSelected(position: Int) {
        // The chosen page is marked viewed before the preloading starts.
        markPrayerViewed(position)

        var nextThreeUrls: List<String> = mutableListOf()

        // Preloads up to five following pages plus the previous one. For example, position 2 of 10
        // preloads pages 3 to 7 and page 1. On the last page the forward range is empty.
        for (i in (position + 1)..Math.min(position + 5, prayers.size - 1)) {
            val urlToAdd = prayers.getOrNull(i)?.prayer?.images?.firstOrNull()

            urlToAdd?.let {
                nextThreeUrls += it
            }
        }

        if (position > 0) {
            prayers.getOrNull(position - 1)?.prayer?.images?.firstOrNull()?.let {
                nextThreeUrls += it
            }
        }

        // Hands the collected URLs to the background drawable so later crossfades have images
        // ready. Pages without images add nothing to the list.
        backgroundDrawable.preloadURLs(nextThreeUrls)
    }


    /**
     * Crossfades the background between the images of the prayer at the position and the next one
     */
    private fun setBackgroundDrawables(position: Int, positionOffset: Float) {
        // Returns early when there are no prayers, since there are no URLs to show.
        if (prayers.isEmpty()) {
            return
        }

        val currentUrl = prayers.getOrNull(position)?.prayer?.images?.firstOrNull()
        val nextUrl = prayers.getOrNull(position + 1)?.prayer?.images?.firstOrNull()

        // Either URL can be null when the page or its first image is missing. The offset sets how
        // far the drawable has crossfaded from the current image to the next.
        backgroundDrawable.setURLs(currentUrl, nextUrl, positionOffset)
    }


    /**
     * Marks the prayer at the given position as viewed
     */
    private fun markPrayerViewed(position: Int) {
        // Positions outside prayers are ignored. viewedPrayers is what logPrayers reports when the
        // session ends.
        prayers.getOrNull(position)?.let { viewedPrayers.add(it) }
    }


    /**
     * Pops this controller
     */
    private fun displayNotificationsAndPop() {
        // The name suggests notifications, but the code only pops this controller from its router.
        router.popController(this)
    }


    /**
     * Updates the state of all the buttons
     */
    private fun updateViewForState() {
        val views = views ?: return
        updateTimerViews()

        val pausePlayColor = if (isDark) Color.WHITE else Color.BLACK
        views.btnPlayPause.setColorFilter(pausePlayColor, PorterDuff.Mode.SRC_IN)

        // Play/pause stays hidden until a timer is set. It then shows pause while the timer runs
        // and play while it is paused.
        when (state) {
            State.INITIALIZED -> {
                views.btnPlayPause.visibility = View.GONE
            }
            State.TIMER_STARTED -> {
                views.btnPlayPause.visibility = View.VISIBLE
                views.btnPlayPause.setImageResource(R.drawable.ic_pause)
            }
            else -> {
                views.btnPlayPause.visibility = View.VISIBLE
                views.btnPlayPause.setImageResource(R.drawable.ic_play)
            }
        }
    }


    /**
     * Updates the buttons with the timer in the center to show the timer or the default view as required
     */
    private fun updateTimerViews() {
        val views = views ?: return

        val timerColor = if (isDark) Color.WHITE else Color.BLACK
        views.tvTimer.setTextColor(timerColor)

        // Before any timer the plain timer icon is shown. A finite timer shows the countdown text,
        // and a negative timeToPray (the endless timer) shows the infinity icon.
        if (state == State.INITIALIZED) {
            views.tvTimer.visibility = View.GONE
            views.btnTimer.visibility = View.VISIBLE
            views.btnTimer.setImageResource(R.drawable.timer_light_mode)
        } else if (timeToPray >= 0) {
            views.tvTimer.visibility = View.VISIBLE
            views.btnTimer.visibility = View.GONE
            updateTimerTextView(views)
        } else {
            views.tvTimer.visibility = View.GONE
            views.btnTimer.visibility = View.VISIBLE
            views.btnTimer.setImageResource(R.drawable.ic_timer_infinity)
        }
    }


    /**
     * Updates the timer text view to show the correct time remaining
     *
     * @param views The views that contains the timer text view
     */
    private fun updateTimerTextView(views: ControllerGuidedPrayNowBinding) {
        // For example, 3725 seconds left gives 1 h, 2 min, 5 s, shown as "1:02:05". 125 seconds
        // left has no hours and is shown as "2:05".
        val remainingTime = timeToPray - elapsedPrayingTime

        val hours = remainingTime / 3600
        val minutes = remainingTime / 60 % 60
        val seconds = remainingTime % 60

        val minimumMinuteString = String.format("%d:%02d", minutes, seconds)

        views.tvTimer.text = if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            minimumMinuteString
        }
    }


    /**
     * Pauses or unpauses the current prayer
     */
    private fun togglePaused() {
        // Resuming reposts a tick only for a finite timer, so for the endless timer this only
        // switches the icon. A resumed countdown continues from the current elapsedPrayingTime.
        if (state == State.TIMER_STARTED) {
            state = State.TIMER_PAUSED
            handler.removeCallbacks(updateTimerRunnable)
        } else {
            state = State.TIMER_STARTED
            if (timeToPray >= 0) {
                handler.postDelayed(updateTimerRunnable, 1000)
            }
        }

        updateViewForState()
    }


    /**
     * Turns on or off immersive mode
     */
    private fun setImmersiveMode(immersiveMode: Boolean) {
        val activity = activity ?: return
        val view = view ?: return

        // Does nothing unless there is an activity and a view and the controller is attached.
        if (!isAttached()) {
            return
        }

        if (immersiveMode) {
            // The low-profile flag dims the system bars. The listener applies it again after any
            // visibility change, and the screen is kept on while praying.
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
            view.setOnSystemUiVisibilityChangeListener { setImmersiveMode(true) }
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            // Restores normal system bars, removes the listener and lets the screen turn off
            // again.
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            view.setOnSystemUiVisibilityChangeListener(null)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }


    /**
     * Returns whether or not a local or remote id matches the [localContentId] or [remoteContentId]
     */
    private fun idsMatchContent(_id: Long?, id: Long?) = when {
        // The local match is tried first. When both local ids are present, the remote ids are not
        // compared: _id 5 with localContentId "6" gives false even if the remote ids agree.
        _id != null && localContentId != null -> _id == localContentId?.toLong()
        id != null && remoteContentId != null -> id == remoteContentId?.toLong()
        else -> false
    }


    /**
     * Keeps only prayer ids. RouterPagerAdapter gives each position its own router hosting one
     * GuidedPrayNowPageController, and that page gets its data as a stream from the shared relay.
     */
    class PrayerAdapter(
        host: Controller,
        private val activePrayers: BehaviorRelay<List<PrayerData>>,
        startExpanded: Boolean,
        private val decoratorShown: Observable<Boolean>,
        private val showExpandButton: Boolean,
        private val onTouchListener: (MotionEvent) -> Boolean,
        private val viewImageListener: (List<String>) -> Unit
    ) : RouterPagerAdapter(host) {

        /**
         * Defines both the page count and the order of pages. It is replaced as a whole by
         * setPrayerIds.
         */
        private val prayerIds = mutableListOf<Long>()
        /**
         * One relay is shared by every page, so all pages follow the same expanded or collapsed
         * state.
         */
        private val expanded = BehaviorRelay.createDefault(startExpanded)

        /**
         * Updated from onPageScrolled, where it is the left-hand page of the current scroll.
         */
        private var currentItem = 0

        private var isDarkOn = true

        /**
         * Applies the mode to the current page and to both neighbours, which may already exist.
         * Positions without a router are skipped by the null-safe chain.
         */
        fun switchDarkMode(isDark: Boolean) {
            isDarkOn = isDark

            getRouter(currentItem)?.backstack?.firstOrNull()?.controller?.apply {
                (this as? GuidedPrayNowPageController)?.changeDarkMode(isDark)
            }

            if (currentItem < prayerIds.size) {
                getRouter(currentItem + 1)?.backstack?.firstOrNull()?.controller?.apply {
                    (this as? GuidedPrayNowPageController)?.changeDarkMode(isDarkOn)
                }
            }
            if (currentItem > 0) {
                getRouter(currentItem - 1)?.backstack?.firstOrNull()?.controller?.apply {
                    (this as? GuidedPrayNowPageController)?.changeDarkMode(isDarkOn)
                }
            }
        }


        /**
         * position is the left-hand page and offset is how far, from 0 to 1, the scroll has moved
         * toward position + 1.
         */
        fun onPageScrolled(position: Int, offset: Float) {
            currentItem = position

            val hasHeader = (getRouter(position)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.hasHeader ?: false
            val hasImage = (getRouter(position)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.hasImages ?: false

            if (position > 0) {
                getRouter(currentItem - 1)?.backstack?.firstOrNull()?.controller?.apply {
                    (this as? GuidedPrayNowPageController)?.changeDarkMode(isDarkOn)
                }
            }
            if (currentItem < prayerIds.size) {
                getRouter(currentItem + 1)?.backstack?.firstOrNull()?.controller?.apply {
                    (this as? GuidedPrayNowPageController)?.changeDarkMode(isDarkOn)
                }
            }

            // An offset under 0.01 counts as settled, so the current page's header and image
            // button are fully visible.
            if (offset < 0.01) {
                (getRouter(position)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setHeaderAlpha(1f)
                (getRouter(position)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setBtnViewImagesAlpha(1f)
            } else {
                val nextPageHasHeader = (getRouter(position + 1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.hasHeader ?: false
                val nextPageHasImage = (getRouter(position + 1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.hasImages ?: false

                (getRouter(position + 1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.apply {
                    changeDarkMode(isDarkOn)
                }

                // Header alpha changes only when exactly one of the two pages has a header. The
                // current page fades to 0 by offset 0.8, and the next page rises from offset 0.2
                // to 1 at offset 1. At offset 0.5 both alphas are 0.375.
                if (hasHeader && nextPageHasHeader) {
                    (getRouter(position)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setHeaderAlpha(1f)
                    (getRouter(position + 1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setHeaderAlpha(1f)
                } else if (!hasHeader && !nextPageHasHeader) {
                    (getRouter(position)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setHeaderAlpha(0f)
                    (getRouter(position + 1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setHeaderAlpha(0f)
                } else {
                    (getRouter(position)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setHeaderAlpha(1 + (-1.25f * offset))
                    (getRouter(position + 1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setHeaderAlpha((1.25f * offset) - 0.25f)
                }

                // Same crossfade rule as the header, applied to the view-images button according
                // to whether each page has images.
                if (hasImage && nextPageHasImage) {
                    (getRouter(position)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setBtnViewImagesAlpha(1f)
                    (getRouter(position + 1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setBtnViewImagesAlpha(1f)
                } else if (!hasImage && !nextPageHasImage) {
                    (getRouter(position)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setBtnViewImagesAlpha(0f)
                    (getRouter(position + 1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setBtnViewImagesAlpha(0f)
                } else {
                    (getRouter(position)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setBtnViewImagesAlpha(1 + (-1.25f * offset))
                    (getRouter(position + 1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)?.setBtnViewImagesAlpha((1.25f * offset) - 0.25f)
                }
            }
        }

        override fun configureRouter(router: Router, position: Int) {
            // The root page is created only the first time, and a reused router keeps its page and
            // has it configured again.
            if (!router.hasRootController()) {
                router
                    .setRoot(RouterTransaction.with(GuidedPrayNowPageController()))
            }

            // The first backstack entry is cast with as, so anything other than a
            // GuidedPrayNowPageController there would throw.
            val page = router.backstack.first().controller as GuidedPrayNowPageController

            // the prayer data whose id is at the given position
            val prayerData = activePrayers
                .map { prayers -> Optional.of(prayers.firstOrNull { it.prayer._id == prayerIds[position] }) }
                .filter { it.isPresent }
                .map { it.get() }

            // All pages share the expanded relay, the decor visibility stream, the touch handler
            // and the image viewer callback.
            page.configurePage(position, prayerData, expanded, decoratorShown, showExpandButton, onTouchListener, viewImageListener)
        }

        override fun getCount(): Int = prayerIds.size

        /**
         * POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged, so
         * each position is set up again with the current ids.
         */
        override fun getItemPosition(item: Any): Int = POSITION_NONE

        /**
         * Replaces all ids in one step and notifies the pager, which then rebuilds its pages
         * through configureRouter.
         */
        fun setPrayerIds(ids: List<Long>) {
            prayerIds.clear()
            prayerIds.addAll(ids)
            notifyDataSetChanged()
        }
    }
}
