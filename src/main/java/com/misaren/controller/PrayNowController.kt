/*
 * Runs a full-screen praying session: it joins active prayers from the local database with their
 * groups, users, feeds and subscriptions, filters them by the content type and ids given to
 * instance, orders them by the account's sort setting, and pages through them in a ViewPager whose
 * pages are PrayNowPageController children. The joined list lives in the allActivePrayers relay;
 * while that relay still holds a PlaceholderList, loadPrayers and onPrayersSelected wait for its
 * next emission before filtering into the prayers field, which setPrayers orders and hands to
 * PrayerAdapter as local ids. A Handler drives an optional countdown that can auto-advance pages
 * and fade in a finished overlay, and another posted runnable hides the header and footer
 * decoration. Each page the user reaches is recorded as viewed; when the session is backgrounded
 * or finished those views are logged to the server with the elapsed time, and the user may then be
 * offered to notify the people prayed for.
 */
package com.misaren.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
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
import com.misaren.datamodel.Group
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.PrayerSortOrder
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.datamodel.User
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.GroupUserTable
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerTable
import com.misaren.db.SubscriptionTable
import com.misaren.db.UserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerPrayNowBinding
import com.misaren.extensions.CombineQuadruple
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.bindTo
import com.misaren.extensions.contains
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.getBlocking
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.gone
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.NetworkService
import com.misaren.networking.RetrofitService
import com.misaren.util.AccountManager
import com.misaren.util.AnalyticsManager
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.CrossfadeDrawable
import com.misaren.util.EnumArgSerializer
import com.misaren.util.FadeHandler
import com.misaren.util.GlideSupport
import com.misaren.util.Navigator
import com.misaren.util.NotificationAudioPlayer
import com.misaren.util.PlaceholderList
import com.misaren.util.placeholderList
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Style
import com.misaren.util.SupportsGlide
import com.misaren.util.Theme
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.Optional
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Collections
import java.util.Date

/**
 * Receives results from the modals it opens: onPrayersSelected from the select-prayer navigator
 * and onTimerSet from the timer navigator, both of which are given this controller as their
 * listener.
 */
class PrayNowController : BaseInjectedController<ControllerPrayNowBinding>(),
    SelectPrayerListener,
    PrayerTimerSetListener,
    SupportsGlide {

    /**
     * Picked through instance; together with localContentId and remoteContentId it decides the
     * filter in loadPrayers, the notification query in markNotificationsViewed and the wording of
     * the empty view.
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

    override val layoutResId: Int
        get() = R.layout.controller_pray_now

    override val hasToolbar: Boolean
        get() = false

    override val locksDrawer: Boolean
        get() = true

    override val glideSupport = GlideSupport(this)

    /**
     * Read and written through ControllerArg delegates; both ids are kept as strings and parsed
     * with toLong where compared, except for TAG, where localContentId is the tag text itself.
     */
    private var contentType: Content by ControllerArg(EnumArgSerializer(Content::valueOf))
    private var localContentId: String? by ControllerArg()
    private var remoteContentId: String? by ControllerArg()

    private val networkService: NetworkService by inject { networkService }
    private val accountManager: AccountManager by inject { accountManager }
    private val db: StorIOSQLite by inject { db }
    private val notificationAudioPlayer: NotificationAudioPlayer by inject { notificationAudioPlayer }
    private val analyticsManager: AnalyticsManager by inject { analyticsManager }

    /**
     * Holds the pages in ViewPager order once filtered and sorted, so a page position indexes it
     * directly.
     */
    private var prayers: List<PrayerData> = PlaceholderList()
    /**
     * The latest join of active prayers with their owners; its initial placeholderList value means
     * no real data yet, which callers detect with is PlaceholderList before filtering.
     */
    private val allActivePrayers = BehaviorRelay.createDefault<List<PrayerData>>(placeholderList())
    private var allGroups: List<Group> = emptyList()
    private var allUsers: List<User> = emptyList()
    private var allFeeds: List<Feed> = emptyList()
    /**
     * Prayers the user paged to while this controller lives; read by logPrayers and
     * displayNotificationsAndPop.
     */
    private val viewedPrayers = mutableSetOf<PrayerData>()
    /**
     * Image URLs the background drawable has finished loading; adding one re-runs the join so the
     * matching PrayerData is rebuilt with its loaded flag set.
     */
    private val loadedImages = BehaviorRelay.createDefault<Set<String>>(emptySet())

    private val handler = Handler()
    private var state = State.INITIALIZED
    private var prayerStartDate: Date = Date()
    /**
     * isBackgrounded starts true so the first onForeground opens a timing window;
     * backgroundedForPresentation is raised by presentModal so a modal over this screen neither
     * logs nor restarts the session; finalPrayerTrackCompleted blocks any logging after the
     * finishing log.
     */
    private var isBackgrounded = true
    private var isContinuationSession: Boolean = false
    private var backgroundedForPresentation: Boolean = false
    private var finalPrayerTrackCompleted: Boolean = false

    /**
     * All in seconds. timeToPray stays 0 until a timer is set; Int.MIN_VALUE runs no countdown
     * and, being negative, makes updateTimerViews show the infinity icon.
     */
    private var timeToPray: Int = 0
    private var elapsedPrayingTime: Int = 0
    private var autoAdvanceCount: Int = 0

    /**
     * The last choice from the select-prayer modal, passed back to it when it is opened again; a
     * non-empty value makes willBecomeForeground close the screen once no prayers remain.
     */
    private var selection: List<SelectPrayerSelection>? = null
    /**
     * A relay so every page controller can observe whether the header and footer are shown through
     * PrayerAdapter.
     */
    private val decorShown = BehaviorRelay.createDefault<Boolean>(false)

    // Counts one second of praying and re-posts itself until the chosen time is reached
    private val updateTimerRunnable: Runnable by lazy {
        // With timeToPray 3 the runnable runs at elapsed 1, 2 and 3; at 3 it is not posted again,
        // and onTimerTick, called after the check, then shows the finished overlay.
        Runnable {
            elapsedPrayingTime++
            if (elapsedPrayingTime < timeToPray) {
                handler.postDelayed(updateTimerRunnable, 1000)
            }
            onTimerTick()
        }
    }
    /**
     * Posted five seconds after the decoration appears; removed when the decoration is hidden
     * earlier and on detach.
     */
    private val hideDecoratorRunnable = Runnable { animateDecorShown(false) }

    private lateinit var backgroundDrawable: CrossfadeDrawable
    private lateinit var gestureDetector: GestureDetector
    private lateinit var prayerAdapter: PrayerAdapter

    /**
     * Makes loadPrayers start a payload fetch at most once, so a lastPayloadFetch still missing
     * after that attempt no longer causes a wait.
     */
    private var hasAttemptedPayloadFetch = false

    /**
     * Builds the join once per context; AutoDispose ties the subscription to scopeProvider and
     * results reach allActivePrayers on the main thread.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.PrayNow()
        // Caches the raw groups, users and feeds in fields for the edit button, the empty view and
        // displayNotificationsAndPop; subscriptions are used only inside the join below.
        val allData = Flowable.combineLatest(
            db.getListAsFlowable(Group::class.java, GroupTable.ALL_QUERY),
            db.getListAsFlowable(User::class.java, UserTable.ALL_QUERY),
            db.getListAsFlowable(Feed::class.java, FeedTable.ALL_QUERY),
            db.getListAsFlowable(Subscription::class.java, SubscriptionTable.forUser(accountManager.accountId(), SubscriptionStatus.SUBSCRIBED)),
            CombineQuadruple()
        ).doOnNext { (allGroups, allUsers, allFeeds, _) ->
            this.allGroups = allGroups
            this.allUsers = allUsers
            this.allFeeds = allFeeds
        }

        // Emits again whenever prayers, any owner table or the loaded-image set changes,
        // rebuilding every PrayerData each time.
        Flowable.combineLatest(
            db.getListAsFlowable(Prayer::class.java, PrayerTable.statusQueryWithoutGuided(PrayerStatus.ACTIVE, null)),
            allData,
            loadedImages.toFlowable(BackpressureStrategy.LATEST),
            CombineTriple()
        ).map { (activePrayers, groupsUsersFeedsAndSubs, loadedImages) ->
            val (allGroups, allUsers, allFeeds, allSubscriptions) = groupsUsersFeedsAndSubs
            activePrayers.map { prayer ->
                val loaded = prayer.images.isNotEmpty() && loadedImages.contains(prayer.images.first())
                when (prayer.type) {
                    PrayerType.MINE -> PrayerData(prayer, loaded)
                    PrayerType.GROUP -> {
                        val prayerForLocalIds = prayer.prayerForLocalIds ?: emptyList()
                        val prayerForIds = prayer.prayerForIds ?: emptyList()
                        // A member counts when their local id is in the prayer's local list or
                        // their remote id is in its remote list.
                        val membersToPray = allUsers.filter {
                            prayerForLocalIds.contains(it._id) || prayerForIds.contains(it.id)
                        }
                        // The owner group matches on local or remote owner id; null ids are
                        // skipped so two nulls never count as a match.
                        PrayerData(
                            prayer,
                            loaded,
                            group = allGroups.find {
                                (it._id != null && it._id == prayer.ownerLocalId) || (it.id != null && it.id == prayer.ownerId)
                            },
                            prayerFor = membersToPray
                        )
                    }
                    PrayerType.RECEIVED -> {
                        PrayerData(prayer, loaded, sharer = allUsers.find {
                            (it._id != null && it._id == prayer.ownerLocalId) || (it.id != null && it.id == prayer.ownerId)
                        })
                    }
                    // Feed and guided prayers find their feed by remote owner id, and the
                    // subscription is looked up only when ownerId is set.
                    PrayerType.FEED, PrayerType.GUIDED -> PrayerData(prayer, loaded, feed = allFeeds.find { it.id == prayer.ownerId }, subscription = allSubscriptions.find { prayer.ownerId != null && it.feedId == prayer.ownerId })
                    PrayerType.SHARED -> {
                        PrayerData(prayer, loaded, sharer = allUsers.find {
                            (it._id != null && it._id == prayer.ownerLocalId) || (it.id != null && it.id == prayer.ownerId)
                        })
                    }
                }
            }
        }.observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable(scopeProvider))
        .bindTo(allActivePrayers)
    }

    override fun onViewCreated(view: View, views: ControllerPrayNowBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        val requestManager = ControllerRequestManager.with(this)
        val placeholder = ContextCompat.getDrawable(view.context, R.drawable.background_pray_now)!!

        // Each URL the drawable finishes loading is added to loadedImages, which feeds back into
        // the join built in onContextAvailable.
        backgroundDrawable = CrossfadeDrawable(requestManager, placeholder, views.root) {
            loadedImages.current += it
        }

        views.root.background = backgroundDrawable

        gestureDetector = GestureDetector(applicationContext, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                animateDecorShown(!decorShown.current)
                return true
            }
        })

        // With "always" startExpanded is true and no expand button is shown; with "never" both are
        // false; any other value, including a missing setting, starts collapsed with the button.
        val showDescription = accountManager.settings?.showDescription ?: ""
        val collapsed = showDescription == "always"
        val showExpander = showDescription != "never" && showDescription != "always"

        prayerAdapter = PrayerAdapter(
            host = this,
            activePrayers = allActivePrayers,
            startExpanded = collapsed,
            decoratorShown = decorShown,
            showExpandButton = showExpander,
            onTouchListener = {
                gestureDetector.onTouchEvent(it)
            },
            viewImageListener = {
                presentModal(navigatorFactory.imageViewerGalleryNavigator(it, 0, Style.GREEN))
            }
        )
        // When the view is recreated after prayers were already loaded, the new adapter is
        // refilled from them so the pager shows them without another load.
        if (prayers.isNotEmpty()) {
            prayerAdapter.setPrayerIds(prayers.map { it.prayer._id!! })
        }
        views.viewPager.adapter = prayerAdapter
        // Dragging hides the decoration, and scrolling crossfades page headers and the background
        // between the two visible pages' images.
        views.viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    animateDecorShown(false)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                prayerAdapter.onPageScrolled(position, positionOffset)
                setBackgroundDrawables(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                this@PrayNowController.onPageSelected(position)
            }
        })
        views.btnAddPrayer.setOnClickListener {
            presentModal(navigatorFactory.createPrayerNavigator(null, null, true))
        }
        views.btnFinishPraying.setOnClickListener {
            displayNotificationsAndPop()
        }
        views.btnEditPrayer.setOnClickListener {
            // Edits the prayer on the current page, resolving its group or feed from the cached
            // lists so the editor opens with its owner.
            val prayer = prayers[views.viewPager.currentItem].prayer
            val group = if (prayer.type == PrayerType.GROUP) {
                allGroups.find { (prayer.ownerLocalId != null && it._id == prayer.ownerLocalId) || (prayer.ownerId != null && it.id == prayer.ownerId) }
            } else null
            val feed = if (prayer.type == PrayerType.FEED) {
                allFeeds.find { it.id == prayer.ownerId }
            } else null
            presentModal(navigatorFactory.prayerNavigator(prayer, group, feed, true))
        }
        views.btnPrayerList.setOnClickListener {
            presentModal(navigatorFactory.prayNowSelectPrayerNavigator(this, selection.orEmpty()))
        }
        views.btnTimer.setOnClickListener {
            presentModal(navigatorFactory.prayerTimerNavigator(this, timeToPray))
        }
        views.tvTimer.setOnClickListener {
            // Tapping the countdown text opens the same timer picker as the button.
            views.btnTimer.callOnClick()
        }
        views.btnPlayPause.setOnClickListener { togglePaused() }
        // Taps on the pager go to the same gesture detector as the pages' touch callback, so a
        // single tap anywhere toggles the decoration.
        views.viewPager.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        updateViewForState()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        handler.removeCallbacks(hideDecoratorRunnable)
    }

    /**
     * Back is always consumed: when no child handles it, the session ends through
     * displayNotificationsAndPop rather than a plain pop.
     */
    override fun handleBack(): Boolean {
        if (!super.handleBack()) {
            displayNotificationsAndPop()
        }
        return true
    }

    /**
     * Marks only unviewed notifications whose action matches the content type; without a remote id
     * nothing is marked, and for non-tag types the id must parse as Long. The subscription stays
     * open, so each new result of the query sends the matching ids again.
     */
    private fun markNotificationsViewed() {
        val remoteContentId = this.remoteContentId ?: return
        val query = when (contentType) {
            Content.GROUP -> NotificationTable.unviewed(remoteContentId.toLong(), ObjectType.GROUP)
            Content.FEED -> NotificationTable.unviewed(remoteContentId.toLong(), ObjectType.FEED)
            Content.RECEIVED -> NotificationTable.unviewed(remoteContentId.toLong(), ObjectType.USER)
            Content.TAG -> NotificationTable.unviewedForTag(remoteContentId)
            else -> NotificationTable.unviewed(remoteContentId.toLong(), ObjectType.PRAYER)
        }
        val expectedAction = when (contentType) {
            Content.GROUP -> NotificationAction.PRAY_FOR_GROUP
            Content.FEED -> NotificationAction.PRAY_FOR_FEED
            Content.RECEIVED -> NotificationAction.PRAY_FOR_SHARER
            Content.TAG -> NotificationAction.PRAY_FOR_TAG
            else -> NotificationAction.PRAY_FOR_PRAYER
        }
        db.getListAsFlowable(Notification::class.java, query)
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                val notificationIds = it.filter {
                    it.action() == expectedAction
                }.map {
                    it.id!!
                }
                networkService.markNotificationsViewed(notificationIds).subscribeIgnoringErrors()
            }
    }

    /**
     * Orders the list in place by the account's sort order, using SHUFFLE when no settings exist,
     * then resets the adapter and runs onPageSelected for page 0 to mark it viewed and preload its
     * neighbours.
     */
    private fun setPrayers(prayers: MutableList<PrayerData>) {
        when (accountManager.settings?.prayNowSortOrder ?: PrayerSortOrder.SHUFFLE) {
            PrayerSortOrder.ALPHABETICAL -> {
                prayers.sortBy { it.prayer.title }
                this.prayers = prayers
            }
            PrayerSortOrder.SHUFFLE -> {
                Collections.shuffle(prayers)
                this.prayers = prayers
            }
            PrayerSortOrder.NEWEST_TO_OLDEST -> {
                prayers.sortByDescending { it.prayer.createdAt }
                this.prayers = prayers
            }
            PrayerSortOrder.OLDEST_TO_NEWEST -> {
                prayers.sortBy { it.prayer.createdAt }
                this.prayers = prayers
            }
            PrayerSortOrder.MANUAL -> {
                // MANUAL groups prayers by type in the order mine, received, group, feed; received
                // sort by sharer name, groups by group name and feeds by subscription title, then
                // feed title, then empty text, with the stored position breaking ties.
                val sorting = accountManager.prayerSortOrder.toMutableMap()
                val mine = prayers.filter {
                    it.prayer.type == PrayerType.MINE
                }.toMutableList()
                val received = prayers.filter {
                    it.prayer.type == PrayerType.RECEIVED
                }.toMutableList()
                val groups = prayers.filter {
                    it.prayer.type == PrayerType.GROUP
                }.toMutableList()
                val feeds = prayers.filter {
                    it.prayer.type == PrayerType.FEED
                }.toMutableList()
                // Prayers without a stored position fall back to newest first
                val comparator = compareBy<PrayerData> {
                    // For two prayers without stored positions created at times 1000 and 2000, the
                    // keys are -1000 and -2000, so the one created at 2000 sorts first.
                    sorting[it.prayer.id] ?: -it.prayer.createdAt.time
                }
                mine.sortWith(comparator)
                // Received and group prayers must already have their sharer and group resolved,
                // because these keys use !!. Feed prayers fall back to the feed title.
                received.sortWith(compareBy<PrayerData> { it.sharer!!.displayName() }.then(comparator))
                groups.sortWith(compareBy<PrayerData> { it.group!!.name }.then(comparator))
                feeds.sortWith(compareBy<PrayerData> { it.subscription?.feedTitle ?: it.feed?.title ?: "" }.then(comparator))
                this.prayers = mine + received + groups + feeds
            }
        }
        prayerAdapter.setPrayerIds(this.prayers.map { it.prayer._id!! })
        onPageSelected(0)
    }

    /**
     * Positions outside the list, such as 0 when it is empty, are ignored.
     */
    private fun markPrayerViewed(position: Int) {
        val data = prayers.getOrNull(position) ?: return
        viewedPrayers.add(data)
    }

    private fun onPageSelected(position: Int) {
        markPrayerViewed(position)

        // Preloads the first image of up to five following pages plus the previous page. At
        // position 3 of 6 prayers the range is 4..5 and page 2 is then added; at the last position
        // the range is empty.
        var imagesToPreload = (position + 1).rangeTo(minOf(position + 5, prayers.size - 1)).mapNotNull {
            prayers.getOrNull(it)?.prayer?.images?.firstOrNull()
        }
        if (position > 0) {
            prayers.getOrNull(position - 1)?.prayer?.images?.firstOrNull()?.let {
                imagesToPreload = imagesToPreload.plus(it)
            }
        }

        backgroundDrawable.preloadURLs(imagesToPreload)
    }

    /**
     * Jumps straight to the completion while a modal covers the screen or once the finishing log
     * has been sent.
     */
    private fun logPrayers(completion: (() -> Unit)? = null) {
        if (backgroundedForPresentation || finalPrayerTrackCompleted) return run { completion?.invoke() }

        analyticsManager.trackPrayNowModeEnded()

        // Turns viewed prayers into remote ids per type, dropping those without one; viewed
        // received prayers also contribute their sharers' remote ids.
        val mine = viewedPrayers.filter { it.prayer.type == PrayerType.MINE }.mapNotNull { it.prayer.id }
        val submittedRandom = viewedPrayers.filter { it.prayer.type == PrayerType.RECEIVED && it.prayer.id != null }.map { it.prayer.id!! }
        val sharers = viewedPrayers.filter { it.prayer.type == PrayerType.RECEIVED && it.prayer.id != null }.mapNotNull { it.sharer?.id }
        val groups = viewedPrayers.filter { it.prayer.type == PrayerType.GROUP }.mapNotNull { it.prayer.id }
        // Feed prayers need both an id and an owner id; their prayer ids are sent again as the
        // guided list.
        val feeds = viewedPrayers.filter { it.prayer.type == PrayerType.FEED && it.prayer.id != null && it.prayer.ownerId != null }.map {
            RetrofitService.PrayedForFeedPrayer(it.prayer.id!!, it.prayer.ownerId!!)
        }
        val guided = feeds.map { it.prayerId }
        // Whole seconds since prayerStartDate, which onForeground resets; 95400 ms gives 95.
        val duration = (System.currentTimeMillis() - prayerStartDate.time) / 1000

        // The last flag is true only for the first log made by this controller; the completion
        // runs whether the request succeeds or fails.
        networkService.logPrayer(sharers, mine, submittedRandom, groups, guided, duration, feeds, !isContinuationSession).subscribe({
            completion?.invoke()
        }, {
            completion?.invoke()
        })
        // Set as soon as the request is started, not when it finishes.
        isContinuationSession = true
    }

    /**
     * If the join has not produced real data yet, waits for its next emission on the main thread
     * and re-enters with the same selection.
     */
    override fun onPrayersSelected(selectedObjects: List<SelectPrayerSelection>) {
        if (allActivePrayers.current is PlaceholderList) {
            allActivePrayers.take(1).observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
                onPrayersSelected(selectedObjects)
            }
            return
        }
        selection = selectedObjects
        if (selectedObjects.isNotEmpty()) {
            val selectedPrayers = mutableListOf<Long>()
            val selectedTopics = mutableListOf<String>()
            val selectedUsers = mutableListOf<Long>()
            val selectedGroups = mutableListOf<Long>()
            val selectedFeeds = mutableListOf<Long>()
            var selectedGuided = false
            val selectedTypes = mutableListOf<PrayerType>()
            // Sorts the entries into lists by kind; a PrayerType entry with a null type marks the
            // guided choice, which lets every prayer through the filter below.
            for (selection in selectedObjects) {
                when (selection) {
                    is SelectPrayerSelection.Prayer -> selectedPrayers.add(selection.id)
                    is SelectPrayerSelection.Tag -> selectedTopics.add(selection.tag)
                    is SelectPrayerSelection.User -> selectedUsers.add(selection.id)
                    is SelectPrayerSelection.Group -> selectedGroups.add(selection.id)
                    is SelectPrayerSelection.Feed -> selectedFeeds.add(selection.id)
                    is SelectPrayerSelection.PrayerType -> {
                        selection.type?.let { selectedTypes.add(it) } ?: run {
                            selectedGuided = true
                        }
                    }
                    else -> {}
                }
            }

            // A prayer passes when selected by id or type, when it shares a tag with the selected
            // tags, or when its owner is a selected user, group or feed, compared against the
            // prayer's local owner id.
            this.prayers = allActivePrayers.current.filter { (prayer) ->
                if (selectedGuided || selectedPrayers.contains(prayer._id) || (prayer.type in selectedTypes)) return@filter true
                if (prayer.tags.intersect(selectedTopics).isNotEmpty()) return@filter true
                when {
                    prayer.type == PrayerType.RECEIVED && selectedUsers.contains(prayer.ownerLocalId) -> true
                    prayer.type == PrayerType.GROUP && selectedGroups.contains(prayer.ownerLocalId) -> true
                    prayer.type == PrayerType.FEED && selectedFeeds.contains(prayer.ownerLocalId) -> true
                    else -> false
                }
            }
        } else {
            // An empty selection restores every active prayer.
            this.prayers = allActivePrayers.current
        }
        setPrayers(this.prayers.toMutableList())
        // Setting the adapter again makes the pager drop its pages and build them afresh.
        views?.viewPager?.adapter = prayerAdapter
    }

    /**
     * Waits in two stages before filtering: first for a running payload fetch, starting one if
     * none has been made, then for the first real join result; each wait shows the progress bar
     * and calls this method again when it ends.
     */
    private fun loadPrayers() {
        val views = views ?: return
        if (networkService.isFetchingPayload.current || (networkService.lastPayloadFetch == null && !hasAttemptedPayloadFetch)) {
            if (networkService.lastPayloadFetch == null) {
                hasAttemptedPayloadFetch = true
                networkService.fetchPayload().subscribeIgnoringErrors()
            }
            views.progressBar.visibility = View.VISIBLE
            views.progressBar.startAnimation()
            setEmptyViewVisible(false)
            networkService.isFetchingPayload.filter { !it }.take(1).observeOn(AndroidSchedulers.mainThread()).subscribe {
                loadPrayers()
            }
            return
        }
        if (allActivePrayers.current is PlaceholderList) {
            views.progressBar.visibility = View.VISIBLE
            views.progressBar.startAnimation()
            setEmptyViewVisible(false)
            allActivePrayers.take(1).observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
                loadPrayers()
            }
            return
        }
        // Without ids, contentType alone picks a category; FEED also needs a SUBSCRIBED
        // subscription and TAG takes any tagged prayer. With ids, the owner must match through
        // idsMatchContent, or the prayer itself for ALL, MINE and GUIDED, while TAG matches
        // localContentId as the tag.
        prayers = allActivePrayers.current.filter { prayerData ->
            if (localContentId == null && remoteContentId == null) {
                when (contentType) {
                    Content.ALL, Content.GUIDED -> true
                    Content.MINE -> prayerData.prayer.type == PrayerType.MINE
                    Content.GROUP -> prayerData.prayer.type == PrayerType.GROUP
                    Content.RECEIVED -> prayerData.prayer.type == PrayerType.RECEIVED
                    Content.FEED -> {
                        prayerData.prayer.type == PrayerType.FEED && prayerData.subscription?.status == SubscriptionStatus.SUBSCRIBED
                    }
                    Content.TAG -> prayerData.prayer.tags.isNotEmpty()
                }
            } else {
                when (contentType) {
                    Content.FEED -> {
                        prayerData.feed != null && idsMatchContent(prayerData.feed._id, prayerData.feed.id)
                    }
                    Content.GROUP -> {
                        prayerData.group != null && idsMatchContent(prayerData.group._id, prayerData.group.id)
                    }
                    Content.TAG -> {
                        prayerData.prayer.tags.contains(localContentId)
                    }
                    Content.RECEIVED -> {
                        prayerData.sharer != null && idsMatchContent(prayerData.sharer._id, prayerData.sharer.id)
                    }
                    else -> {
                        idsMatchContent(prayerData.prayer._id, prayerData.prayer.id)
                    }
                }
            }
        }
        // A request for a specific item that has no prayers left closes this screen and shows the
        // unavailable alert.
        if ((localContentId != null || remoteContentId != null) && prayers.isEmpty()) {
            router.popController(this)
            PopupAlertController.handleContentUnavailable(null, popupRouter)
            return
        }
        markNotificationsViewed()
        setPrayers(this.prayers.toMutableList())

        views.progressBar.visibility = View.GONE
        views.progressBar.stopAnimation()
        setEmptyViewVisible(prayers.isEmpty())
    }

    /**
     * Tells the target it is about to pop, logs the session and reports back to the target when
     * the log completes, then either opens the send-notifications screen in place of this one or
     * pops.
     */
    private fun displayNotificationsAndPop() {
        (targetController as? PrayNowListener)?.prayNowControllerWillPop()
        logPrayers {
            (targetController as? PrayNowListener)?.prayNowControllerHasLoggedPrayers()
        }
        // Set after logPrayers has started, so that call proceeds while later onBackground calls
        // log nothing more.
        finalPrayerTrackCompleted = true

        // mine holds the viewed RECEIVED prayers, and received holds viewed GROUP prayers
        // addressed to ALL or SOME members.
        val mine = viewedPrayers.filter { it.prayer.type == PrayerType.RECEIVED }
        val received = viewedPrayers.filter { it.prayer.type == PrayerType.GROUP && (it.prayer.prayerFor == PrayerFor.ALL || it.prayer.prayerFor == PrayerFor.SOME) }
        val some = received.filter { it.prayer.prayerFor == PrayerFor.SOME }
        // Prayers addressed to ALL are grouped by group, and each group's members are read with
        // one blocking query keyed by its local and remote id.
        val groups = received.filter { it.prayer.prayerFor == PrayerFor.ALL }.groupBy { it.group }
        val temp = groups.mapNotNull { group ->
            db.getBlocking(User::class.java, GroupUserTable.userQuery(group.key?._id, group.key?.id))
        }
        // Keeps users who shared a viewed received prayer, were named in a SOME prayer, or came
        // from the group queries; the account holder is then removed.
        val users = allUsers.filter { user ->
            mine.contains { it.sharer == user } || some.contains { it.prayerFor?.contains(user) == true } || temp.contains(user)
        }
        val filtered = users.filterNot { it.id == accountManager.account?.id }
        // The send screen appears only when someone is left and askToSendPrayedForNotifications is
        // true; it replaces this controller at the top with a fade.
        if (filtered.isNotEmpty() && accountManager.settings?.askToSendPrayedForNotifications == true) {
            navigatorFactory.sendNotificationsNavigator(filtered, mine.map { it.prayer }, received.map { it.prayer }).replaceTop(FadeHandler())
        } else {
            router.popController(this)
        }
    }

    /**
     * When visible, ALL and MINE show an add-first-prayer prompt and button, while other types
     * show a header naming the group, sharer, feed or tag above a styled message; when not visible
     * all of these are hidden.
     */
    private fun setEmptyViewVisible(visible: Boolean) {
        val views = views ?: return
        val showAddPrayer = visible && (contentType == Content.ALL || contentType == Content.MINE)
        views.emptyViewHeader.gone = true

        if (visible) {
            if (showAddPrayer) {
                views.tvEmptyView.text = Spans("Add your first prayer to use the ")
                    .appendSpans("Pray Now", Span.Font(views.context, R.font.brandon_text_medium))
                    .appendSpans(" feature.")
            } else {
                val emptyText = when (contentType) {
                    Content.GROUP -> {
                        views.tvHeaderType.text = "GROUP"
                        views.tvHeaderName.text = allGroups.find {
                            idsMatchContent(it._id, it.id)
                        }?.name?.toUpperCase()
                        "There are currently\nno prayers in\nthis group."
                    }
                    Content.RECEIVED -> {
                        views.tvHeaderType.text = "SHARED BY"
                        views.tvHeaderName.text = allUsers.find {
                            idsMatchContent(it._id, it.id)
                        }?.displayName()?.toUpperCase()
                        "There are currently no prayers shared by\nthis person."
                    }
                    Content.FEED -> {
                        views.tvHeaderType.text = "FEED"
                        // Feed and guided headers look the feed up by remote id only.
                        views.tvHeaderName.text = allFeeds.find { (it.id == remoteContentId?.toLong()) }?.title?.toUpperCase()
                        "There are currently\nno prayers in\nthis feed."
                    }
                    Content.GUIDED -> {
                        views.tvHeaderType.text = "GUIDED"
                        views.tvHeaderName.text = allFeeds.find { (it.id == remoteContentId?.toLong()) }?.title?.toUpperCase()
                        "There are currently\nno prayers in\nthis guide."
                    }
                    else -> {
                        views.tvHeaderType.text = "TAG"
                        views.tvHeaderName.text = localContentId?.toUpperCase()
                        "There are currently no prayers with this tag."
                    }
                }
                views.tvEmptyView.text = Spans(
                    emptyText,
                    Span.Font(views.context, R.font.brandon_text_light_italic),
                    Span.TextSize(views.context, 32f),
                    Span.Color(Color.parseColor("#112735"))
                )
                views.emptyViewHeader.gone = false
            }
        }
        views.tvEmptyView.gone = !visible
        views.btnAddPrayer.gone = !showAddPrayer
        views.tvAddAPrayer.gone = !showAddPrayer
    }

    override fun didBecomeForeground() {
        super.didBecomeForeground()
        setImmersiveMode(true)
    }

    /**
     * Coming back from a modal clears backgroundedForPresentation instead of starting a new timing
     * window.
     */
    override fun willBecomeForeground() {
        super.willBecomeForeground()
        if (!backgroundedForPresentation) {
            onForeground()
        } else {
            backgroundedForPresentation = false
        }
        // An empty list triggers a full load. Otherwise prayers no longer active are dropped, and
        // if none remain the screen closes for a filtered selection or a specific ALL or MINE
        // item, or else shows the empty view.
        if (prayers.isEmpty()) {
            loadPrayers()
        } else {
            ensureAllPrayersValid()
            if (prayers.isEmpty()) {
                if (!(selection.isNullOrEmpty())) {
                    router.popController(this)
                } else if ((localContentId != null || remoteContentId != null) && (contentType == Content.ALL || contentType == Content.MINE)) {
                    router.popController(this)
                } else {
                    setEmptyViewVisible(true)
                }
            }
        }
        // Resets the background to the current page with no crossfade.
        setBackgroundDrawables(views?.viewPager?.currentItem ?: 0, 0f)
    }

    override fun willLeaveForeground() {
        super.willLeaveForeground()
        onBackground()
        setImmersiveMode(false)
    }

    override fun didLeaveForeground() {
        super.didLeaveForeground()
        animateDecorShown(false)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        onForeground()
    }

    /**
     * Leaving the app pauses a running timer, and clearing backgroundedForPresentation first lets
     * onBackground log even when a modal was open.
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
     * Only the first call after a background starts a new timing window and analytics event.
     */
    private fun onForeground() {
        if (isBackgrounded) {
            isBackgrounded = false
            prayerStartDate = Date()
            analyticsManager.trackPrayNowModeStarted()
        }
    }

    /**
     * Logs once per foreground period and not while a modal presented from here is on top.
     */
    private fun onBackground() {
        if (!isBackgrounded && !backgroundedForPresentation) {
            isBackgrounded = true
            logPrayers()
        }
    }

    /**
     * Raising the flag before presenting keeps the lifecycle callbacks that follow from treating
     * the modal as leaving the session.
     */
    override fun presentModal(navigator: Navigator<*>, animated: Boolean) {
        backgroundedForPresentation = true
        super.presentModal(navigator, animated)
    }

    /**
     * Detaches the pager from the adapter, which is kept in a field and replaced in onViewCreated.
     */
    override fun onViewDestroyed(view: View) {
        super.onViewDestroyed(view)
        views?.viewPager?.adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(updateTimerRunnable)
    }

    /**
     * True when any child router's backstack holds a controller other than a prayer page.
     */
    override fun hasForegroundChildren(): Boolean {
        return childRouters.flatMap {
            it.backstack
        }.any {
            it.controller !is PrayNowPageController
        }
    }

    /**
     * Passes the current and next page's first images with the scroll offset; on the last page the
     * second URL is null.
     */
    private fun setBackgroundDrawables(position: Int, positionOffset: Float) {
        if (prayers.isEmpty()) return
        val urlOne = prayers.getOrNull(position)?.prayer?.images?.firstOrNull()
        val urlTwo = prayers.getOrNull(position + 1)?.prayer?.images?.firstOrNull()
        backgroundDrawable.setURLs(urlOne, urlTwo, positionOffset)
    }

    private fun updateViewForState() {
        val views = views ?: return
        updateTimerViews()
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
     * INITIALIZED shows the timer button, a non-negative timeToPray shows the countdown text, and
     * a negative one shows the infinity icon.
     */
    private fun updateTimerViews() {
        val views = views ?: return
        when {
            state == State.INITIALIZED -> {
                views.tvTimer.visibility = View.GONE
                views.btnTimer.visibility = View.VISIBLE
                views.btnTimer.setImageResource(R.drawable.ic_timer_button)
            }
            timeToPray >= 0 -> {
                views.tvTimer.visibility = View.VISIBLE
                views.btnTimer.visibility = View.GONE
                updateTimerTextView(views)
            }
            else -> {
                views.tvTimer.visibility = View.GONE
                views.btnTimer.visibility = View.VISIBLE
                views.btnTimer.setImageResource(R.drawable.ic_timer_infinity)
            }
        }
    }

    /**
     * Zero is ignored. Any other value restarts from elapsed 0; Int.MIN_VALUE enters the started
     * state without posting ticks, so neither the countdown nor auto-advance runs.
     */
    override fun onTimerSet(value: Int) {
        if (value != 0) {
            handler.removeCallbacks(updateTimerRunnable)
            state = State.TIMER_STARTED
            timeToPray = value
            elapsedPrayingTime = 0
            if (value != Int.MIN_VALUE) {
                handler.postDelayed(updateTimerRunnable, 1000)
            }
            updateViewForState()
        }
    }

    /**
     * Once elapsed reaches timeToPray, fades in a finished overlay whose tap ends the session, and
     * plays the finish vibration and sound from the settings.
     */
    fun onTimerTick() {
        val views = views ?: return
        val settings = accountManager.settings ?: return
        updateTimerTextView(views)
        if (elapsedPrayingTime >= timeToPray) {
            val rootViewGroup = view!! as ViewGroup
            val overlayView = LayoutInflater.from(rootViewGroup.context).inflate(R.layout.overlay_praying_finished, rootViewGroup, false)
            overlayView.alpha = 0f
            overlayView.setOnClickListener { displayNotificationsAndPop() }
            rootViewGroup.addView(overlayView)
            ObjectAnimator.ofFloat(overlayView, View.ALPHA, 1f).setDuration(300).start()
            if (settings.finishedPrayingNotificationVibrate) {
                notificationAudioPlayer.vibrate()
            }
            notificationAudioPlayer.playSound(false, settings.finishedPrayingNotificationSound)
        } else {
            val count = prayerAdapter.count
            // Auto-advance needs at least two pages. With howLongPerPrayer 30, pages move at
            // elapsed 30, 60, 90 and so on, wrapping from the last page to the first.
            if (count > 1 && settings.advanceAutomatically) {
                val timePerPrayer = settings.howLongPerPrayer
                if (elapsedPrayingTime % timePerPrayer == 0) {
                    if (settings.nextPrayerNotificationVibrate) {
                        notificationAudioPlayer.vibrate()
                    }
                    notificationAudioPlayer.playSound(true, settings.nextPrayerNotificationSound)
                    val current = views.viewPager.currentItem
                    if (current < count - 1) {
                        views.viewPager.setCurrentItem(current + 1, true)
                    } else {
                        views.viewPager.setCurrentItem(0, true)
                    }
                    autoAdvanceCount++
                }
            }
        }
    }

    /**
     * With 3725 seconds left this gives hours 1, minutes 2, seconds 5 and shows 1:02:05; with 125
     * seconds hours is 0 and it shows 2:05.
     */
    private fun updateTimerTextView(views: ControllerPrayNowBinding) {
        val remainingSeconds = (timeToPray - elapsedPrayingTime).toLong()
        val hours = remainingSeconds / 3600
        val minutes = (remainingSeconds - hours * 3600) / 60
        val seconds = remainingSeconds - hours * 3600 - minutes * 60
        var timeString = String.format("%d:%02d", minutes, seconds)
        if (hours > 0) {
            timeString = String.format("%d:%02d:%02d", hours, minutes, seconds)
        }
        views.tvTimer.text = timeString
    }

    /**
     * Pausing drops the pending tick, so resuming waits a full second before the next one;
     * resuming posts a tick only for a countdown.
     */
    private fun togglePaused() {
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
     * Keeps the current order but swaps in the latest PrayerData for each prayer and drops those
     * no longer active; the adapter, which stores only ids, is reset only when the count changed.
     */
    private fun ensureAllPrayersValid() {
        val allPrayers = allActivePrayers.current
        val originalSize = prayers.size
        prayers = prayers.mapNotNull { prayerData -> allPrayers.find { prayerData.prayer._id == it.prayer._id } }
        if (originalSize != prayers.size) {
            prayerAdapter.setPrayerIds(prayers.map { it.prayer._id!! })
        }
    }

    /**
     * Needs an attached view and activity. In immersive mode the listener re-applies low-profile
     * whenever the system UI visibility changes, and the screen is kept on until immersive mode is
     * turned off.
     */
    private fun setImmersiveMode(immersiveMode: Boolean) {
        val activity = activity ?: return
        val view = view ?: return
        if (!isAttached) return
        if (immersiveMode) {
            @Suppress("DEPRECATION")
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
            @Suppress("DEPRECATION")
            view.setOnSystemUiVisibilityChangeListener { setImmersiveMode(true) }
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            @Suppress("DEPRECATION")
            view.systemUiVisibility = 0
            @Suppress("DEPRECATION")
            view.setOnSystemUiVisibilityChangeListener(null)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Animates header, footer and edit button over 300 ms. Showing first moves them off screen and
     * makes them visible, then schedules auto-hide after five seconds; hiding cancels that and
     * sets them GONE at the end.
     */
    fun animateDecorShown(shown: Boolean) {
        if (shown == decorShown.current) return
        val views = views ?: return
        decorShown.current = shown
        val animatorSet = AnimatorSet()

        // Because decorShown already holds the new value, alpha runs from 0 to 1 when showing and
        // from 1 to 0 when hiding.
        val from = (if (decorShown.current) 0f else 1f)
        val to = 1f - from

        val shownHeaderTranslationY: Float
        val shownFooterTranslationY: Float

        if (shown) {
            views.btnFinishPraying.translationY = -views.btnFinishPraying.measuredHeight.toFloat()
            shownHeaderTranslationY = 0f

            views.btnFinishPraying.visibility = View.VISIBLE

            views.footer.translationY = views.footer.measuredHeight.toFloat()
            shownFooterTranslationY = 0f

            views.footer.visibility = View.VISIBLE

            val currentPrayer = prayers.getOrNull(views.viewPager.currentItem)?.prayer
            // Edit is offered for every prayer except received ones, and for feed prayers only
            // when the subscription can manage prayers.
            val displayEditButton = currentPrayer != null && currentPrayer.type != PrayerType.RECEIVED && if (currentPrayer.type == PrayerType.FEED) {
                prayers[views.viewPager.currentItem].subscription?.canManagePrayers == true
            } else {
                true
            }
            if (displayEditButton) {
                views.btnEditPrayer.visibility = View.VISIBLE
                views.btnEditPrayer.translationY = views.footer.measuredHeight.toFloat()
            }

            handler.postDelayed(hideDecoratorRunnable, 5000)
        } else {
            shownHeaderTranslationY = -views.btnFinishPraying.measuredHeight.toFloat()
            shownFooterTranslationY = views.footer.measuredHeight.toFloat()

            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Leaves the views visible when a show started before this hide finished.
                    if (decorShown.current == true) {
                        return
                    }
                    views.btnFinishPraying.visibility = View.GONE
                    views.footer.visibility = View.GONE
                    views.btnEditPrayer.visibility = View.GONE
                }
            })

            handler.removeCallbacks(hideDecoratorRunnable)
        }
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(views.btnFinishPraying, View.TRANSLATION_Y, shownHeaderTranslationY),
                ObjectAnimator.ofFloat(views.footer, View.TRANSLATION_Y, shownFooterTranslationY),
                ObjectAnimator.ofFloat(views.btnEditPrayer, View.TRANSLATION_Y, shownFooterTranslationY),
                ObjectAnimator.ofFloat(views.btnFinishPraying, View.ALPHA, from, to),
                ObjectAnimator.ofFloat(views.footer, View.ALPHA, from, to),
                ObjectAnimator.ofFloat(views.btnEditPrayer, View.ALPHA, from, to)
        )
        animatorSet.setDuration(300).start()

        decorShown.current = shown
    }

    /**
     * A local pair wins when both sides have one: with localId 5 and localContentId "5" it matches
     * regardless of remote ids; remote ids are compared only when no local pair exists.
     */
    private fun idsMatchContent(localId: Long?, remoteId: Long?): Boolean {
        return when {
            localId != null && localContentId != null -> {
                localId == localContentId?.toLong()
            }
            remoteId != null && remoteContentId != null -> {
                remoteId == remoteContentId?.toLong()
            }
            else -> false
        }
    }

    /**
     * INITIALIZED until a timer is first set; after that it only switches between started and
     * paused.
     */
    private enum class State {
        INITIALIZED,
        TIMER_STARTED,
        TIMER_PAUSED;
    }

    class PrayerAdapter constructor(host: Controller,
                                    private val activePrayers: BehaviorRelay<List<PrayerData>>,
                                    startExpanded: Boolean,
                                    private val decoratorShown: Observable<Boolean>,
                                    private val showExpandButton: Boolean,
                                    private val onTouchListener: (event: MotionEvent) -> Boolean,
                                    private val viewImageListener: ((urls: List<String>) -> Unit)
    ) : RouterPagerAdapter(host) {

        /**
         * Local prayer ids in page order; each page finds its prayer by id in the relay.
         */
        private val prayerIds = ArrayList<Long>()
        /**
         * The same relay is handed to every page, so all pages share one expanded state.
         */
        private val expanded = BehaviorRelay.createDefault(startExpanded)

        /**
         * Each page router gets a single PrayNowPageController and a stream of the prayer whose id
         * is at this position, skipping emissions where that prayer is absent. The id is read
         * inside map, so each emission uses prayerIds as they are at that moment.
         */
        override fun configureRouter(router: Router, position: Int) {
            if (!router.hasRootController()) {
                router.setRoot(RouterTransaction.with(PrayNowPageController()))
            }
            val pageController = router.backstack.first().controller as PrayNowPageController
            pageController.configurePage(
                    position,
                    activePrayers.map {
                        Optional.of(it.find {
                            it.prayer._id == prayerIds[position] })
                    }.filter {
                        it.isPresent
                    }.map { it.get() },
                    expanded,
                    decoratorShown,
                    showExpandButton,
                    onTouchListener,
                    viewImageListener
            )
        }

        /**
         * POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so no page
         * keeps a prayer from the old id list.
         */
        override fun getItemPosition(item: Any) = POSITION_NONE

        override fun getCount() = prayerIds.size

        fun setPrayerIds(ids: List<Long>) {
            prayerIds.clear()
            prayerIds.addAll(ids)
            notifyDataSetChanged()
        }

        /**
         * Below an offset of 0.01 the current page is fully shown. Otherwise header and image
         * button stay at 0 or 1 when both pages agree, and crossfade when only one has them: at
         * offset 0.5 both alphas are 0.375, the current page reaches 0 at 0.8 and the next turns
         * positive after 0.2.
         */
        fun onPageScrolled(position: Int, positionOffset: Float) {
            val pageController = (getRouter(position)?.backstack?.firstOrNull()?.controller as? PrayNowPageController)
            val currentHasHeader = pageController?.hasHeader ?: false
            val currentHasImages = pageController?.hasImages ?: false
            if (positionOffset < 0.01) {
                pageController?.setHeaderAlpha(1f)
                pageController?.setBtnViewImagesAlpha(1f)
            } else {
                val nextPageController = (getRouter(position + 1)?.backstack?.firstOrNull()?.controller as? PrayNowPageController)
                val nextHasHeader = nextPageController?.hasHeader ?: false
                val nextHasImages = nextPageController?.hasImages ?: false
                when {
                    !currentHasHeader && !nextHasHeader -> {
                        pageController?.setHeaderAlpha(0f)
                        nextPageController?.setHeaderAlpha(0f)
                    }
                    currentHasHeader && nextHasHeader -> {
                        pageController?.setHeaderAlpha(1f)
                        nextPageController?.setHeaderAlpha(1f)
                    }
                    else -> {
                        pageController?.setHeaderAlpha(-1.25f * positionOffset + 1f)
                        nextPageController?.setHeaderAlpha(1.25f * positionOffset - 0.25f)
                    }
                }
                when {
                    !currentHasImages && !nextHasImages -> {
                        pageController?.setBtnViewImagesAlpha(0f)
                        nextPageController?.setBtnViewImagesAlpha(0f)
                    }
                    currentHasImages && nextHasImages -> {
                        pageController?.setBtnViewImagesAlpha(1f)
                        nextPageController?.setBtnViewImagesAlpha(1f)
                    }
                    else -> {
                        pageController?.setBtnViewImagesAlpha(-1.25f * positionOffset + 1f)
                        nextPageController?.setBtnViewImagesAlpha(1.25f * positionOffset - 0.25f)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The target must be both a Controller and a PrayNowListener; ids of any type are stored
         * through toString and parsed back with toLong in idsMatchContent.
         */
        fun <T> instance(target: T?, contentType: Content, localContentId: Any?, remoteContentId: Any?): PrayNowController where T : Controller, T : PrayNowListener {
            return PrayNowController().apply {
                targetController = target
                this.contentType = contentType
                this.localContentId = localContentId?.toString()
                this.remoteContentId = remoteContentId?.toString()
            }
        }
    }
}
