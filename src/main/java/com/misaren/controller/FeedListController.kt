/*
 * Shows the user's feed subscriptions as a list in one of two modes, active prayers or answered
 * prayers, driven entirely by reactive database queries. onContextAvailable chains several
 * Flowables: subscriptions joined to their feeds, new notifications reduced to feed ids, and a
 * count of feed prayers that decides whether the pray button shows. The combined stream is handed
 * to a FeedListAdapter, which onViewCreated later installs on the RecyclerView, so the adapter
 * must already exist by then. onAttach wires pull-to-refresh and starts a network fetch when one
 * is due, and showPrayBtn carries the stream's last button decision over to willBecomeForeground.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.cloversites.echo.R
import com.misaren.adapters.FeedListAdapter
import com.misaren.adapters.FeedListComponent
import com.misaren.dependencyinjection.inject
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.FeedTable
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerTable
import com.misaren.db.SubscriptionTable
import com.misaren.echoprayer.databinding.ControllerFeedListBinding
import com.misaren.extensions.CombinePair
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.countAsFlowable
import com.misaren.extensions.current
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.gone
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.FadeHandler
import com.misaren.util.GlideSupport
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.PushHandler
import com.misaren.util.SupportsGlide
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.widget.BottomButton
import com.misaren.widget.BottomButtonContainer
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.autoDispose

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

class FeedListController : BaseInjectedController<ControllerFeedListBinding>(), SupportsGlide {

    override val layoutResId = R.layout.controller_feed_list
    override val title = "Feeds"

    companion object {
        /**
         * The mode flag is stored through the ControllerArg delegate; it picks the prayer status,
         * the notification action, whether bottom buttons appear and where a tapped row navigates.
         */
        fun instance(forActive: Boolean): FeedListController {
            val controller = FeedListController()
            controller.isForActivePrayers = forActive
            return controller
        }
    }

    override val glideSupport: GlideSupport = GlideSupport(this)

    private val networkService: NetworkService by inject { networkService }
    private val connectivityHandler by inject { connectivityHandler }
    private val accountManager: AccountManager by inject { accountManager }
    private val db: StorIOSQLite by inject { db }

    private var isForActivePrayers: Boolean by ControllerArg()

    private var feedAdapter: FeedListAdapter? = null

    /**
     * Records whether the data stream last chose to show the pray button, so willBecomeForeground
     * can restore the same visibility.
     */
    private var showPrayBtn = false


    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(false)
        val status = if (isForActivePrayers) PrayerStatus.ACTIVE else PrayerStatus.ANSWERED
        // Feed prayers of the mode's status with no sort order; this stream is reused both for
        // filtering feeds in answered mode and for matching notifications.
        val prayersFlowable = db.getListAsFlowable(
                Prayer::class.java,
                PrayerTable.statusQuery(status, PrayerType.FEED, null)
        )
        // Subscriptions of the current account in any of three statuses; distinctUntilChanged
        // keeps identical re-emissions from restarting the feed queries in switchMap.
        val subscriptionsFlowable = db.getListAsFlowable(
                Subscription::class.java,
                SubscriptionTable.forUser(
                        accountManager.accountId(),
                        SubscriptionStatus.SUBSCRIBED,
                        SubscriptionStatus.REQUESTED,
                        SubscriptionStatus.IGNORED
                ))
                .distinctUntilChanged()
                .switchMap { subscriptions ->
                    val primaryFlowable = if (isForActivePrayers) {
                        // Active mode keeps every subscribed feed found in the table.
                        db.getListAsFlowable(
                                Feed::class.java,
                                FeedTable.externalIdsQuery(subscriptions.map { it.feedId })
                        )
                                .distinctUntilChanged()
                    } else {
                        // Answered mode keeps only feeds owning at least one answered prayer,
                        // matched by remote id or local _id; a feed with id 7 and _id 3 stays if
                        // any prayer has ownerLocalId 3, even when its ownerId is still null.
                        Flowable.combineLatest(
                                db.getListAsFlowable(
                                        Feed::class.java,
                                        FeedTable.externalIdsQuery(subscriptions.map { it.feedId })
                                )
                                        .distinctUntilChanged(),
                                prayersFlowable,
                                CombinePair()
                        )
                                .map { (feeds, prayers) ->
                                    feeds.filter { feed ->
                                        prayers.any { it.ownerId == feed.id || it.ownerLocalId == feed._id }
                                    }
                                }
                    }
                    // Pairs each subscription with its feed by remote id, dropping subscriptions
                    // whose feed is absent or has a null id, so the later !! cannot fail; the
                    // result is sorted by feed title.
                    primaryFlowable.map { feeds ->
                        subscriptions
                                .map { subscription ->
                                    Pair(feeds.firstOrNull { it.id != null && it.id == subscription.feedId }, subscription)
                                }
                                .filter { it.first != null }
                                .map { Pair(it.first!!, it.second) }
                                .sortedBy { it.first.title }
                    }
                }
                .switchMap { feeds ->
                    if (isForActivePrayers) {
                        // Active mode carries no per-feed prayer list, so the third element is
                        // null.
                        Flowable.just(feeds.map { Triple(it.first, it.second, null) })
                    } else {
                        // Answered mode attaches each feed's answered prayers, ordered by the
                        // user's sort setting when one exists; here matching uses only the remote
                        // ownerId, unlike the filter above.
                        db.getListAsFlowable(
                                Prayer::class.java,
                                PrayerTable.statusQuery(
                                        PrayerStatus.ANSWERED,
                                        PrayerType.FEED,
                                        accountManager.settings?.prayerListSortOrder
                                )
                        )
                                .map { prayers ->
                                    feeds.map { (feed, subscription) ->
                                        Triple(feed, subscription, prayers.filter { it.ownerId == feed.id })
                                    }
                                }
                    }
                }

        // Produces the ids that later mark feeds as having new activity, from new prayer
        // notifications of the mode's action plus new comment and reply notifications.
        val newNotifsFlowable = Flowable.combineLatest(
                db.getListAsFlowable(
                        Notification::class.java,
                        NotificationTable.newOfAction(
                                if (isForActivePrayers) {
                                    NotificationAction.NEW_FEED_PRAYER
                                } else {
                                    NotificationAction.FEED_PRAYER_ANSWERED
                                }
                        )
                ),
                db.getListAsFlowable(
                        Notification::class.java,
                        NotificationTable.newOfActions(
                                listOf(
                                        NotificationAction.NEW_FEED_PRAYER_COMMENT,
                                        NotificationAction.NEW_FEED_PRAYER_COMMENT_REPLY
                                )
                        )
                ),
                prayersFlowable.distinctUntilChanged { prayers1, prayers2 ->
                    prayers1.map { it.id } == prayers2.map { it.id }
                },
                CombineTriple()
        )
                .map { (prayerNotifications, commentNotifications, prayers) ->
                    val primaryNotifications = prayerNotifications.filter { notification ->
                        prayers.any { it.id == notification.notificationObjectId }
                    }
                    // Only notifications whose object is a prayer in the current status list
                    // count, and their relatedObjectId values are later checked against feed ids.
                    val primaryPrayerIds = primaryNotifications.map { it.relatedObjectId }
                    // For comment notifications the related object is a prayer; that prayer's
                    // ownerId is taken instead, and comments on prayers outside the current list
                    // are dropped.
                    val secondaryPrayerIds = commentNotifications.mapNotNull { notification ->
                        prayers.firstOrNull { it.id == notification.relatedObjectId }?.ownerId
                    }
                    (primaryPrayerIds + secondaryPrayerIds).distinct()
                }

        // Each new feed list or id set restarts a count of feed prayers owned by the listed feeds;
        // the ids are non-null because feeds without an id were filtered out earlier.
        val componentsFlowable: Flowable<List<FeedListComponent>> = Flowable.combineLatest(
                subscriptionsFlowable,
                newNotifsFlowable,
                CombinePair()
        )
                .switchMap { (feeds, prayerIds) ->
                    db.countAsFlowable(
                            PrayerTable.ownersQuery(
                                    PrayerType.FEED,
                                    feeds.map { it.first.id!! }
                            )
                    )
                            .distinctUntilChanged()
                            .map { count -> Triple(feeds, prayerIds, count > 0) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { (feeds, _, hasPrayers) ->
                    if (feeds.isNotEmpty() && isForActivePrayers && hasPrayers) {
                        // The flag is set here and cleared below when the button should no longer
                        // be shown.
                        showPrayBtn = true
                        // Shown only in active mode with at least one feed and at least one owned
                        // prayer; the click listener is set again on every qualifying emission.
                        prayBtn.gone = false
                        prayBtn.setOnClickListener {
                            navigatorFactory.prayNowNavigator(null, PrayNowController.Content.FEED)
                                    .push(FadeHandler())
                        }
                    } else {
                        // The button is hidden only if it was previously shown, while the menu is
                        // cleared on every emission that does not qualify.
                        if (showPrayBtn) {
                            showPrayBtn = false
                            prayBtn.gone = true
                        }
                        setMenu(null)
                    }
                }
                .map { (feeds, prayerIdsWithNotifs) ->
                    feeds.map { (feed, subscription, prayers) ->
                        FeedListComponent.Feed(feed, subscription, prayers, prayerIdsWithNotifs.contains(feed.id))
                    }
                }

        // The adapter receives the component stream with this controller as scope provider; the
        // callback handles row taps.
        feedAdapter = FeedListAdapter(
                requestManager = ControllerRequestManager.with(this),
                isForActivePrayers = isForActivePrayers,
                data = componentsFlowable,
                scopeProvider = this
        ) { component ->
            when (component) {
                is FeedListComponent.Feed -> {
                    // Active rows open the feed itself; answered rows open the answered prayer
                    // list for that feed, passing both local and remote owner ids.
                    if (isForActivePrayers) {
                        navigatorFactory.feedNavigator(component.feed).push(PushHandler())
                    } else {
                        navigatorFactory.prayerListNavigator(
                                title = component.feed.title,
                                forActive = false,
                                type = PrayerType.FEED,
                                localOwnerId = component.feed._id,
                                remoteOwnerId = component.feed.id
                        ).push(PushHandler())
                    }
                }
            }
        }
    }

    /**
     * A forced call always fetches; otherwise networkService.needsFeedsFetch decides. The views
     * are null-checked because the callback may run after the view is gone.
     */
    private fun reloadFeeds(force: Boolean) {
        if (force || networkService.needsFeedsFetch()) {
            networkService.fetchFeeds()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate {
                        // Only a user-triggered refresh scrolls back to the top; the spinner is
                        // stopped after both success and error.
                        if (force) {
                            views?.recyclerView?.scrollToPosition(0)
                        }
                        views?.swipeRefreshLayout?.isRefreshing = false
                    }
                    .autoDispose(scopeProvider)
                    .subscribeIgnoringErrors()
        }
    }

    override fun onViewCreated(view: View, views: ControllerFeedListBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        // The find and create buttons appear only in active mode.
        if (isForActivePrayers) {
            views.bottomButtonLayout.setButtons(
                    distribution = BottomButtonContainer.Distribution.FILL_EQUALLY,
                    maxContainerMargins = 50,
                    BottomButton(
                            context = view.context,
                            position = BottomButton.Position.LEFT,
                            iconResId = R.drawable.ic_find_feed,
                            textResId = R.string.find_a_new_feed_cap,
                            isWhite = true
                    ) {
                        presentModal(navigatorFactory.feedSearchNavigator(null))
                    },
                    BottomButton(
                            context = view.context,
                            position = BottomButton.Position.RIGHT,
                            iconResId = R.drawable.ic_create_feed,
                            textResId = R.string.create_a_feed_cap,
                            isWhite = true
                    ) {
                        // Creating a feed needs a connection; without one a popup explains this
                        // instead of navigating.
                        if (connectivityHandler.isNetworkConnected.current) {
                            navigatorFactory.createFeedTourNavigator().push(PushHandler())
                        } else {
                            PopupAlertController.handleConnectionRequired(popupRouter)
                        }
                    }
            )
        }

        // The adapter comes from onContextAvailable; the divider uses the theme set there.
        views.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(activity as Context, theme.current))
            adapter = feedAdapter
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Without views the method returns before any fetch; otherwise the refresh listener is
        // attached before the non-forced fetch.
        views?.also { views ->
            views.swipeRefreshLayout.setOnRefreshListener {
                if (connectivityHandler.isNetworkConnected.current) {
                    reloadFeeds(true)
                } else {
                    PopupAlertController.handleConnectionRequired(popupRouter, "reload your groups.")
                    // No fetch runs in this branch, so the spinner must be stopped here or it
                    // would keep spinning.
                    views.swipeRefreshLayout.isRefreshing = false
                }
            }
        } ?: return
        // Runs on every attach but fetches only when networkService.needsFeedsFetch() reports that
        // a fetch is due.
        reloadFeeds(false)
    }

    override fun willBecomeForeground() {
        super.willBecomeForeground()
        // Restores the button from the flag the stream last set and attaches the same pray-now
        // action.
        prayBtn.gone = !showPrayBtn
        prayBtn.setOnClickListener {
            navigatorFactory.prayNowNavigator(null, PrayNowController.Content.FEED).push(FadeHandler())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The pray menu item opens the same pray-now screen as the button.
        return if (item.itemId == R.id.pray) {
            navigatorFactory.prayNowNavigator(null, PrayNowController.Content.FEED).push(FadeHandler())
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
