/*
 * Runs a full-screen guided prayer session that pages through active guided prayers from the local
 * database, one child page controller per prayer. onContextAvailable builds an Rx stream that
 * joins prayers with users, feeds, guided items, subscriptions and the set of loaded background
 * images into PrayerData, and publishes it into allActivePrayers. loadPrayers and
 * onPrayersSelected read that relay's current value into `prayers`, whose order matches the pager
 * positions and the adapter's id list. Page changes drive the background crossfade, image
 * preloading and viewed-prayer tracking, while a Handler-driven one-second timer counts praying
 * time, auto-advances pages and finally shows a finished overlay. Leaving the foreground reports
 * the viewed prayers and the elapsed time through NetworkService, at most once per foreground
 * period.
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
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.datamodel.User
import com.misaren.db.FeedTable
import com.misaren.db.GuidedTable
import com.misaren.db.PrayerTable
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
import com.uber.autodispose.AutoDispose
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date
import kotlin.math.min

/**
 * Acts as SelectPrayerListener, receiving the filter chosen on a selection screen, and as
 * PrayerTimerSetListener, receiving the duration from the timer modal opened by btnTimer.
 */
class GuidedPrayNowController : BaseInjectedController<ControllerGuidedPrayNowBinding>(), SelectPrayerListener, PrayerTimerSetListener, SupportsGlide {

    override val glideSupport = GlideSupport(this)
    override val layoutResId = R.layout.controller_guided_pray_now
    override val hasToolbar = false
    override val locksDrawer = true

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState for the fields that are
     * not controller args.
     */
    companion object {
        private const val KEY_PRAYER_ID = "GuidedPrayNowController.currentPrayerId"
        private const val KEY_PRAYER_POS = "GuidedPrayNowController.currentPrayerPos"
        private const val KEY_GUIDED_ID = "GuidedPrayNowController.guidedId"
        private const val KEY_GUIDED_TITLE = "GuidedPrayNowController.guidedTitle"

        /**
         * contentType and both ids go into ControllerArg-delegated properties, while guided,
         * prayerId and prayerPos are plain fields. A null prayerId or prayerPos keeps the default
         * of 0.
         */
        fun instance(
                contentType: Content,
                guided: Guided,
                localContentId: Any?,
                remoteContentId: Any?,
                prayerId: Long?,
                prayerPos: Int?
        ): GuidedPrayNowController {
            val controller = GuidedPrayNowController()
            controller.contentType = contentType
            // Ids are kept as strings. idsMatchContent and the header lookups parse them with
            // toLong, so they must be numeric, except for Content.TAG, where localContentId holds
            // the tag text itself.
            controller.localContentId = localContentId?.toString()
            controller.remoteContentId = remoteContentId?.toString()
            // guided is not a controller arg, so onSaveInstanceState copies its id and title into
            // savedGuidedId and savedGuidedTitle, which are used wherever guided is null.
            controller.guided = guided
            prayerId?.let { controller.currentPrayerId = it }
            prayerPos?.let { controller.currentPrayerPos = it }
            Log.w("currentPrayerPos1","pos: "+controller.currentPrayerPos)
            return controller
        }
    }

    private var contentType: Content by ControllerArg(EnumArgSerializer { Content.valueOf(it) })
    private var localContentId by ControllerArg<String?>()
    private var remoteContentId by ControllerArg<String?>()
    private var currentPrayerId: Long = 0
    /**
     * Pager position to open first. setPrayers jumps to it only when it is non-zero, because 0 is
     * already the pager's default.
     */
    private var currentPrayerPos = 0;
    private var guided: Guided? = null
    private var savedGuidedId: Long? = null
    private var savedGuidedTitle: String? = null

    private lateinit var backgroundDrawable: CrossfadeDrawable
    private lateinit var gestureDetector: GestureDetector

    /**
     * Prayers currently shown, in pager order. Index i here is the prayer at page i and the id at
     * position i in PrayerAdapter.
     */
    private var prayers: List<PrayerData> = PlaceholderList()
    /**
     * Starts as a PlaceholderList so callers can tell "not loaded yet" (`is PlaceholderList`)
     * apart from a real, possibly empty, result.
     */
    private val allActivePrayers = BehaviorRelay.createDefault<List<PrayerData>>(placeholderList())
    private var allGuided: List<Guided> = listOf()
    private var allUsers: List<User> = listOf()
    private var allFeeds: List<Feed> = listOf()
    /**
     * Last selection from onPrayersSelected. A non-empty selection makes willBecomeForeground pop
     * the controller when every prayer has disappeared.
     */
    private var selection: List<SelectPrayerSelection>? = null
    private var autoAdvanceCount = 0
    private var hasAttemptedPayloadFetch = false
    /**
     * Set by presentModal so that leaving the foreground for one of this controller's own modals
     * neither ends nor logs the session. It is cleared on return and on activity pause.
     */
    private var backgroundedForPresentation = false
    /**
     * Insertion-ordered and deduplicated, so revisiting a page does not report the same prayer
     * twice in logPrayers.
     */
    private val viewedPrayers = LinkedHashSet<PrayerData>()
    private lateinit var prayerAdapter: PrayerAdapter
    /**
     * Image URLs that the background CrossfadeDrawable reported as loaded. Each change re-runs the
     * mapping in onContextAvailable and updates isImageLoaded.
     */
    private val loadedImages = BehaviorRelay.createDefault<Set<String>>(setOf())
    private var finalPrayerTrackCompleted = false

    /**
     * A duration of 0 is ignored by onTimerSet, and Int.MIN_VALUE starts the timer state without
     * ticking. Any negative value shows the infinity icon instead of a countdown, and togglePaused
     * does not resume ticking for it.
     */
    private var timeToPray: Int = 0 // seconds
    private var elapsedPrayingTime: Int = 0
    private var isContinuationSession = false

    private val handler = Handler()
    private val hideDecoratorRunnable = Runnable { animateDecorShown(false) }
    /**
     * Lazy so the runnable can post itself. Each run adds one second and reposts only while time
     * remains, then calls onTimerTick. With timeToPray = 3, runs 1 and 2 repost, and run 3 stops
     * the chain and lets onTimerTick show the finished overlay.
     */
    private val updateTimerRunnable: Runnable by lazy {
        Runnable {
            elapsedPrayingTime += 1
            if (elapsedPrayingTime < timeToPray) {
                handler.postDelayed(updateTimerRunnable, 1000)
            }
            onTimerTick()
        }
    }

    /**
     * INITIALIZED until a timer is set. After that it alternates between TIMER_STARTED and
     * TIMER_PAUSED through togglePaused and onActivityPaused.
     */
    private var state = State.INITIALIZED

    /**
     * Reset by onForeground at every new foreground period. logPrayers measures the elapsed
     * seconds from this value.
     */
    private var prayerStartDate: Date = Date()
    /**
     * Starts true so the first onForeground call begins a session and tracks its start.
     */
    private var isBackgrounded = true;

    /**
     * Shared with PrayerAdapter and its pages so they follow header/footer visibility.
     * animateDecorShown is the only writer.
     */
    private val decorShown = BehaviorRelay.createDefault(true)

    private val networkService: NetworkService by inject { networkService }
    private val accountManager: AccountManager by inject { accountManager }
    private val db: StorIOSQLite by inject { db }
    private val notificationAudioPlayer: NotificationAudioPlayer by inject { notificationAudioPlayer }
    private val analyticsManager: AnalyticsManager by inject { analyticsManager }

    private var isDark = true

    /**
     * Runs before any view exists. It sets the dark theme and wires the database streams into
     * allActivePrayers for the controller's whole lifetime.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(forEditing = false)
        // combineLatest emits only after each of the four queries has produced a first list, then
        // again on any table change. doOnNext caches the lists in fields that setEmptyViewVisible
        // uses for header names.
        val guidedUsersFeedsAndSubs = Flowable.combineLatest(
                db.getListAsFlowable(Guided::class.java, GuidedTable.ALL_QUERY),
                db.getListAsFlowable(User::class.java, UserTable.ALL_QUERY),
                db.getListAsFlowable(Feed::class.java, FeedTable.ALL_QUERY),
                db.getListAsFlowable(Subscription::class.java, SubscriptionTable.forUser(accountManager.accountId(), SubscriptionStatus.SUBSCRIBED)),
                CombineQuadruple()
        ).doOnNext {
            allGuided = it.first
            allUsers = it.second
            allFeeds = it.third
        }
        Flowable.combineLatest(
                db.getListAsFlowable(Prayer::class.java, PrayerTable.statusGuidedQuery(PrayerStatus.ACTIVE,PrayerType.GUIDED, accountManager.settings?.prayerListSortOrder,guided?.id ?: savedGuidedId)),
                guidedUsersFeedsAndSubs,
                loadedImages.toFlowable(BackpressureStrategy.LATEST),
                CombineTriple()
        ).map { tripleList ->
            val allPrayers = tripleList.first
            val allGuided = tripleList.second.first
            val allUsers = tripleList.second.second
            val allFeeds = tripleList.second.third
            val allSubs = tripleList.second.fourth
            val loadedImages = tripleList.third

            // sortedBy is stable, so prayers with equal status keep the order of the database
            // query.
            allPrayers.sortByProperty { it.status }.map { prayer ->
                val isImageLoaded = prayer.images.isNotEmpty() && loadedImages.contains(prayer.images.first())
                when (prayer.type) {
                    PrayerType.MINE -> PrayerData(prayer, isImageLoaded)
                    PrayerType.GROUP -> {
                        // Null id lists count as empty. A user matches when their local id is in
                        // the local list or their remote id is in the remote list.
                        val prayedIds = prayer.prayerForLocalIds ?: emptyList<Long>()
                        val prayedRemoteIds = prayer.prayerForIds ?: emptyList<Long>()
                        val prayedFor = allUsers.filter { it._id in prayedIds || it.id in prayedRemoteIds }
                        PrayerData(prayer, isImageLoaded, prayerFor = prayedFor)
                    }
                    PrayerType.RECEIVED ->{
                        // && binds tighter than ||, so a user matches on the local-id pair or on
                        // the remote-id pair. find returns the first such user, or null.
                        val user = allUsers.find { it._id != null && it._id == prayer.ownerLocalId || it.id != null && it.id == prayer.ownerId }
                        PrayerData(prayer, isImageLoaded, sharer = user)
                    }

                    PrayerType.FEED ->{
                      Log.w("enter","this is feed")
                        // ownerId is looked up both as a feed id and as a guided id. The
                        // subscription matches when its feedId equals the prayer's ownerId.
                        val feed = allFeeds.find { it.id == prayer.ownerId }
                        val guided = allGuided.find { it.id==prayer.ownerId }
                        val sub = allSubs.find { prayer.ownerId != null && it.feedId == prayer.ownerId }
                        PrayerData(prayer, isImageLoaded,feed=feed,subscription = sub,guided = guided)

                    }
                    PrayerType.GUIDED ->{
                        Log.w("enter","this is guided")
                        val guided = allGuided.find { it.id==prayer.ownerId }
                        val sub = allSubs.find { prayer.ownerId != null && it.feedId == prayer.ownerId }
                        PrayerData(prayer, isImageLoaded,subscription = sub,guided = guided)

                    }
                    PrayerType.SHARED ->{
                        Log.w("enter","this is guided")
                        val user = allUsers.find { it._id != null && it._id == prayer.ownerLocalId || it.id != null && it.id == prayer.ownerId }
                        PrayerData(prayer, isImageLoaded, sharer = user)
                    }
                }
            }
        }.observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .bindTo(allActivePrayers)
    }



    /**
     * Does nothing without a view. It fills `prayers` from allActivePrayers by content type and
     * ids, then shows the empty view or hands the list to the adapter.
     */
    private fun loadPrayers() {
        val views = views ?: return

        Log.w("enter", "enter 5 - "+(networkService.isFetchingPayload.current
                || networkService.lastPayloadFetch == null && !hasAttemptedPayloadFetch).toString())
        Log.w("enter", "enter 6")
        // Data not loaded yet. BehaviorRelay replays its current value, so take(1) fires right
        // away with the current list, posted to the main thread. loadPrayers then runs again and
        // repeats this check until real data arrives, with the spinner showing meanwhile.
        if (allActivePrayers.current is PlaceholderList<*>) {
            Log.w("enter", "enter 7")
            views.progressBar.visibility = View.VISIBLE
            views.progressBar.startAnimation()
            setEmptyViewVisible(false)
            allActivePrayers.take(1).observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe {
                        loadPrayers()
                    }
            return
        }
        Log.w("enter", "enter 8")

        Log.w("enter", "enter 8 "+allActivePrayers)
        // Without ids, the filter keeps prayers by type, and ALL or GUIDED keep everything. With
        // ids, it matches the related group, feed, sharer or guided item, or for ALL/MINE the
        // prayer itself. For example, Content.FEED with remoteContentId "7" keeps only prayers
        // whose feed has remote id 7.
        prayers = allActivePrayers.current.filter {
            if (localContentId == null && remoteContentId == null) {
                when (contentType) {
                    Content.GROUP -> it.prayer.type == PrayerType.GROUP
                    Content.FEED -> it.prayer.type == PrayerType.FEED
                    Content.RECEIVED -> it.prayer.type == PrayerType.RECEIVED
                    Content.TAG -> it.prayer.tags.isNotEmpty()
                    Content.MINE -> it.prayer.type == PrayerType.MINE
                    else -> true
                }
            } else {
                when (contentType) {
                    Content.GROUP -> it.group?.run { idsMatchContent(this._id,this.id)  } ?: false
                    Content.FEED -> it.feed?.run { idsMatchContent(this._id,this.id) } ?: false
                    Content.RECEIVED -> it.sharer?.run { idsMatchContent(this._id,this.id)  } ?: false
                    Content.GUIDED -> it.guided?.run { idsMatchContent(this._id,this.id)  } ?: false
                    Content.TAG -> it.prayer.tags.contains(localContentId)
                    else -> idsMatchContent(it.prayer._id,it.prayer.id)

                }
            }
        }
        Log.w("enter", "enter 9 "+prayers.isEmpty())
        // A specific item was requested but nothing matched, so the controller removes itself and
        // shows the content-unavailable alert instead of an empty pager.
        if ((localContentId != null || remoteContentId != null) && prayers.isEmpty()) {

            Log.w("enter", "enter 10")
            router.popController(this)
            // Notify the user that the requested content is not available
            PopupAlertController.handleContentUnavailable(existingAlert = null, popupRouter = popupRouter)

        } else {

            Log.w("enter", "enter 11")

            Log.w("enter", "enter 12 "+prayers)
            views.progressBar.visibility = View.GONE
            views.progressBar.stopAnimation()
            // The spinner stops and the empty view matches the result, so the pager and the empty
            // message never show together.
            setEmptyViewVisible(prayers.isEmpty())

            Log.w("enter", "enter 12")
            setPrayers(prayers.toMutableList())
            Log.w("enter", "enter 13")

        }
    }

    /**
     * Builds the background, the gestures, the pager and its adapter, and the button handlers. Any
     * `prayers` restored before this point are handed to the new adapter.
     */
    override fun onViewCreated(view: View, views: ControllerGuidedPrayNowBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        val request = ControllerRequestManager.with(this)
        val background = ContextCompat.getDrawable(view.context, R.drawable.background_all_black)!!
        // Each URL the drawable finishes loading is added to loadedImages, which feeds back into
        // the prayer stream.
        backgroundDrawable = CrossfadeDrawable(request, background, views.root) {
            loadedImages.current = loadedImages.current + it
        }
        views.root.background = backgroundDrawable


        // A single tap toggles the header and footer. Returning true reports the tap as handled.
        gestureDetector = GestureDetector(applicationContext, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent) = true.apply {
                animateDecorShown(!decorShown.current)
            }
        })

        // Hides the decor five seconds after the view is created if it is still shown.
        // animateDecorShown returns early once the view is gone.
        Handler().postDelayed({
            if (decorShown.current == true) {
                animateDecorShown(!decorShown.current)
            }
        },5000L )

        // "always" starts descriptions expanded with no button, and "never" shows no button. Any
        // other value, including a missing setting, shows the expand button.
        val showDescription = accountManager.settings?.showDescription ?: ""
        val alwaysShowDescription = showDescription == "always"
        val showExpandableButton = showDescription != "always" && showDescription != "never"
        prayerAdapter = PrayerAdapter(
                host = this,
                activePrayers = allActivePrayers,
                startExpanded = alwaysShowDescription,
                decoratorShown = decorShown,
                showExpandButton = showExpandableButton,
                onTouchListener = { gestureDetector.onTouchEvent(it) },
                viewImageListener = {
                    this.presentModal(navigatorFactory.imageViewerGalleryNavigator(it, 0, Style.GREEN))
                }
        )
        // The pager is rebuilt with a view, so a list that already exists must be pushed to the
        // new adapter. Every shown prayer is expected to have a local _id.
        if (prayers.isNotEmpty()) {
            prayerAdapter.setPrayerIds(prayers.map { it.prayer._id!! })
        }
        views.viewPager.adapter = prayerAdapter

        views.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // The scroll offset drives both the header fade in the adapter and the crossfade
            // between the current and next backgrounds.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                prayerAdapter.onPageScrolled(position, positionOffset)
                setBackgroundDrawables(position, positionOffset)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Starting a swipe hides the decor so it does not cover the pages while they move.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    animateDecorShown(false)
                }
            }

            override fun onPageSelected(position: Int) {
                this@GuidedPrayNowController.onPageSelected(position)
            }
        })

        // Header colors follow isDark, which starts true. btnChangeMode repeats this logic after
        // each toggle.
        val headerNameColor = if (isDark) Color.WHITE else Color.parseColor("#0A1D29")
        val headerTypeColor = Color.parseColor(if (isDark) "#95F3F4F4" else "#950A1D29")
        views.tvHeaderTypeTop.setTextColor(headerTypeColor)
        views.tvHeaderNameTop.setTextColor(headerNameColor)
        views.tvHeaderTypeTop.text = "Guided prayers"
        views.tvHeaderNameTop.text = guided?.title ?: savedGuidedTitle

        views.btnAddPrayer.setOnClickListener {
            this.presentModal(navigatorFactory.createPrayerNavigator(null,null,true))
        }

        views.goBack.setOnClickListener {
            displayNotificationsAndPop()
        }

        views.btnEditPrayer.setOnClickListener {
        }

        views.btnChangeMode.setOnClickListener {

            // The new background is chosen from the mode in force before the toggle, and isDark is
            // flipped only afterwards.
            val newBackground = if(isDark){

                CrossfadeDrawable(ControllerRequestManager.with(this),
                        ContextCompat.getDrawable(view.context, R.drawable.bg_pray_now_guided)!!, views.root) { }
            }else{
                CrossfadeDrawable(ControllerRequestManager.with(this),
                        ContextCompat.getDrawable(view.context, R.drawable.background_all_black)!!, views.root) { }
            }

            backgroundDrawable = newBackground
            views.root.background = newBackground
            // The new drawable starts without URLs, so the current page's image is applied again
            // with a zero offset.
            setBackgroundDrawables(views.viewPager.currentItem, 0f)

            isDark = !isDark
            val modeBtnImg     = if(isDark) R.drawable.light_mode else R.drawable.dark_mode
            val timeBtnImg     = if(isDark) R.drawable.timer_light_mode else R.drawable.timer_dark_mode
            val backBtnImg     = if(isDark) R.drawable.left_btn else R.drawable.left_btn_dark
            val footerImg      = if(isDark) R.drawable.pray_now_guided_bottom_black else R.drawable.pray_now_guided_bottom_ligth
            val topFadeImg     = if(isDark) R.drawable.top_fade_dark else R.drawable.top_fade_light
            val topBgFadeImg   = if(isDark) R.drawable.top_bg_dark else R.drawable.top_bg_light
            val headerNameColor = if(isDark) Color.WHITE else Color.parseColor("#0A1D29")
            val headerTypeColor = Color.parseColor(if (isDark) "#95F3F4F4" else "#950A1D29")
            val playPauseColor  =  if(isDark) Color.WHITE else Color.BLACK

            views.tvHeaderTypeTop.setTextColor(headerTypeColor)
            views.tvHeaderNameTop.setTextColor(headerNameColor)
            views.btnChangeMode.setImageResource(modeBtnImg)
            views.btnTimer.setImageResource(timeBtnImg)
            views.goBack.setImageResource(backBtnImg)
            views.btnPlayPause.setColorFilter(playPauseColor, PorterDuff.Mode.SRC_IN)
            views.tvTimer.setTextColor(headerNameColor)
            views.footer.setBackgroundResource(footerImg)
            views.topFade.setImageResource(topFadeImg)
            views.topHeaderFade.setImageResource(topBgFadeImg)

            // Pages already built keep their own colors, so the adapter pushes the new mode to the
            // current page and its neighbours.
            prayerAdapter.switchDarkMode(isDark)
        }

        views.btnTimer.setOnClickListener {
            // The timer modal starts from the current duration. presentModal sets
            // backgroundedForPresentation, so opening it does not end the session.
            presentModal(navigatorFactory.prayerTimerNavigator(this, timeToPray))
        }

        views.tvTimer.setOnClickListener { views.btnTimer.callOnClick() }

        views.btnPlayPause.setOnClickListener {
            togglePaused()
        }

        // Returns the detector's result. With SimpleOnGestureListener, only the single tap is
        // consumed, and other touches still reach the pager for swiping.
        views.viewPager.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        // Applies the initial timer and play/pause visibility for the current state, such as after
        // the view is recreated.
        updateViewForState()
    }

    // Drops prayers that are no longer among the active prayers
    private fun ensureAllPrayersValid() {
        val activePrayers = allActivePrayers.current
        val prayerCount = prayers.size
        prayers = prayers.mapNotNull { p -> activePrayers.find { it.prayer._id == p.prayer._id } }
        if (prayerCount != prayers.size) {
            prayerAdapter.setPrayerIds(prayers.map { it.prayer._id!! })
        }
    }

    override fun onPrayersSelected(selectedObjects: List<SelectPrayerSelection>) {
        // Same waiting pattern as loadPrayers. The selection is applied again once the relay holds
        // real data.
        if (allActivePrayers.current is PlaceholderList<*>) {
            allActivePrayers.take(1).observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe {
                        onPrayersSelected(selectedObjects)
                    }
            return
        }

        this.selection = selectedObjects
        if (selectedObjects.isNotEmpty()) {
            val prayerIds = mutableListOf<Long>()
            val tags = mutableListOf<String>()
            val userIds = mutableListOf<Long>()
            val groupIds = mutableListOf<Long>()
            val feedIds = mutableListOf<Long>()
            val prayerTypes = mutableListOf<PrayerType>()
            var showPrivate: Boolean = false
            selectedObjects.forEach {
                when (it) {
                    is SelectPrayerSelection.Prayer -> prayerIds.add(it.id)
                    is SelectPrayerSelection.Tag -> tags.add(it.tag)
                    is SelectPrayerSelection.User -> userIds.add(it.id)
                    is SelectPrayerSelection.Group -> groupIds.add(it.id)
                    is SelectPrayerSelection.Feed -> feedIds.add(it.id)
                    is SelectPrayerSelection.PrayerType -> it.type?.let { prayerTypes.add(it) } ?: run { showPrivate = true }
                    else -> Unit
                }
            }

            prayers =
                    allActivePrayers.current
                            .filter {
                                val prayer = it.prayer
                                // A prayer stays when any single criterion matches. Received,
                                // group and feed prayers are matched by their local owner id
                                // against the chosen user, group or feed ids.
                                showPrivate
                                        || prayerIds.contains(prayer._id)
                                        || prayerTypes.contains(prayer.type)
                                        || prayer.tags.intersect(tags).isNotEmpty()
                                        || prayer.type == PrayerType.RECEIVED && userIds.contains(prayer.ownerLocalId)
                                        || prayer.type == PrayerType.GROUP && groupIds.contains(prayer.ownerLocalId)
                                        || prayer.type == PrayerType.FEED && feedIds.contains(prayer.ownerLocalId)
                            }
        } else {
            // An empty selection means no filtering, so all active prayers are shown.
            prayers = allActivePrayers.current
        }
        setPrayers(prayers.toMutableList())
        // Assigning the adapter again makes the pager rebuild its pages for the new list.
        views?.viewPager?.adapter = prayerAdapter
    }

    /**
     * For ALL and MINE, an empty list shows the add-your-first-prayer prompt and button. Other
     * types show a typed header and a message for that content. The header is hidden again
     * whenever the view is not empty.
     */
    private fun setEmptyViewVisible(visible: Boolean) {
        val views = views ?: return
        // showNonPrayers implies visible, so the first branch below covers an empty ALL/MINE list
        // and the second covers every other empty list.
        val showNonPrayers = visible && (contentType == Content.ALL || contentType == Content.MINE)
        views.emptyViewHeader.gone = true

        if (visible && showNonPrayers) {
            views.tvEmptyView.text = Spans("Add your first prayer to use the ")
                    .appendSpans("Pray Now", Span.Font(views.context, R.font.brandon_text_medium))
                    .appendSpans(" feature.")
        } else if (visible && !showNonPrayers) {
            val text = when (contentType) {
                Content.GROUP -> {
                    views.tvHeaderType.text = "GROUP"
                    "There are currently\nno prayers in\nthis group."
                }

                Content.FEED -> {
                    views.tvHeaderType.text = "GUIDED PRAYERS"
                    // The feed title is looked up by the numeric remote id from the arguments. If
                    // nothing matches, the header name is null.
                    views.tvHeaderName.text = allFeeds.find {  remoteContentId?.toLong() == it.id }?.title?.toUpperCase()
                    "There are currently\nno prayers in\nthis feed."
                }

                Content.RECEIVED -> {
                    views.tvHeaderType.text = "SHARED BY"
                    views.tvHeaderName.text = allUsers.find { idsMatchContent(it._id,it.id) }?.displayName()?.toUpperCase()
                    "There are currently no prayers shared by\nthis person."
                }

                // The top header also takes the guided title, overriding the one set from guided
                // or savedGuidedTitle in onViewCreated.
                Content.GUIDED ->{
                    views.tvHeaderType.text = "GUIDED PRAYERS"
                    views.tvHeaderName.text = allGuided.find { remoteContentId?.toLong() == it.id  }?.title?.toUpperCase()
                    Log.w("GUIDED","enter here "+allGuided.find { remoteContentId?.toLong() == it.id  }?.title?.toUpperCase())
                    views.tvHeaderNameTop.text = allGuided.find { remoteContentId?.toLong() == it.id  }?.title
                    "There are currently\nno prayers in\nthis guide."
                }

                else -> {
                    views.tvHeaderType.text = "TAG"
                    views.tvHeaderName.text = localContentId?.toUpperCase()
                    views.tvHeaderNameTop.text = localContentId
                    "There are currently no prayers with this tag."
                }
            }

            views.tvEmptyView.text = Spans(text,
                    Span.Font(views.context, R.font.brandon_text_light_italic),
                    Span.TextSize(views.context, 32F),
                    Span.Color(Color.parseColor("#112735")))

            views.emptyViewHeader.gone = false
        }

        // The add-prayer button and hint appear only in the ALL/MINE empty case.
        views.tvEmptyView.gone = !visible
        views.btnAddPrayer.gone = !showNonPrayers
        views.tvAddAPrayer.gone = !showNonPrayers
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Stops a pending auto-hide so it does not run against a detached view.
        handler.removeCallbacks(hideDecoratorRunnable)
    }

    /**
     * Back is always consumed. If no child router handled it, the controller pops itself.
     */
    override fun handleBack(): Boolean {
        if (!super.handleBack()) {
            displayNotificationsAndPop()
        }
        return true
    }

    /**
     * Coming back from its own modal only clears the flag, without starting a new tracked session.
     * Then the list is loaded, or revalidated against the latest active prayers.
     */
    override fun willBecomeForeground() {
        super.willBecomeForeground()

        Log.w("enter", "enter 1")
        if (!backgroundedForPresentation) {
            onForeground()
        } else {
            backgroundedForPresentation = false
        }
        Log.w("enter", "enter 2")

        if (prayers.isEmpty()) {
            Log.w("enter", "enter 3 prayers.isEmpty")
            loadPrayers()
        } else {
            Log.w("enter", "enter 4 prayers.is notEmpty")
            ensureAllPrayersValid()

            // Every prayer has disappeared. With a selection, or for ALL/MINE opened with ids, the
            // controller pops. Without ids, or for the other content types, it shows the empty
            // view.
            if (prayers.isEmpty()) {
                if (selection?.isNotEmpty() == true) {
                    router.popController(this)
                } else if ((localContentId == null && remoteContentId == null) || contentType != Content.ALL && contentType != Content.MINE ) {
                    setEmptyViewVisible(true)
                } else {
                    router.popController(this)
                }
            }
        }
        // The background is applied again for the current page after the list may have changed.
        setBackgroundDrawables(views?.viewPager?.currentItem ?: 0, 0f)

    }

    override fun didBecomeForeground() {
        super.didBecomeForeground()

        // Low-profile system UI and keep-screen-on apply only while this controller is in the
        // foreground.
        setImmersiveMode(true)
    }

    override fun willLeaveForeground() {
        super.willLeaveForeground()
        // Ends the tracked session unless the departure is for one of this controller's own
        // modals.
        onBackground()

        setImmersiveMode(false)
    }

    override fun didLeaveForeground() {
        super.didLeaveForeground()

        // The decor hides once the controller is fully out of the foreground, so it does not come
        // back already shown.
        animateDecorShown(false)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        onForeground()
    }

    /**
     * The flag is cleared first so that an activity pause logs the session even while a modal is
     * up. A running timer is paused and its pending tick removed.
     */
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        backgroundedForPresentation = false
        if (state == State.TIMER_STARTED) {
            state = State.TIMER_PAUSED
            handler.removeCallbacks(updateTimerRunnable)
            updateViewForState()
        }

        onBackground()
    }

    /**
     * The guard makes repeated resume/foreground callbacks start only one session per foreground
     * period.
     */
    private fun onForeground() {
        if (isBackgrounded) {
            isBackgrounded = false
            prayerStartDate = Date()
            analyticsManager.trackPrayNowModeStarted()
        }
    }

    /**
     * The flag check prevents duplicate logs, and presentation departures are skipped.
     */
    private fun onBackground() {
        if (!isBackgrounded && !backgroundedForPresentation) {
            isBackgrounded = true
            logPrayers()
        }
    }

    /**
     * The flag is set before super so that any leave-foreground callback caused by the
     * presentation already sees it.
     */
    override fun presentModal(navigator: Navigator<*>, animated: Boolean) {
        backgroundedForPresentation = true
        super.presentModal(navigator, animated)
    }

    override fun onViewDestroyed(view: View) {
        super.onViewDestroyed(view)
        // The adapter is detached from the destroyed view's pager.
        views?.viewPager?.adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending tick, which would otherwise keep running after destruction.
        handler.removeCallbacks(updateTimerRunnable)
    }

    /**
     * The guided id is written only when known. onRestoreInstanceState checks containsKey before
     * reading it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_PRAYER_ID, currentPrayerId)
        outState.putInt(KEY_PRAYER_POS, currentPrayerPos)
        (guided?.id ?: savedGuidedId)?.let { outState.putLong(KEY_GUIDED_ID, it) }
        outState.putString(KEY_GUIDED_TITLE, guided?.title ?: savedGuidedTitle)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // When the bundle lacks a key, the current field value is kept.
        currentPrayerId = savedInstanceState.getLong(KEY_PRAYER_ID, currentPrayerId)
        currentPrayerPos = savedInstanceState.getInt(KEY_PRAYER_POS, currentPrayerPos)
        if (savedInstanceState.containsKey(KEY_GUIDED_ID)) {
            savedGuidedId = savedInstanceState.getLong(KEY_GUIDED_ID)
        }
        savedGuidedTitle = savedInstanceState.getString(KEY_GUIDED_TITLE)
    }

    /**
     * Pager pages are child controllers too, so only children of other types count as foreground
     * children.
     */
    override fun hasForegroundChildren(): Boolean {
        val routerTransactions = childRouters.flatMap { it.backstack }
        return routerTransactions.any { it.controller !is GuidedPrayNowPageController }
    }

    /**
     * Passes the first image of the current and the next prayer, plus the scroll offset, to the
     * crossfading background. Positions past the end give null URLs.
     */
    private fun setBackgroundDrawables(position: Int, positionOffset: Float) {
        if (prayers.isEmpty()) return
        val current = prayers.getOrNull(position)?.prayer?.images?.firstOrNull()
        val next = prayers.getOrNull(position + 1)?.prayer?.images?.firstOrNull()
        backgroundDrawable.setURLs(current, next, positionOffset)
    }

    /**
     * The adapter ids come from the `prayers` field, which both callers assign just before
     * calling. The current position is then marked viewed and its neighbours' images are
     * preloaded.
     */
    private fun setPrayers(prayers: MutableList<PrayerData>) {
        val prayerSortOrder = accountManager.settings?.prayNowSortOrder
                ?: PrayerSortOrder.SHUFFLE
        Log.w("enter", "enter 14")
        prayerAdapter.setPrayerIds(this.prayers.map { it.prayer._id!! })
        onPageSelected(currentPrayerPos)
        if (currentPrayerPos !=0){
            Log.w("currentPrayerPos", "posSel = "+currentPrayerPos)
            views?.viewPager?.setCurrentItem(currentPrayerPos,false)
        }
    }

    /**
     * Reports the viewed prayers to the server, grouped by type, with the seconds since
     * prayerStartDate. For example, a start 95,500 ms ago reports 95. The completion runs on
     * success, on error, or right away when the log is skipped.
     */
    private fun logPrayers(completion: (() -> Unit)? = null) {
        if (backgroundedForPresentation || finalPrayerTrackCompleted) {
            completion?.invoke()
            return
        }
        analyticsManager.trackPrayNowModeEnded()

        // Only prayers with a remote id are reported. The sharer list leaves out prayers whose
        // sharer has no remote id, so it can be shorter than the shared-prayer id list.
        val prayerIdsForSharers = viewedPrayers.filter { it.prayer.type == PrayerType.MINE }.mapNotNull { it.prayer.id }
        val sharedPrayerIdsForSharers = viewedPrayers.filter { it.prayer.type == PrayerType.RECEIVED && it.prayer.id != null }.map { it.prayer.id!! }
        val sharedPrayerSharerIds = viewedPrayers.filter { it.prayer.type == PrayerType.RECEIVED && it.prayer.id != null }.mapNotNull { it.sharer?.id }
        val groupPrayerIds = viewedPrayers.filter { it.prayer.type == PrayerType.GROUP }.mapNotNull { it.prayer.id }
        // A feed prayer is reported only when it has both a remote id and an ownerId. ownerId is
        // sent as feedId.
        val prayedForFeedPrayers = viewedPrayers.filter { it.prayer.type == PrayerType.FEED && it.prayer.id != null && it.prayer.ownerId != null }.map { RetrofitService.PrayedForFeedPrayer(prayerId = it.prayer.id!!, feedId = it.prayer.ownerId!!) }
        val prayerIdsForFeedSubscribers = prayedForFeedPrayers.map { it.prayerId }
        val elapsedTime = (System.currentTimeMillis() - prayerStartDate.time) / 1000

        // The last flag is true only for the first report of this controller. After it,
        // isContinuationSession is true and later reports send false.
        networkService.logPrayer(sharedPrayerSharerIds, prayerIdsForSharers, sharedPrayerIdsForSharers, groupPrayerIds, prayerIdsForFeedSubscribers, elapsedTime, prayedForFeedPrayers, !isContinuationSession)
                .subscribe(
                        { completion?.invoke() },
                        { completion?.invoke() }
                )
        isContinuationSession = true
    }



    /**
     * Marks the page viewed and preloads the backgrounds of up to five following pages and of the
     * previous page. For example, position 3 of 6 preloads 4 and 5 plus 2, and position 5 of 6
     * gives an empty range and preloads only 4.
     */
    private fun onPageSelected(position: Int) {
        markPrayerViewed(position)

        var preloadUrls = (position + 1..min(position + 5, prayers.size - 1)).mapNotNull {
            prayers.getOrNull(it)?.prayer?.images?.firstOrNull()
        }
        // add the url for the previous page
        if (position > 0) {
            prayers.getOrNull(position - 1)?.prayer?.images?.firstOrNull()?.let { preloadUrls = preloadUrls + it }
        }
        backgroundDrawable.preloadURLs(preloadUrls)
    }



    /**
     * Out-of-range positions are ignored, and the set ignores repeats.
     */
    private fun markPrayerViewed(position: Int) {
        prayers.getOrNull(position)?.let {
            viewedPrayers.add(it)
        }
    }

    /**
     * A value of 0 is ignored. Any other value restarts the count from zero and removes a pending
     * tick before scheduling a new one. Int.MIN_VALUE sets the started state but never ticks. A
     * newly set timer also reveals the decor so the countdown is visible.
     */
    override fun onTimerSet(value: Int) {
        if (value == 0) return

        handler.removeCallbacks(updateTimerRunnable)
        state = State.TIMER_STARTED
        timeToPray = value
        elapsedPrayingTime = 0

        if (value != Int.MIN_VALUE) {
            handler.postDelayed(updateTimerRunnable, 1_000)
        }
        updateViewForState()
        if(decorShown.current == false){
            animateDecorShown(!decorShown.current)
        }

    }

    private fun displayNotificationsAndPop() {
        router.popController(this)
    }

    /**
     * Refreshes the timer views, then the play/pause button: hidden before a timer exists, a pause
     * icon while running and a play icon while paused.
     */
    private fun updateViewForState() {
        val views = views ?: return

        updateTimerViews()

        val playPauseColor = if (isDark) Color.WHITE else Color.BLACK
        views.btnPlayPause.setColorFilter(playPauseColor, PorterDuff.Mode.SRC_IN)
        when (state) {
            State.INITIALIZED -> views.btnPlayPause.visibility = View.GONE
            State.TIMER_STARTED -> {
                views.btnPlayPause.visibility = View.VISIBLE
                views.btnPlayPause.setImageResource(R.drawable.ic_pause)
            }
            State.TIMER_PAUSED -> {
                views.btnPlayPause.visibility = View.VISIBLE
                views.btnPlayPause.setImageResource(R.drawable.ic_play)
            }
        }
    }

    /**
     * Runs once per second from updateTimerRunnable. When time is up, it fades in a finished
     * overlay on the controller's root view (tapping it pops) and plays the finished notification.
     * Otherwise it can auto-advance to the next page.
     */
    fun onTimerTick() {
        val views  = views ?: return
        val settings = accountManager.settings ?: return
        updateTimerTextView(views)
        if (elapsedPrayingTime >= timeToPray) {
            // The controller's root view must be a ViewGroup for the overlay to be added to it.
            val parent = view as ViewGroup

            val inflater = LayoutInflater.from(parent.context)
            val finishedOverlay = inflater.inflate(R.layout.overlay_praying_finished, parent, false)
            finishedOverlay.alpha = 0F
            finishedOverlay.setOnClickListener { displayNotificationsAndPop() }
            parent.addView(finishedOverlay)


            ObjectAnimator
                    .ofFloat(finishedOverlay, View.ALPHA, 1F)
                    .setDuration(300)
                    .start()

            if (settings.finishedPrayingNotificationVibrate) {
                notificationAudioPlayer.vibrate()
            }
            notificationAudioPlayer.playSound(nextPrayer = false, settings.finishedPrayingNotificationSound)
        } else if (prayerAdapter.count > 1 && settings.advanceAutomatically) {
            // Advances every howLongPerPrayer seconds, so with 30 it moves at 30 s, 60 s and so
            // on. howLongPerPrayer must be non-zero, because Int % 0 throws ArithmeticException.
            // After the last page it wraps to page 0.
            if (elapsedPrayingTime % settings.howLongPerPrayer == 0) {
                if (settings.nextPrayerNotificationVibrate) {
                    notificationAudioPlayer.vibrate()
                }
                notificationAudioPlayer.playSound(true, settings.nextPrayerNotificationSound)
                val currentPosition = views.viewPager.currentItem
                if (currentPosition < prayerAdapter.count - 1) {
                    views.viewPager.setCurrentItem(currentPosition + 1, true)
                } else {
                    views.viewPager.setCurrentItem(0, true)
                }
                autoAdvanceCount += 1
            }
        }
    }

    /**
     * Before any timer it shows the timer button. A countdown shows the text, and an open-ended
     * timer (negative duration) shows the infinity icon.
     */
    private fun updateTimerViews() {
        val views  = views ?: return
        val timerColor = if (isDark) Color.WHITE else Color.BLACK

        views.tvTimer.setTextColor(timerColor)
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
     * Formats the remaining seconds. For example, 3725 gives 1 hour, 125 s left, 2 minutes and 5
     * seconds, shown as "1:02:05", while 125 alone shows "2:05".
     */
    private fun updateTimerTextView(views: ControllerGuidedPrayNowBinding) {
        val remainingTime = (timeToPray - elapsedPrayingTime).toLong()
        val hours = remainingTime / 3_600L
        val remainingAfterHour = remainingTime - (hours * 3_600L)
        val minutes = remainingAfterHour / 60
        val remainingAfterMinute = remainingAfterHour - (minutes * 60)
        val minutesAndSeconds = String.format("%d:%02d", minutes, remainingAfterMinute)
        // if there are hours, display them, otherwise hide them
        val timeText = if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, remainingAfterMinute)
        } else minutesAndSeconds
        views.tvTimer.text = timeText
    }

    /**
     * The button is hidden in INITIALIZED, so in practice the else branch resumes a paused timer.
     * A tick is scheduled again only for a non-negative duration.
     */
    private fun togglePaused() {
        if (state == State.TIMER_STARTED) {
            state = State.TIMER_PAUSED
            handler.removeCallbacks(updateTimerRunnable)
        } else {
            state = State.TIMER_STARTED
            if (timeToPray >= 0) {
                handler.postDelayed(updateTimerRunnable, 1_000)
            }
        }
        updateViewForState()
    }

    /**
     * Needs an activity, a view and an attached controller. While immersive, any system UI change
     * re-applies low profile, and the screen is kept on.
     */
    private fun setImmersiveMode(immersiveMode: Boolean) {
        val activity = activity ?: return
        val view = view ?: return

        if (!isAttached) {
            return
        }
        if (immersiveMode) {
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE

            view.setOnSystemUiVisibilityChangeListener {
                setImmersiveMode(true)
            }
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            view.setOnSystemUiVisibilityChangeListener(null)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Wraps sortedBy. A null key sorts before all non-null keys, and equal keys keep their order.
     */
    fun <T, R: Comparable<R>> List<T>.sortByProperty(selector: (T)->R?): List<T> = sortedBy(selector)

    /**
     * Pager adapter hosting one GuidedPrayNowPageController per prayer id.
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

        // Last position reported by onPageScrolled. switchDarkMode uses it to find the visible
        // page and its neighbours.
        private var currentItem = 0
        // Local prayer ids in pager order. The position number indexes into this list.
        private val prayerIds = ArrayList<Long>()
        // One expanded flag shared by every page, so expanding a description applies across pages.
        private val expanded = BehaviorRelay.createDefault(startExpanded)
        private var isDarkOn  = true

        // Each router gets a single page controller at its root, created once. On every emission,
        // the page is given a stream with the prayer whose id sits at this position. Emissions
        // where that id is not found are filtered out.
        override fun configureRouter(router: Router, position: Int) {
            if (!router.hasRootController()) {
                router.setRoot(RouterTransaction.with(GuidedPrayNowPageController()))
            }

            (router.backstack.first().controller as GuidedPrayNowPageController).configurePage(
                    position = position,
                    prayerData = activePrayers.map { data ->
                        Optional.of(data.find {
                            // prayerIds is read at emission time, so the lookup uses the list
                            // current when the relay emits.
                            it.prayer._id == prayerIds[position]
                        })
                    }.filter {
                        it.isPresent
                    }.map {
                        it.get()
                    },
                    expanded = expanded,
                    decoratorShown = decoratorShown,
                    showExpandButton = showExpandButton,
                    onTouchListener = onTouchListener,
                    viewImageListener = viewImageListener
            )
        }

        override fun getCount() = prayerIds.size

        // Replaces the ids and notifies the pager. Because getItemPosition returns POSITION_NONE,
        // every page is rebuilt.
        fun setPrayerIds(ids: List<Long>) {
            prayerIds.clear()
            prayerIds.addAll(ids)
            notifyDataSetChanged()
        }

        // Only built pages have routers. The ?. chain skips the rest, and pages built later get
        // the mode from isDarkOn as they scroll into view.
        fun switchDarkMode(isDark: Boolean){
            isDarkOn = isDark
            (getRouter(currentItem)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)
                    ?.changeDarkMode(isDark)

            if(currentItem < prayerIds.size){
                (getRouter(currentItem+1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)
                        ?.changeDarkMode(isDarkOn)
            }
            if(currentItem > 0){
                (getRouter(currentItem-1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)
                        ?.changeDarkMode(isDarkOn)
            }
        }

        // Keeps the neighbours in the current mode and cross-fades the header and image button
        // between the current and next page. When both pages or neither page has one, the alpha
        // stays at 1 or 0.
        fun onPageScrolled(position: Int, offset: Float) {
            currentItem = position
            val currentPage = getRouter(position)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController
            val currentHasTransition = currentPage?.hasHeader ?: false
            val imagesFlag           = currentPage?.hasImages ?: false

            if(position > 0){
                (getRouter(currentItem-1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)
                        ?.changeDarkMode(isDarkOn)
            }
            if(currentItem < prayerIds.size){
                (getRouter(currentItem+1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController)
                        ?.changeDarkMode(isDarkOn)
            }

            // Nearly settled on a page: show its header and image button fully
            if (offset < .01) {
                currentPage?.setHeaderAlpha(1f)
                currentPage?.setBtnViewImagesAlpha(1f)
            } else {
                val nextPage = getRouter(position + 1)?.backstack?.firstOrNull()?.controller as? GuidedPrayNowPageController
                val nextHasTransition = nextPage?.hasHeader ?: false
                val nextPageImageFlag = nextPage?.hasImages ?: false
                nextPage?.changeDarkMode(isDarkOn)

                if (currentHasTransition && nextHasTransition) {
                    currentPage?.setHeaderAlpha(1f)
                    nextPage?.setHeaderAlpha(1f)
                } else if (!currentHasTransition && !nextHasTransition) {
                    currentPage?.setHeaderAlpha(0f)
                    nextPage?.setHeaderAlpha(0f)
                } else {
                    // When only one page has a header, the current one fades out over the first
                    // 80% of the swipe and the next one fades in over the last 80%. At offset 0.4
                    // that gives 0.5 and 0.25, and at 1 it gives -0.25 and 1.
                    currentPage?.setHeaderAlpha(offset * -1.25f + 1)
                    nextPage?.setHeaderAlpha(offset * 1.25f - 0.25f)
                }

                if (imagesFlag && nextPageImageFlag) {
                    currentPage?.setBtnViewImagesAlpha(1f)
                    nextPage?.setBtnViewImagesAlpha(1f)
                } else if (!imagesFlag && !nextPageImageFlag) {
                    currentPage?.setBtnViewImagesAlpha(0f)
                    nextPage?.setBtnViewImagesAlpha(0f)
                } else {
                    currentPage?.setBtnViewImagesAlpha(-1.25f * offset + 1)
                    nextPage?.setBtnViewImagesAlpha(offset * 1.25f - 0.25f)
                }

            }
        }

        // Pages are always recreated when the data set changes
        override fun getItemPosition(item: Any) = POSITION_NONE
    }

    /**
     * Timer states that drive the play/pause button and the tick scheduling.
     */
    private enum class State {
        INITIALIZED,
        TIMER_STARTED,
        TIMER_PAUSED
    }

    /**
     * Slides the back button, header pieces and footer in or out over 300 ms. The relay is updated
     * first so that pages and taps see the new value while the animation runs.
     */
    fun animateDecorShown(shown: Boolean) {

        if (shown == decorShown.current) return

        val views = this.views ?: return

        decorShown.current = shown

        val animatorSet = AnimatorSet()
        views.btnFinishPraying.visibility = View.GONE


        val goBackTranslation: Float
        val headerBackgroundTranslation: Float
        val footerHeaderTranslation: Float
        val headerFadeTop: Float
        val topHeaderPariFade: Float
        val decoratorAlpha: Float
        // Showing starts each view one measured height off-screen (above for top parts, below for
        // the footer), then animates it to 0 and schedules the hide five seconds later.
        if (shown) {
            views.goBack.translationY = -views.goBack.measuredHeight.toFloat()
            views.goBack.visibility = View.VISIBLE
            views.headerBackground.translationY = -views.headerBackground.measuredHeight.toFloat()
            views.headerBackground.visibility = View.VISIBLE
            views.topHeaderFade.translationY = -views.topHeaderFade.measuredHeight.toFloat()
            views.topHeaderFade.visibility = View.VISIBLE
            views.topFade.translationY = -views.topFade.measuredHeight.toFloat()
            views.topFade.visibility = View.VISIBLE
            views.footer.translationY = views.footer.measuredHeight.toFloat()
            views.footer.visibility = View.VISIBLE

            val prayer = prayers.getOrNull(views.viewPager.currentItem)?.prayer
            if (prayer != null && prayer.type != PrayerType.RECEIVED && prayer.type == PrayerType.FEED) {
                prayers[views.viewPager.currentItem].subscription?.canManagePrayers
            }

            handler.postDelayed(hideDecoratorRunnable, 5000)
            goBackTranslation = 0f
            headerBackgroundTranslation = 0f
            footerHeaderTranslation= 0f
            headerFadeTop = 0F
            topHeaderPariFade = 0f
            decoratorAlpha = 1f
        } else {
            headerFadeTop = -views.topFade.measuredHeight.toFloat()
            goBackTranslation = -views.goBack.measuredHeight.toFloat()
            headerBackgroundTranslation = -views.headerBackground.measuredHeight.toFloat()
            footerHeaderTranslation = views.footer.measuredHeight.toFloat()
            topHeaderPariFade = -views.topHeaderFade.measuredHeight.toFloat();
            // Hiding sets the views to GONE only when the animation ends, and only if nothing
            // showed the decor again in the meantime.
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (decorShown.current == true) {
                        return
                    }
                    views.goBack.visibility = View.GONE
                    views.headerBackground.visibility = View.GONE
                    views.topHeaderFade.visibility = View.GONE
                    views.topFade.visibility = View.GONE
                    views.footer.visibility = View.GONE
                }
            })
            handler.removeCallbacks(hideDecoratorRunnable)
            decoratorAlpha = 0f
        }

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(views.topHeaderFade, View.TRANSLATION_Y, topHeaderPariFade),
                ObjectAnimator.ofFloat(views.goBack, View.TRANSLATION_Y, goBackTranslation),
                ObjectAnimator.ofFloat(views.headerBackground, View.TRANSLATION_Y, headerBackgroundTranslation),
                ObjectAnimator.ofFloat(views.topFade, View.TRANSLATION_Y, headerFadeTop),
                ObjectAnimator.ofFloat(views.footer, View.TRANSLATION_Y, footerHeaderTranslation),
                ObjectAnimator.ofFloat(views.headerBackground, View.ALPHA, 1 - decoratorAlpha, decoratorAlpha),
                ObjectAnimator.ofFloat(views.goBack, View.ALPHA, 1 - decoratorAlpha, decoratorAlpha),
                ObjectAnimator.ofFloat(views.footer, View.ALPHA, 1 - decoratorAlpha, decoratorAlpha),
                ObjectAnimator.ofFloat(views.topFade, View.ALPHA, 1 - decoratorAlpha, decoratorAlpha),
                ObjectAnimator.ofFloat(views.topHeaderFade, View.ALPHA, 1 - decoratorAlpha, decoratorAlpha)
        )

        animatorSet
                .setDuration(300)
                .start()

        decorShown.current = shown
    }

    /**
     * The local id takes precedence: when both the local id and localContentId exist, the remote
     * id is never checked. For example, _id 5 with local "6" returns false even though id 9
     * matches remote "9".
     */
    private fun idsMatchContent(_id:Long?,id:Long?):Boolean  {
        return if (_id!= null && localContentId!= null) _id == localContentId?.toLong()
            else if (id!= null && remoteContentId!= null) id == remoteContentId?.toLong()
            else false;
    }

    /**
     * Selects which prayers loadPrayers keeps and which empty-state text setEmptyViewVisible
     * shows.
     */
    enum class Content {
        ALL,
        MINE,
        GROUP,
        RECEIVED,
        FEED,
        GUIDED,
        TAG
    }


}
