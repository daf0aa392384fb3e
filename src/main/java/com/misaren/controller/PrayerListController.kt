/*
 * Shows one list of prayers, chosen by prayer type and by active or answered status, and lets the
 * user search it, reorder it by dragging, swipe rows to share, answer, reactivate or delete them,
 * and open a prayer. In onContextAvailable a reactive chain reads the prayers, their unseen
 * notifications, the owning feed or group and the group's members from the database, then pushes
 * them into BehaviorRelays. The adapter combines those relays with the search text and the sorting
 * map to build the visible rows. onViewCreated binds each row and wires drag and drop, which
 * writes into the sorting map and turns on edit mode; Done saves that order and Cancel restores
 * it. The foreground callbacks restore the pray button, floating button and search view, and mark
 * group notifications as viewed.
 */
package com.misaren.controller

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import com.cloversites.echo.R
import com.misaren.adapters.RxDiffRecyclerViewAdapter
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerSortOrder
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.GroupUserTable
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerPrayerListBinding
import com.misaren.echoprayer.databinding.RowPrayerBinding
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.CombinePair
import com.misaren.extensions.CombineQuadruple
import com.misaren.extensions.Quadruple
import com.misaren.extensions.Quintuple
import com.misaren.extensions.bindTo
import com.misaren.extensions.compatTinted
import com.misaren.extensions.contains
import com.misaren.extensions.countAsFlowable
import com.misaren.extensions.current
import com.misaren.extensions.dlog
import com.misaren.extensions.errorOnNull
import com.misaren.extensions.getAsFlowable
import com.misaren.extensions.context
import com.misaren.extensions.getDrawableCompat
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.resources
import com.misaren.extensions.getHeadsUpIcon
import com.misaren.extensions.dpToPx
import com.misaren.extensions.gone
import com.misaren.extensions.setRipple
import com.misaren.extensions.show
import com.misaren.extensions.smallestWidthDp
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.util.ControllerArg
import com.misaren.util.EnumArgSerializer
import com.misaren.util.FadeHandler
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.PlaceholderList
import com.misaren.util.PushHandler
import com.misaren.util.RecyclerDragDropTouchHelperCallback
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.util.placeholderList
import com.misaren.widget.BottomButton
import com.misaren.widget.BottomButtonContainer
import com.misaren.widget.SwipeButton
import com.misaren.widget.ToolbarSearchView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.Optional
import com.uber.autodispose.autoDispose
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

/**
 * All list state lives in relays, so the database chain, the adapter and the row bindings all read
 * the same current values.
 */
class PrayerListController : BaseInjectedController<ControllerPrayerListBinding>() {

    companion object {

        /**
         * Stores every argument through ControllerArg delegates. localOwnerId and remoteOwnerId
         * pick the feed or group for FEED and GROUP lists, and remoteOwnerId also narrows read
         * notifications; either may be null.
         */
        fun instance(title: String, forActive: Boolean, type: PrayerType, localOwnerId: Long?, remoteOwnerId: Long?): PrayerListController {
            return PrayerListController().apply {
                this.title = title
                this.prayerType = type
                this.isForActivePrayers = forActive
                this.localOwnerId = localOwnerId
                this.remoteOwnerId = remoteOwnerId
            }
        }
    }

    override var title: String by ControllerArg()

    /**
     * Saved under its enum name and read back with PrayerType.valueOf.
     */
    var prayerType: PrayerType by ControllerArg(EnumArgSerializer { PrayerType.valueOf(it) })
    /**
     * true lists ACTIVE prayers and false lists ANSWERED ones; the value can only be changed from
     * inside the class.
     */
    internal var isForActivePrayers: Boolean by ControllerArg()
        private set

    private var localOwnerId: Long? by ControllerArg()
    private var remoteOwnerId: Long? by ControllerArg()

    /**
     * Created only for active lists in onViewCreated. It stays null otherwise, so drag calls on it
     * do nothing.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    internal var itemTouchHelperCallback: RecyclerDragDropTouchHelperCallback? = null

    /**
     * Starts as a PlaceholderList so "not loaded yet" can be told apart from an empty result. The
     * adapter filters placeholders out.
     */
    internal val prayers = BehaviorRelay.createDefault(placeholderList<Prayer>())
    /**
     * Maps each prayer id to its manual position. Drag and drop changes this map in place, and
     * saveSortOrder and Cancel replace or re-emit it.
     */
    internal val sorting = BehaviorRelay.createDefault(mutableMapOf<Long, Long>())
    /**
     * true while the user is reordering. It drives the menu, the pray button, swipe refresh and
     * each row's drag handle.
     */
    internal val isInEditMode = BehaviorRelay.createDefault(false)

    private val feed = BehaviorRelay.createDefault(Optional.empty<Feed>())
    internal val group = BehaviorRelay.createDefault(Optional.empty<Group>())
    private val groupUsers = BehaviorRelay.createDefault(placeholderList<User>())

    /**
     * Ids of the loaded prayers that have an unseen notification, shown as a dot on their rows.
     */
    private val prayersWithNotifications = BehaviorRelay.createDefault(placeholderList<Long>())

    /**
     * Keeps the latest unviewed group-comment count, so the messaging button can show it even when
     * the count arrived before the button was built.
     */
    private val groupMessageCount = BehaviorRelay.createDefault<Int>(0)

    override val layoutResId = R.layout.controller_prayer_list
    override val menuResId: Int? = R.menu.search
    override val softInputMode: Int = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    /**
     * Current search text; an empty string means no filtering.
     */
    internal val search = BehaviorRelay.createDefault("")

    internal val networkService by inject { networkService }
    internal val connectivityHandler by inject { connectivityHandler }
    private val accountManager by inject { accountManager }
    private val db by inject { db }

    private var messagingButton: BottomButton? = null

    /**
     * Each item pairs a prayer with whether it has an unseen notification. It is created in
     * onContextAvailable, which must run before onViewCreated and the foreground callbacks touch
     * it.
     */
    internal lateinit var prayerAdapter: RxDiffRecyclerViewAdapter<RxDataBindingViewHolder<RowPrayerBinding>, Pair<Prayer, Boolean>>

    /**
     * Records the pray button state set by the list subscriber, so willBecomeForeground can
     * restore it.
     */
    private var showPrayBtn = false

    /**
     * Builds the data pipeline and the adapter once, before any view exists; all UI work happens
     * later on the main thread.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        theme.current = when {
            !isForActivePrayers -> Theme.DarkGreen(false)
            prayerType == PrayerType.RECEIVED -> Theme.DarkGreen(false)
            prayerType == PrayerType.GROUP -> Theme.DarkGreen(false)
            prayerType == PrayerType.FEED -> Theme.DarkGreen(false)
            else -> Theme.DarkGreen(false)
        }

        // Notification actions whose object is the prayer itself, matched together with
        // remoteOwnerId. GROUP also counts ADDED_TO_GROUP. Any other type gets null and so reads
        // no notifications.
        val readActions = when (prayerType) {
            PrayerType.RECEIVED -> listOf(if (isForActivePrayers) NotificationAction.NEW_PRAYER_SHARE else NotificationAction.SHARED_PRAYER_ANSWERED)
            PrayerType.GROUP -> listOf(NotificationAction.ADDED_TO_GROUP, if (isForActivePrayers) NotificationAction.NEW_GROUP_PRAYER else NotificationAction.GROUP_PRAYER_ANSWERED)
            PrayerType.FEED -> listOf(if (isForActivePrayers) NotificationAction.NEW_FEED_PRAYER else NotificationAction.FEED_PRAYER_ANSWERED)
            else -> null
        }

        // Comment notifications point at the prayer through relatedObjectId instead; only GROUP
        // and FEED lists have them.
        val commentActions = when (prayerType) {
            PrayerType.GROUP -> listOf(NotificationAction.NEW_GROUP_PRAYER_COMMENT, NotificationAction.NEW_GROUP_PRAYER_COMMENT_REPLY)
            PrayerType.FEED -> listOf(NotificationAction.NEW_FEED_PRAYER_COMMENT, NotificationAction.NEW_FEED_PRAYER_COMMENT_REPLY)
            else -> null
        }

        // With no actions, a single empty list is emitted, so combineLatest below still produces
        // values.
        val readNotifications = readActions?.let { db.getListAsFlowable(Notification::class.java, NotificationTable.newOfActions(it, remoteOwnerId)) } ?: Flowable.just(listOf<Notification>())
        val commentNotifications = commentActions?.let { db.getListAsFlowable(Notification::class.java, NotificationTable.newOfActions(it)) } ?: Flowable.just(listOf<Notification>())

        // prayers with unseen notifications: the prayer itself, or a comment on it
        val notifications = Flowable.combineLatest(readNotifications, commentNotifications, BiFunction { x: List<Notification>, y: List<Notification> -> x.map { it.notificationObjectId!! } + y.map { it.relatedObjectId!! } })

        // The list's status comes from isForActivePrayers alone, whatever the prayer type.
        val prayerStatus = if (isForActivePrayers) PrayerStatus.ACTIVE else PrayerStatus.ANSWERED

        // The query uses the sort order from the account settings; if settings are absent, a null
        // order is passed.
        val prayerObservable = db.getListAsFlowable(Prayer::class.java, PrayerTable.statusQuery(prayerStatus, prayerType, accountManager.settings?.prayerListSortOrder, localOwnerId, remoteOwnerId))

        // Seeds the manual order from the stored sort order before the adapter starts combining.
        sorting.current = accountManager.prayerSortOrder.toMutableMap()

        // Stage one drops notification ids that match no loaded prayer. FEED and GROUP lists then
        // load their owner and take the title from it; errorOnNull turns a missing owner into an
        // error, and the error handler closes the screen. switchMap drops the previous inner
        // stream whenever new prayers or notifications arrive.
        Flowable.combineLatest(prayerObservable, notifications, CombinePair()).switchMap { (dataPrayers, notificationIds) ->

            val filteredNotificationIds = notificationIds.filter { notificationId -> dataPrayers.contains { it.id == notificationId } }

            when (prayerType) {
                PrayerType.FEED -> db.getAsFlowable(Feed::class.java, FeedTable.eitherIdQuery(localOwnerId, remoteOwnerId)).errorOnNull().doOnNext { title = it.title }.map { Quadruple(dataPrayers, it, null, filteredNotificationIds) }
                PrayerType.GROUP -> db.getAsFlowable(Group::class.java, GroupTable.eitherIdQuery(localOwnerId, remoteOwnerId)).errorOnNull().doOnNext { title = it.name }.map { Quadruple(dataPrayers, null, it, filteredNotificationIds) }
                else -> Flowable.just(Quadruple(dataPrayers, null, null, filteredNotificationIds))
            }

        }.switchMap { (dataPrayers, dataFeed, dataGroup, notificationIds) ->

            if (dataPrayers.isEmpty() || dataGroup != null) {
                // Group lists and empty lists skip loading share information.
                Flowable.just(Quadruple(dataPrayers, dataFeed, dataGroup, notificationIds))
            } else {
                // zip waits until every prayer's shared-with stream has emitted once. It is only
                // used on a non-empty list, because zip over no sources completes without
                // emitting.
                Flowable.zip(dataPrayers.map { it.loadSharedWithAsFlowable(db) }) {
                    Quadruple(dataPrayers, dataFeed, dataGroup, notificationIds)
                }
            }

        }.switchMap { (dataPrayers, dataFeed, dataGroup, notificationIds) ->

            if (dataGroup == null) {
                // Only group lists have members; every other list passes an empty user list.
                Flowable.just(Quintuple(dataPrayers, dataFeed, dataGroup, listOf(), notificationIds))
            } else {
                // Members are looked up by both the local and the remote group id, and they update
                // live.
                db.getListAsFlowable(User::class.java, GroupUserTable.userQuery(dataGroup._id, dataGroup.id)).map { Quintuple(dataPrayers, dataFeed, dataGroup, it, notificationIds) }
            }

        }.doOnNext { (dataPrayers, dataFeed, dataGroup, dataGroupUsers, dataNotificationIds) ->

            this.prayersWithNotifications.current = dataNotificationIds
            // The relays are updated here as a side effect. The adapter therefore sees new data
            // straight away, while the UI stage below also re-runs on each edit-mode change.
            this.prayers.current = dataPrayers
            this.feed.current = Optional.of(dataFeed)
            this.group.current = Optional.of(dataGroup)
            this.groupUsers.current = dataGroupUsers

        }.switchMap { (dataPrayers, _, dataGroup, dataGroupUsers, _) ->

            isInEditMode.map { Quadruple(dataPrayers, dataGroup, dataGroupUsers, it) }.toFlowable(BackpressureStrategy.LATEST)

        }.observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider).subscribe({ (dataPrayers, dataGroup, dataGroupUsers, isInEditMode) ->

            setupBanner(dataGroup, dataGroupUsers)
            // Runs on every data or edit-mode emission, so the banner and empty view track both.
            updateEmptyListVisibility()

            // Edit mode swaps in the cancel/done menu and hides the pray button. Otherwise the
            // pray menu and button appear only for a non-empty active list.
            if (isInEditMode) {
                setMenu(R.menu.cancel_done)
                showPrayBtn = false
                prayBtn.gone = true
            } else {
                if (!dataPrayers.isEmpty() && isForActivePrayers) {
                    setMenu(R.menu.pray_search)
                    showPrayBtn = true
                    prayBtn.gone = false
                    prayBtn.setOnClickListener {
                        // Maps the list type to pray-now content: GUIDED shares FEED content and
                        // SHARED shares RECEIVED content.
                        navigatorFactory.prayNowNavigator(null, when (prayerType) {
                            PrayerType.GROUP -> PrayNowController.Content.GROUP
                            PrayerType.RECEIVED -> PrayNowController.Content.RECEIVED
                            PrayerType.MINE -> PrayNowController.Content.MINE
                            PrayerType.GUIDED -> PrayNowController.Content.FEED
                            PrayerType.FEED -> PrayNowController.Content.FEED
                            PrayerType.SHARED -> PrayNowController.Content.RECEIVED
                        }, localOwnerId).push(FadeHandler())
                    }
                } else {
                    setMenu(R.menu.search)
                    showPrayBtn = false
                    prayBtn.gone = true
                }
            }

            // A received-prayers list closes itself once it has nothing left to show.
            if (dataPrayers.isEmpty() && prayerType == PrayerType.RECEIVED) {
                router.popController(this)
            }

        }, {
            // Any error in the chain, such as a missing feed or group, is logged and closes the
            // screen.
            dlog("could not display prayer list!")
            it.printStackTrace()
            router.popController(this)
        })

        // Placeholders are filtered out so the adapter only builds from real data, and
        // distinctUntilChanged skips equal lists. search and sorting are not deduplicated, so
        // re-accepting the same sorting map still rebuilds the rows.
        prayerAdapter = RxDiffRecyclerViewAdapter(Observable.combineLatest(
                prayers.filter { it !is PlaceholderList }.distinctUntilChanged(),
                prayersWithNotifications.filter { it !is PlaceholderList }.distinctUntilChanged(),
                search,
                sorting,
                CombineQuadruple<List<Prayer>, List<Long>, String, MutableMap<Long, Long>>()
        ).map { (dataPrayers, notificationIds, searchString, sortOrders) ->

            val filteredPrayers = if (searchString.isEmpty()) dataPrayers else dataPrayers.filter { it.title.contains(searchString, ignoreCase = true) || it.description.contains(searchString, ignoreCase = true) }

            // manual order follows the positions saved in the sorting map
            val sortedPrayers = accountManager.settings?.prayerListSortOrder?.let { if (it == PrayerSortOrder.MANUAL) filteredPrayers.sortedWith(Comparator { a, b -> compareValues(sortOrders[a.id], sortOrders[b.id]) }) else filteredPrayers } ?: filteredPrayers

            // Each row is paired with whether its id has an unseen notification. For example, the
            // search "hope" keeps prayers whose title or description contains it in any case.
            // Under MANUAL order with sorting {5→0, 3→1}, prayer 5 comes before 3, and a prayer
            // with no entry compares as null, which sorts first.
            sortedPrayers.map { prayer -> Pair(prayer, notificationIds.contains(prayer.id)) }

        }, this, RxDataBindingViewHolder.factory(R.layout.row_prayer))
    }

    /**
     * Binds the views. This can run after data has already reached the relays, so the banner and
     * empty view are drawn from current relay values.
     */
    override fun onViewCreated(view: View, views: ControllerPrayerListBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // The banner is only shown for group lists.
        views.bannerView.root.gone = prayerType != PrayerType.GROUP
        setupBanner(group.current.orNull(), groupUsers.current)

        updateEmptyListVisibility()

        // Runs for every row binding. Holders are reused, so every view state is set again here.
        prayerAdapter.viewBindingSubject.autoDispose(scopeProvider).subscribe { (holder, _, item) ->

            val (prayer, isUpdated) = item

            // Closes any swipe left open on a reused holder, without animation.
            holder.views.swipeRevealLayout.close(false)
            holder.views.tvTitle.text = prayer.title
            holder.views.notificationDot.color = ContextCompat.getColor(view.context, theme.current.accentColorResId)
            holder.views.notificationDot.gone = !isUpdated
            holder.views.swipeRevealLayout.close(false)
            holder.views.swipeViewContent.setRipple(theme.current.rowHighlightColorResId)

            // Active lists: MINE rows get share on the left, and MINE and GROUP rows get answer
            // and delete on the right. Answered lists: MINE, GROUP and FEED rows get pray again
            // and delete. Other combinations get no swipe buttons.
            if (isForActivePrayers) {

                if (prayerType == PrayerType.MINE) {
                    holder.views.swipeRevealLayout.setLeftViews(SwipeButton(view.context, R.color.swipe_button_share, R.drawable.ic_cell_swipe_share) {
                        navigatorFactory.sharePrayerNavigator(prayer).push(PushHandler())
                    })
                }

                if (prayerType == PrayerType.MINE || prayerType == PrayerType.GROUP) {
                    holder.views.swipeRevealLayout.setRightViews(
                            SwipeButton(view.context, R.color.swipe_button_answer, R.drawable.ic_cell_swipe_answer) { markAnswered(prayer) },
                            SwipeButton(view.context, R.color.swipe_button_delete, R.drawable.ic_cell_swipe_delete) { deletePrayer(prayer) }
                    )
                }

            } else {
                if (prayerType == PrayerType.MINE || prayerType == PrayerType.GROUP || prayerType == PrayerType.FEED) {
                    holder.views.swipeRevealLayout.setLeftViews(SwipeButton(view.context, R.color.swipe_button_pray_again, R.drawable.ic_cell_swipe_pray_again) { markActive(prayer) })
                    holder.views.swipeRevealLayout.setRightViews(SwipeButton(view.context, R.color.swipe_button_delete, R.drawable.ic_cell_swipe_delete) { deletePrayer(prayer) })
                }
            }

            // Pressing the handle starts a drag. Returning false lets the touch continue to other
            // listeners.
            holder.views.imgDragHandle.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper?.startDrag(holder)
                }
                false
            }

            // counts edit mode changes so that only real toggles are animated
            isInEditMode.takeUntil(holder.willRecycleSubject).distinctUntilChanged().scan(Pair(0, false)) { a, n -> Pair(a.first+1, n)}.autoDispose(scopeProvider).subscribe { (editModeChanges, editMode) ->

                if (editModeChanges > 1) {
                    // scan counts distinct edit-mode values. The first one, such as (1,false), is
                    // the state at binding time and is applied without animation; a real toggle,
                    // such as (2,true), is animated by a temporary LayoutTransition that is
                    // removed right after. takeUntil ends this subscription when the holder is
                    // recycled.
                    holder.views.swipeViewContent.layoutTransition = LayoutTransition()
                }

                holder.views.imgDragHandle.gone = !editMode

                if (editModeChanges > 1) {
                    holder.views.swipeViewContent.layoutTransition = null
                }
            }

            // Share counts for the user's own prayers are loaded synchronously during binding; the
            // badge is hidden when there are no shares.
            if (prayer.type == PrayerType.MINE) {
                prayer.loadSharedWithBlocking(db).let { shares ->
                    holder.views.tvShareCount.gone = shares.isEmpty()
                    holder.views.tvShareCount.text = shares.size.toString()
                }
            } else {
                holder.views.tvShareCount.gone = true
            }

            // The badge color depends only on whether the current theme is Theme.Green.
            val groupTextColor = Color.parseColor(if (theme.current is Theme.Green) "#0dd9d3" else "#22c3d9")

            holder.views.tvShareCount.background = view.context.getDrawableCompat(R.drawable.ic_group_count).compatTinted(groupTextColor)
            holder.views.tvShareCount.setTextColor(groupTextColor)

            // Taps open the prayer with the current group and feed, but only outside edit mode.
            holder.views.swipeViewContent.setOnClickListener {

                if (!isInEditMode.current) {
                    holder.views.swipeRevealLayout.close(false)
                    navigatorFactory.prayerNavigator(prayer, group.current.orNull(), feed.current.orNull(), false).push(PushHandler())
                }
            }

        }

        views.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(activity!!, theme.current))
            adapter = prayerAdapter
        }

        // Dragging is only wired for active lists.
        if (isForActivePrayers) {
            itemTouchHelperCallback = RecyclerDragDropTouchHelperCallback { fromPosition, toPosition ->
                // the first drag switches the list into edit mode
                if (!isInEditMode.current) {
                    // The first move turns on edit mode and disables pull-to-refresh until Done or
                    // Cancel.
                    isInEditMode.current = true
                    views.swipeRefreshLayout.isEnabled = false
                }
                val sortOrders = sorting.current
                // Ids are ordered by their current positions (ids without one sort first), the
                // moved id is taken out and put back, and all ids are renumbered. Example: [7,4,9]
                // moved from 0 to 2 becomes [4,9,7], giving 4→0, 9→1, 7→2. Search turns dragging
                // off, so adapter positions match this unfiltered list.
                val ids = prayers.current.mapNotNull { it.id }.sortedBy { sortOrders[it] }.toMutableList()
                ids.add(toPosition, ids.removeAt(fromPosition))
                ids.forEachIndexed { index, id -> sortOrders[id] = index.toLong() }
                // Only the view is moved; sorting is not re-emitted, so the rows are not rebuilt
                // until Done or Cancel.
                prayerAdapter.notifyItemMoved(fromPosition, toPosition)
            }
            itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback!!).also { it.attachToRecyclerView(views.recyclerView) }
        }

        // The drag helper stays attached only while the network is connected and is detached
        // otherwise.
        connectivityHandler.isNetworkConnected.observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider).subscribe {
            itemTouchHelper?.attachToRecyclerView(if (it) views.recyclerView else null)
        }

        if (prayerType == PrayerType.GROUP) {
            // Counts unviewed group comments for this group, passing -1 when there is no remote
            // id. Each count updates the messaging button and is stored in groupMessageCount.
            db.countAsFlowable(NotificationTable.unviewedOfAction(NotificationAction.NEW_GROUP_COMMENT, relatedId = remoteOwnerId ?: -1))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        setMessagingCount(it)
                    }.autoDispose(scopeProvider).bindTo(groupMessageCount)
        }

        configureBottomButtons()
    }

    /**
     * Shows a progress popup, dismisses it on success, and turns it into an error popup on
     * failure.
     */
    internal fun markActive(prayer: Prayer) {
        PopupAlertController().setIsProgressHud(true).present(popupRouter)
                .also { controller ->
            networkService.markPrayerActive(prayer).observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider).subscribe({
                controller.dismiss()
            }, {
                controller.setError(activity, it).transform()
            })
        }
    }

    /**
     * Fetches when forced or when the service reports that a fetch is needed. The new data reaches
     * the list through the database streams. The views may be gone when the fetch ends, hence the
     * null-safe calls.
     */
    internal fun reloadPrayers(force: Boolean) {

        // Afterwards the refresh spinner always stops, and a forced reload also scrolls to the
        // top. Errors are ignored.
        if (force || networkService.needsPayloadFetch()) {
            networkService.fetchPayload().observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate {
                        if (force) {
                            views?.recyclerView?.scrollToPosition(0)
                        }
                        views?.swipeRefreshLayout?.isRefreshing = false
                    }.autoDispose(scopeProvider).subscribeIgnoringErrors()
        }
    }

    /**
     * Only group lists get bottom buttons: add a prayer on the left and group messages on the
     * right.
     */
    private fun configureBottomButtons() {
        if (prayerType != PrayerType.GROUP) return
        val views = views ?: return
        val context = views.context

        messagingButton = BottomButton(context, BottomButton.Position.RIGHT, R.drawable.ic_messaging_empty, R.string.group_messages_cap, true) {
            group.current.orNull()?.let { navigatorFactory.groupMessagingNavigator(it).push(PushHandler()) }
        }

        views.bottomButtonLayout.setButtons(BottomButtonContainer.Distribution.FILL_EQUALLY, 38,
                BottomButton(context, BottomButton.Position.LEFT, R.drawable.ic_add_prayer_purple, R.string.add_a_prayer_cap, true) {
                    // Asks the adapter for a full reload on its next update before the
                    // create-prayer modal is shown.
                    prayerAdapter.fullReloadOnNext = true
                    presentModal(navigatorFactory.createPrayerNavigator(group.current.orNull()))
                },
                messagingButton!!
        )
        // Applies a count that may have arrived before the button existed.
        setMessagingCount(groupMessageCount.current)

        // A 150dp bottom padding leaves room for the bottom buttons under the last rows.
        views.recyclerView.setPadding(views.recyclerView.paddingLeft, views.recyclerView.paddingTop, views.recyclerView.paddingRight, views.resources.dpToPx(150f).toInt())
    }

    /**
     * Example: 0 shows the empty icon with no text, 7 shows "7", and 150 shows "99+". Nothing
     * happens until the button exists.
     */
    private fun setMessagingCount(count: Int) {
        messagingButton?.apply {
            if (count == 0) {
                setIconText(R.drawable.ic_messaging_empty, null)
            } else {
                setIconText(R.drawable.ic_messaging_filled, if (count > 99) "99+" else count.toString())
            }
        }
    }

    /**
     * Sends the ids of this group's unviewed notifications to the server. It is fire-and-forget,
     * and it runs both when the screen comes to the front and when it leaves.
     */
    private fun markNotificationsViewed() {
        if (prayerType != PrayerType.GROUP || remoteOwnerId == null) return
        db.getListAsSingle(Notification::class.java, NotificationTable.unviewed(remoteOwnerId!!, ObjectType.GROUP))
                .flatMap { networkService.markNotificationsViewed(it.map { notification -> notification.id }) }
                .subscribeIgnoringErrors()
    }

    /**
     * While search is open, the floating button and bottom buttons are hidden and dragging is off,
     * so adapter positions stay aligned with the full list for drag handling.
     */
    private fun showSearchView(fadeIn: Boolean) {
        fab.hide()

        views?.bottomButtonLayout?.gone = true
        itemTouchHelperCallback?.enabled = false

        // Every text change goes to the search relay. Closing the search clears the text and
        // restores the buttons and dragging; the floating button comes back only for the active
        // MINE list, as in didBecomeForeground.
        searchView = ToolbarSearchView(toolbar, search.current, { search.accept(it) }, {
            searchView = null
            search.accept("")
            if (isForActivePrayers && prayerType == PrayerType.MINE) {
                fab.show()
            }
            itemTouchHelperCallback?.enabled = true
            views?.bottomButtonLayout?.gone = false
        }).show(toolbar.findViewById<View>(R.id.search)!!, fadeIn)
    }

    /**
     * Non-null while the toolbar search is open. Back, the menu and the foreground callbacks check
     * it.
     */
    internal var searchView: ToolbarSearchView? = null

    /**
     * If the only member is the current account, the banner invites the user to add people, with a
     * shorter text on screens up to 370dp wide. Otherwise it states the member count, such as
     * "THERE ARE 3 PEOPLE IN THIS GROUP" or "THERE IS 1 PERSON IN THIS GROUP". Nothing happens for
     * a null group.
     */
    private fun setupBanner(group: Group?, groupUsers: List<User>) {
        if (group == null) return
        views?.bannerView?.apply {
            val context = this.context

            if (groupUsers.size == 1 && groupUsers.first().id == accountManager.account?.id) {
                val bannerText = if (context.smallestWidthDp() > 370) {
                    "THIS GROUP ONLY INCLUDES YOU."
                } else {
                    "EMPTY GROUP"
                }
                tvBanner.text = Spans(bannerText, Span.TextSize(context, 12f), Span.Font(context, R.font.brandon_text_light), Span.Color(Color.WHITE))
                tvBannerRight.text = Spans("ADD PEOPLE!", Span.TextSize(context, 13.5f), Span.Font(context, R.font.brandon_text_medium), Span.ColorResId(context, theme.current.accentColorResId))
            } else {
                tvBanner.text = Spans()
                        .appendSpans(if (groupUsers.size == 1) "THERE IS " else "THERE ARE ", Span.TextSize(context, 12.5f), Span.Font(context, R.font.brandon_text_light), Span.Color(Color.WHITE))
                        .appendSpans(groupUsers.size.toString(), Span.TextSize(context, 12.5f), Span.Font(context, R.font.brandon_text_light), Span.Color(Color.WHITE))
                        .appendSpans(if (groupUsers.size == 1) " PERSON IN THIS GROUP" else " PEOPLE IN THIS GROUP", Span.TextSize(context, 12.5f), Span.Font(context, R.font.brandon_text_light), Span.Color(Color.WHITE))

                tvBannerRight.text = null
            }

            tvBanner.setCompoundDrawablesWithIntrinsicBounds(context.getDrawableCompat(R.drawable.ic_banner_group).compatTinted(ContextCompat.getColor(context, R.color.white)), null, null, null)

            // Tapping the banner opens the group screen.
            root.setOnClickListener {
                navigatorFactory.groupNavigator(isForActivePrayers, group).push(PushHandler())
            }
        }
    }

    /**
     * Sets the pull-to-refresh behaviour and starts a fetch only if one is needed.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)

        val views = views ?: return

        views.swipeRefreshLayout.setOnRefreshListener {
            views.apply {
                // A refresh throws away unsaved reordering and any search, then forces a fetch.
                sorting.accept(accountManager.prayerSortOrder.toMutableMap())
                isInEditMode.accept(false)
                swipeRefreshLayout.isEnabled = true
                search.accept("")
                searchView?.dismiss(true)
            }
            reloadPrayers(true)
        }

        reloadPrayers(false)

    }

    override fun willBecomeForeground() {
        super.willBecomeForeground()

        // Clears the full-reload request that the add-prayer buttons set before presenting the
        // modal.
        prayerAdapter.fullReloadOnNext = false

        // Restores the pray button from the state the list subscriber last recorded and binds its
        // click again.
        prayBtn.gone = !showPrayBtn
        prayBtn.setOnClickListener {
            navigatorFactory.prayNowNavigator(null, when (prayerType) {
                PrayerType.GROUP -> PrayNowController.Content.GROUP
                PrayerType.RECEIVED -> PrayNowController.Content.RECEIVED
                PrayerType.MINE -> PrayNowController.Content.MINE
                PrayerType.GUIDED -> PrayNowController.Content.FEED
                PrayerType.FEED -> PrayNowController.Content.FEED
                PrayerType.SHARED -> PrayNowController.Content.RECEIVED
            }, localOwnerId).push(FadeHandler())
        }

        // Reopens the search if search text is still set, for example after returning from a
        // prayer.
        if (searchView == null && search.current.isNotEmpty()) {
            showSearchView(true)
        }

        markNotificationsViewed()
    }

    override fun didBecomeForeground() {
        super.didBecomeForeground()

        // The add-prayer floating button is offered only on the active MINE list.
        if (isForActivePrayers && prayerType == PrayerType.MINE) {
            fab.show()
            fab.setOnClickListener {
                prayerAdapter.fullReloadOnNext = true
                val prayerNavigator = navigatorFactory.createPrayerNavigator(group.current.orNull())
                presentModal(prayerNavigator)
            }
        }
    }

    /**
     * Closes the search so it does not stay open while another screen is in front.
     */
    override fun willLeaveForeground() {
        super.willLeaveForeground()

        fab.hide()

        searchView?.dismiss(true)

        markNotificationsViewed()
    }

    /**
     * Back first closes an open search and uses up the press.
     */
    override fun handleBack() = searchView?.run { dismiss(false); true } ?: super.handleBack()

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {

        R.id.search -> true.apply {
            showSearchView(false)
        }

        // Cancel restores the stored order and asks the adapter for a full, forced rebuild,
        // because dragging only moved the rows visually.
        R.id.cancel -> true.apply {
            prayerAdapter.fullReloadOnNext = true
            prayerAdapter.forceOnDataChangedForNext = true
            sorting.current = accountManager.prayerSortOrder.toMutableMap()
            isInEditMode.current = false
            views?.swipeRefreshLayout?.isEnabled = true
        }

        // Done stores and uploads the dragged order before leaving edit mode.
        R.id.done -> true.apply {
            saveSortOrder()
            isInEditMode.current = false
            views?.swipeRefreshLayout?.isEnabled = true
        }

        R.id.pray -> true.apply {
            navigatorFactory.prayNowNavigator(null, when (prayerType) {
                PrayerType.GROUP -> PrayNowController.Content.GROUP
                PrayerType.RECEIVED -> PrayNowController.Content.RECEIVED
                PrayerType.MINE -> PrayNowController.Content.MINE
                PrayerType.GUIDED -> PrayNowController.Content.FEED
                PrayerType.FEED -> PrayNowController.Content.FEED
                PrayerType.SHARED -> PrayNowController.Content.RECEIVED
            }, localOwnerId).push(FadeHandler())
        }

        else -> super.onOptionsItemSelected(item)
    }

    /**
     * The prompt depends on who else sees the prayer: group, feed, or people it was shared with,
     * found through a synchronous share lookup. A private prayer gets a simple bottom sheet. In
     * either case the delete is only sent on confirmation, and its errors are ignored.
     */
    internal fun deletePrayer(prayer: Prayer) {
        val views = views ?: return

        val deleteAction: () -> Unit = {
            networkService.deletePrayer(prayer).subscribeIgnoringErrors()
        }

        if (prayer.type == PrayerType.GROUP || prayer.type == PrayerType.FEED || prayer.loadSharedWithBlocking(db).isNotEmpty()) {

            val message = when {
                prayer.type == PrayerType.GROUP -> "Deleting this prayer will remove it for everyone in this group."
                prayer.type == PrayerType.FEED -> "Deleting this prayer will remove it for everyone following this feed."
                else -> "Deleting this prayer will also remove it for people you’ve shared it with."
            }

            PopupAlertController().setIcon(R.drawable.ic_warning)
                    .setTitle(Spans(message,
                            Span.Font(views.context, R.font.brandon_text_medium_italic),
                            Span.TextSize(views.context, 20.5f)
                    ))
                    .setDetail(Spans("Are you sure you want to delete this prayer?",
                            Span.Font(views.context, R.font.brandon_text_regular_italic),
                            Span.TextSize(views.context, 16.5f)
                    ))
                    .setButtons(
                            PopupAlertController.Button("YES, DELETE THIS PRAYER", true, onClick = { deleteAction() }),
                            PopupAlertController.Button("or, NEVER MIND", false))
                    .setOpaque(true).present(popupRouter)

        } else {

            BottomSheetDialog(views.context).show(R.string.delete_prayer_cap,
                    BottomSheetDialogButton(views.context.getString(R.string.delete), R.drawable.ic_delete_black_24dp) { deleteAction() },
                    BottomSheetDialogButton(views.context.getString(R.string.cancel), R.drawable.ic_cancel_black_24dp, null))
        }
    }

    /**
     * As with delete, a prayer others can see asks for confirmation first. A private prayer is
     * marked answered at once, and errors are ignored.
     */
    internal fun markAnswered(prayer: Prayer) {
        val views = views ?: return

        val answeredAction: () -> Unit = {
            networkService.markPrayerAnswered(prayer).subscribeIgnoringErrors()
        }

        if (prayer.type == PrayerType.GROUP || prayer.type == PrayerType.FEED || prayer.loadSharedWithBlocking(db).isNotEmpty()) {

            val message = when {
                prayer.type == PrayerType.GROUP -> "Everyone in your group will be notified that this prayer has been answered."
                prayer.type == PrayerType.FEED -> "Everyone following your feed will be notified that this prayer has been answered."
                else -> "Everyone you have shared this prayer with will be notified that this prayer has been answered."
            }

            PopupAlertController().setIcon(theme.current.getHeadsUpIcon())
                    .setTitle(Spans("HEADS UP!",
                            Span.Font(views.context, R.font.brandon_text_medium_italic),
                            Span.TextSize(views.context, 20.5f)
                    ))
                    .setDetail(Spans(message,
                            Span.Font(views.context, R.font.brandon_text_regular_italic),
                            Span.TextSize(views.context, 16.5f)
                    ))
                    .setButtons(
                            PopupAlertController.Button("MARK AS ANSWERED", true, onClick = { answeredAction() }),
                            PopupAlertController.Button("or, NEVER MIND", false))
                    .setOpaque(true).present(popupRouter)

        } else {
            answeredAction()
        }
    }

    /**
     * The empty view decides its own visibility from the prayers relay. The arrow follows it only
     * when the callback sets a color, which happens only for the active MINE list.
     */
    private fun updateEmptyListVisibility() {
        val views = views ?: return

        var emptyArrowTextColor: Int? = null
        views.emptyView.updateVisibility(prayers.current, views.recyclerView) {
            emptyArrowTextColor = if (isForActivePrayers && prayerType == PrayerType.MINE) theme.current.accentColorResId else null
        }
        views.imgEmptyViewArrow.visibility = if (emptyArrowTextColor == null) View.GONE else views.emptyView.visibility

        if (views.imgEmptyViewArrow.visibility == View.VISIBLE && emptyArrowTextColor != null) {
            views.imgEmptyViewArrow.setImageDrawable(views.context.getDrawableCompat(R.drawable.ic_empty_view_arrow).compatTinted(ContextCompat.getColor(views.context, emptyArrowTextColor!!)))
        }
    }

    /**
     * If the list order is not MANUAL yet, both the list order and the pray-now order switch to
     * MANUAL and the settings are uploaded. The map is stored locally, and the ids are uploaded by
     * position: {4→0, 9→1, 7→2} sends [4,9,7].
     */
    private fun saveSortOrder() {

        accountManager.settings?.apply {
            if (prayerListSortOrder != PrayerSortOrder.MANUAL) {
                prayerListSortOrder = PrayerSortOrder.MANUAL
                prayNowSortOrder = PrayerSortOrder.MANUAL
                networkService.updateSettings(this).subscribeIgnoringErrors()
            }
        }
        accountManager.prayerSortOrder = sorting.current.toMap()
        networkService.saveSortOrder(sorting.current.toList().sortedBy { it.second }.map { it.first }).subscribeIgnoringErrors()

        // re-emit the current sorting so the list is reloaded in its saved order
        Handler().postDelayed({
            // Sets the full-reload flag right before the re-emission so it applies to the rebuild
            // this causes.
            prayerAdapter.fullReloadOnNext = true
            sorting.accept(sorting.current)
        }, 320)
    }
}
