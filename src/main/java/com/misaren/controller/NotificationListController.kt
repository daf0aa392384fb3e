/*
 * Shows the user's notification list, built from three live database queries: feeds whose follower
 * requests the user can manage, whether any feed invitations are pending, and stored notifications
 * whose action is in an allowed set. These are combined into one list of rows held in a relay that
 * is handed to the adapter, and the same list drives the empty-state views. Network fetches run
 * when the view attaches and on pull-to-refresh. A separate watcher marks new notifications as not
 * new after a short delay. Tapping a row either opens a request or invitation screen, or marks the
 * notification viewed and routes its deep link.
 */
package com.misaren.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cloversites.echo.R
import com.misaren.adapters.NotificationListAdapter
import com.misaren.adapters.NotificationListComponent
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.FeedTable
import com.misaren.db.NotificationTable
import com.misaren.db.SubscriptionTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerNotificationListBinding
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.contains
import com.misaren.extensions.countAsFlowable
import com.misaren.extensions.current
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.gone
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.ConnectivityHandler
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.DeepLinkRouter
import com.misaren.util.Navigator
import com.misaren.util.PushHandler
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit

class NotificationListController : BaseInjectedController<ControllerNotificationListBinding>() {

    private val networkService: NetworkService by inject { networkService }
    private val connectivityHandler: ConnectivityHandler by inject { connectivityHandler }
    private val accountManager: AccountManager by inject { accountManager }
    private val db: StorIOSQLite by inject { db }
    private val deepLinkRouter: DeepLinkRouter by inject { deepLinkRouter }

    override val layoutResId = R.layout.controller_notification_list

    override val title: String
        get() = "Notifications"

    override val hasToolbar = false


    /**
     * Stored notifications with any other action are dropped before rows are built, so a
     * notification type missing from this list never appears on this screen.
     */
    private val actionWhitelist = listOf(
            NotificationAction.NEW_PRAYER_SHARE,
            NotificationAction.SHARED_PRAYER_ANSWERED,
            NotificationAction.NEW_GROUP_PRAYER,
            NotificationAction.NEW_FEED_PRAYER,
            NotificationAction.ADDED_TO_GROUP,
            NotificationAction.PRAYED_FOR_SHARE,
            NotificationAction.GROUP_PRAYER_ANSWERED,
            NotificationAction.FEED_PRAYER_ANSWERED,
            NotificationAction.PRAY_FOR_PRAYER,
            NotificationAction.PRAY_FOR_TAG,
            NotificationAction.PRAY_FOR_SHARER,
            NotificationAction.PRAY_FOR_GROUP,
            NotificationAction.PRAY_FOR_FEED,
            NotificationAction.GROUP_DELETED,
            NotificationAction.PRAYED_FOR_GROUP_PRAYER,
            NotificationAction.FEED_DAILY_DIGEST,
            NotificationAction.NEW_GROUP_COMMENT,
            NotificationAction.NEW_GROUP_PRAYER_COMMENT,
            NotificationAction.NEW_GROUP_PRAYER_COMMENT_REPLY,
            NotificationAction.NEW_FEED_PRAYER_COMMENT,
            NotificationAction.NEW_FEED_PRAYER_COMMENT_REPLY,
            NotificationAction.NEW_COMMENT_LIKE,
            NotificationAction.SHARED_FEED,
            NotificationAction.INVITED_TO_FEED_ADMIN,
            NotificationAction.FEED_FOLLOW_REQUEST_APPROVED,
            NotificationAction.NEW_FEED_FOLLOWER,
            NotificationAction.FEED_BILLING_FREE_TRIAL_STARTED,
            NotificationAction.FEED_BILLING_FREE_TRIAL_ENDING,
            NotificationAction.FEED_BILLING_ACTIVATED,
            NotificationAction.FEED_BILLING_PLAN_UPGRADED,
            NotificationAction.FEED_BILLING_PLAN_DOWNGRADED,
            NotificationAction.FEED_REACTIVATED,
            NotificationAction.FEED_ARCHIVED_FOR_BILLING,
            NotificationAction.FEED_ARCHIVED_MANUALLY)


    /**
     * Starts as an empty list so readers such as updateEmptyListVisibility always find a value
     * before the first database emission arrives.
     */
    private val rows = BehaviorRelay.createDefault<List<NotificationListComponent>>(listOf())
    private var notificationsAdapter: NotificationListAdapter? = null
    /**
     * Set once per onContextAvailable and passed unchanged to every notification row, so all rows
     * share the same reference time however many times the list is rebuilt.
     */
    private var initialDisplayTime: Long = 0


    /**
     * The database subscriptions here are bound to scopeProvider through AutoDispose, so they end
     * with that scope instead of being held in fields.
     */
    @SuppressLint("CheckResult")
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        theme.current = Theme.Notifications()

        // With no account the id falls back to -1, which the queries receive like any other id.
        // switchMap replaces the feed query whenever the set of manageable feed ids changes,
        // dropping the query built for the old ids.
        val feedsWithRequests = db.getListAsFlowable(Subscription::class.java, SubscriptionTable.canManageFollowersQuery(accountManager.account?.id ?: -1L))
                .map { list -> list.map { it.feedId } }
                .switchMap { feedIds -> db.getListAsFlowable(Feed::class.java, FeedTable.hasFollowerRequests(feedIds)) }
        // True while the user has at least one subscription in INVITED status.
        val hasFeedInvitations = db.countAsFlowable(
                SubscriptionTable.forUser(accountManager.account?.id ?: -1L, SubscriptionStatus.INVITED))
                .map { it > 0 }
        val notifications = db.getListAsFlowable(Notification::class.java, NotificationTable.ALL_QUERY)
                .map { list -> list.filter { actionWhitelist.contains(it.action()) } }
        initialDisplayTime = System.currentTimeMillis()

        // combineLatest emits nothing until each of the three streams has emitted once, then
        // rebuilds the whole list on any change. Order is feed requests, then invitations, then
        // notifications in query order. For example, two feeds with requests, one invitation and
        // three notifications give five rows.
        Flowable.combineLatest(feedsWithRequests, hasFeedInvitations, notifications,
                        CombineTriple<List<Feed>, Boolean, List<Notification>>())
                .map {
                    val items = arrayListOf<NotificationListComponent>()
                    if (it.first.isNotEmpty()) {
                        items.add(NotificationListComponent.FeedRequests(it.first))
                    }
                    if (it.second) {
                        items.add(NotificationListComponent.FeedInvitations)
                    }
                    it.third.forEach {
                        items.add(NotificationListComponent.Notification(it, initialDisplayTime))
                    }
                    items
                }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    // Storing the rows in the relay makes them available to the adapter, and the
                    // empty check that follows reads this same value.
                    rows.current = it
                    updateEmptyListVisibility()
                }

        // Once new notifications have been shown for a moment, mark them as no longer new
        db.getListAsFlowable(Notification::class.java, NotificationTable.NEW_QUERY)
                .filter { it.isNotEmpty() }
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapSingle { networkService.markAllNotificationsNotNew(true).onErrorReturn { } }
                .onErrorReturn { }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribeIgnoringErrors()

        notificationsAdapter = NotificationListAdapter(rows, this) {
            if (it is NotificationListComponent.FeedRequests) {
                // With several feeds the overview of requests opens. With exactly one, that feed's
                // follower list opens directly, filtered to REQUESTED. A FeedRequests row is only
                // built from a non-empty list, so first() always has an element.
                if (it.feeds.size > 1) {
                    pushController(navigatorFactory.feedRequestsNavigator())
                }
                else {
                    navigatorFactory.followerListNavigator(it.feeds.first(), SubscriptionStatus.REQUESTED).push(PushHandler())
                }
            }
            else if (it is NotificationListComponent.FeedInvitations) {
                pushController(navigatorFactory.feedInvitationsNavigator())
            }
            else if (it is NotificationListComponent.Notification) {
                // Only unviewed notifications are reported to the server. Errors are ignored, and
                // the deep link opens right away without waiting for that call.
                if (it.notification.isUnviewed) {
                    networkService.markNotificationsViewed(listOf(it.notification.id))
                            .subscribeIgnoringErrors()
                }
                val notification = it.notification
                deepLinkRouter.handleDeepLink(notification.action(), notification.notificationObjectId,
                        notification.relatedObjectId, notification.objectTitle, null, false, false, false)
            }
        }
    }

    /**
     * Requires the parent to be a NotificationListFlowController, because the cast throws
     * otherwise. The navigator pushes onto that parent's child router, not onto this controller's
     * router.
     */
    private fun pushController(navigator: Navigator<*>) {
        navigator.push((parentController as NotificationListFlowController).childRouter, PushHandler())
    }

    /**
     * Without force, nothing is fetched unless networkService says a fetch is needed.
     * Notifications and feeds are fetched in parallel, and zip finishes only when both do. Their
     * Unit results are discarded.
     */
    private fun reloadNotifications(force: Boolean) {
        if (force || networkService.needsNotificationsFetch()) {
            Single.zip(
                    networkService.fetchNotifications(null),
                    networkService.fetchFeeds(),
                    BiFunction { _: Unit, _: Unit -> Unit })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate {
                        // doAfterTerminate runs after success or error. A forced reload scrolls
                        // back to the top, and the spinner is cleared in both cases. The views may
                        // be gone by then, hence the null-safe access.
                        if (force) {
                            views?.recyclerView?.scrollToPosition(0)
                        }
                        views?.swipeRefreshLayout?.isRefreshing = false
                    }
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribeIgnoringErrors()
        }
    }


    override fun onViewCreated(view: View, views: ControllerNotificationListBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        // Sets the empty state from whatever rows already exist, so a recreated view is correct
        // before the next emission.
        updateEmptyListVisibility()

        views.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(activity as Context, theme.current))
            adapter = notificationsAdapter
        }
    }

    /**
     * The refresh listener is registered on each attach, and a non-forced reload follows every
     * time.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        val views = views ?: return
        views.swipeRefreshLayout.setOnRefreshListener {
            // When offline, an alert is shown and the spinner is stopped here, since no reload
            // will run to clear it.
            if (connectivityHandler.isNetworkConnected.current) {
                reloadNotifications(true)
            }
            else {
                PopupAlertController.handleConnectionRequired(popupRouter, "reload your notifications.")
                views.swipeRefreshLayout.isRefreshing = false
            }
        }
        reloadNotifications(false)
    }

    /**
     * The empty views hide only when at least one Notification row exists. A list holding only
     * feed-request or invitation rows still shows the empty message.
     */
    private fun updateEmptyListVisibility() {
        val views = views ?: return
        val isNotEmpty = rows.current.contains { it is NotificationListComponent.Notification }
        views.imgEmptyBubble.gone = isNotEmpty
        views.tvEmptyList.gone = isNotEmpty
    }
}
