/*
 * Shows a feed's subscriptions grouped by status, loads them page by page from the network and
 * draws the rows from a local database query. When currentStatus changes, page 1 is requested. The
 * status and the set of fully fetched statuses are also combined into a database stream, which
 * becomes the row list in components; the adapter reads that list. successfulPageFetches,
 * currentlyFetchingStatuses and fullyFetchedStatuses are shared by the scroll listener, tab
 * changes and re-invites, and together they decide whether another page request goes out. Row
 * actions from the adapter either open another screen or change a subscription's status behind a
 * progress popup.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cloversites.echo.R
import com.misaren.adapters.FollowerListAction
import com.misaren.adapters.FollowerListAdapter
import com.misaren.adapters.FollowerListComponent
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedPrivacy
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.SubscriptionTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerFollowerListBinding
import com.misaren.extensions.CombinePair
import com.misaren.extensions.bindTo
import com.misaren.extensions.contains
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.deleteAsSingle
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.gone
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.Contact
import com.misaren.util.ControllerArg
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.widget.BottomButton
import com.jakewharton.rxbinding3.material.selections
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.autoDispose
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class FollowerListController : BaseInjectedController<ControllerFollowerListBinding>(), SelectUserListener {

    /**
     * Latest rows given to the adapter, starting empty. setupBottomButton and
     * setSubscriptionStatus also read the current value to check which follower rows are shown.
     */
    private val components = BehaviorRelay.createDefault<List<FollowerListComponent>>(listOf())
    /**
     * Highest page loaded successfully for each status. A missing entry counts as 0, so the next
     * scroll asks for page 1 of that status.
     */
    internal val successfulPageFetches = mutableMapOf<SubscriptionStatus, Int>()
    /**
     * Statuses whose last fetch returned false. Once a status is listed here, fetchSubscriptions
     * skips it and the trailing spinner row is no longer added.
     */
    private val fullyFetchedStatuses = BehaviorRelay.createDefault<List<SubscriptionStatus>>(listOf())
    /**
     * The lazy initializer reads forIgnoredRequests, so that argument must be set before
     * currentStatus is first touched. If it is not, the relay is seeded from an unset value.
     */
    internal val currentStatus by lazy(LazyThreadSafetyMode.NONE) {
        BehaviorRelay.createDefault(
            when (forIgnoredRequests) {
                true -> SubscriptionStatus.IGNORED
                false -> SubscriptionStatus.SUBSCRIBED
            }
        )
    }
    /**
     * Statuses with a request in flight. This stops scroll events from firing the same page
     * request again before the first reply arrives.
     */
    private val currentlyFetchingStatuses = mutableListOf<SubscriptionStatus>()
    override val title = "Followers"
    private val networkService: NetworkService by inject { networkService }
    private val accountManager: AccountManager by inject { accountManager }
    private val db: StorIOSQLite by inject { db }
    private var feed: Feed by ControllerArg(ObjectArgSerializer(Feed::class.java))
    private var forIgnoredRequests by ControllerArg<Boolean>()
    /**
     * Set by dismissOnUsersSelected and cleared in willBecomeForeground, which then reloads the
     * list once.
     */
    private var hasInvitedUsers = false
    private lateinit var followersAdapter: FollowerListAdapter
    override val layoutResId = R.layout.controller_follower_list

    companion object {

        /**
         * The order matters: forIgnoredRequests is assigned before currentStatus is accessed. For
         * example, with IGNORED the flag becomes true, the relay is created with IGNORED, and then
         * current is set to IGNORED again.
         */
        fun instance(feed: Feed, status: SubscriptionStatus): FollowerListController {
            val controller = FollowerListController()
            controller.feed = feed
            controller.forIgnoredRequests = status == SubscriptionStatus.IGNORED
            controller.currentStatus.current = status
            return controller
        }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        theme.current = Theme.DarkGreen(true, false)

        // Runs for the seeded value and for every tab change. Returning to a tab whose page 1 is
        // already loaded does nothing, because fetchSubscriptions sees that the page count is
        // already at least 1.
        currentStatus.doOnNext { fetchSubscriptions(page = 1) }.subscribeIgnoringErrors()

        // switchMap drops the previous status's database query, so rows from an earlier tab cannot
        // reach components after a switch.
        Observable.combineLatest(currentStatus, fullyFetchedStatuses, CombinePair())
            .toFlowable(BackpressureStrategy.LATEST)
            .switchMap { (status, fetchedStatuses) ->
                db.getListAsFlowable(Subscription::class.java, SubscriptionTable.feedStatusQuery(feed.id!!, status))
                    .map<List<FollowerListComponent>> { followers ->
                        mutableListOf<FollowerListComponent>().apply {
                            addAll(followers.map { FollowerListComponent.Follower(it) })
                            // Only the Requested list gets the extra row that opens the
                            // ignored-requests screen.
                            if (status == SubscriptionStatus.REQUESTED) add(FollowerListComponent.IgnoredRequests())
                            // More pages may follow until this status is fully fetched
                            if (!fetchedStatuses.contains(status)) add(FollowerListComponent.Spinner())
                        }
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterNext { setupBottomButton() }
            .autoDispose(scopeProvider)
            .bindTo(components)

        // The adapter receives the relay and this listener. The lambda turns row actions into
        // navigation or status changes.
        followersAdapter = FollowerListAdapter(
            components,
            this
        ) {
            when (it) {
                is FollowerListAction.ViewFollower -> navigatorFactory.userNavigator(true, subscription = it.follower).push(PushHandler())
                is FollowerListAction.ViewIgnoredRequests -> navigatorFactory.followerListNavigator(feed, SubscriptionStatus.IGNORED).push(PushHandler())
                is FollowerListAction.AddRequest -> setSubscriptionStatus(it.follower, SubscriptionStatus.SUBSCRIBED)
                is FollowerListAction.RemoveSubscription -> setSubscriptionStatus(it.follower, SubscriptionStatus.IGNORED)
            }
        }
    }

    override fun onViewCreated(view: View, views: ControllerFollowerListBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // The ignored-requests screen has one fixed status, so tabs are hidden and currentStatus
        // keeps its seeded value.
        if (forIgnoredRequests) {
            views.tabLayout.gone = true
        } else {
            fun addTab(@StringRes textRes: Int, status: SubscriptionStatus) {
                val tab = views.tabLayout.newTab().setText(textRes).setTag(status)
                views.tabLayout.addTab(tab)
                // Marks the tab that matches the status chosen through instance() or the default.
                if (status == currentStatus.current) tab.select()
            }

            addTab(R.string.followers, SubscriptionStatus.SUBSCRIBED)
            addTab(R.string.invited, SubscriptionStatus.INVITED)
            // Pending requests only exist for feeds that are not public, so only those feeds get a
            // Requested tab.
            if (feed.privacy != FeedPrivacy.PUBLIC) addTab(R.string.requested, SubscriptionStatus.REQUESTED)

            // Each selected tab's tag is pushed into currentStatus. That starts the page-1 fetch
            // and switches the database query.
            views.tabLayout.selections()
                .map { it.tag as SubscriptionStatus }
                .autoDispose(scopeProvider)
                .bindTo(currentStatus)
        }

        val recyclerView = views.recyclerView
        recyclerView.apply {
            val layoutManager = LinearLayoutManager(activity)
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
            addItemDecoration(ThemeableDividerItemDecoration(context, theme.current))
            adapter = followersAdapter
            // Loads the next page once the last item becomes visible
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val adapter = this@apply.adapter ?: return
                    // Only downward scrolls count, so an upward scroll at the bottom does not
                    // trigger a load.
                    if (dy > 0 && adapter.itemCount > 0) {
                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                        // The last row is the spinner while more pages remain. For example, with 2
                        // pages of SUBSCRIBED loaded, reaching it requests page 3.
                        if (lastVisibleItem >= (adapter.itemCount - 1)) {
                            val page = (successfulPageFetches[currentStatus.current] ?: 0) + 1
                            fetchSubscriptions(page = page)
                        }
                    }
                }
            })
        }

        setupBottomButton()
    }

    private fun addAllFollowers() {
        val b = views ?: return

        val popup = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)

        // Approves all pending requests, then stores a copy of the feed marked as having no
        // follower requests. The popup is dismissed only after both steps succeed.
        networkService.approveAllRequests(feed.id!!)
            .flatMap { db.putAsSingle(feed.copy(hasFollowerRequests = false)) }
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe(
                {
                    popup.dismiss()
                },
                {
                    // An error from either step replaces the progress HUD with an error message.
                    popup.setError(b.context, it).transform()
                }
            )
    }

    /**
     * Uses the status current at call time. Without invalidate it skips statuses that are complete
     * or already loading, and pages at or below the last one loaded. With invalidate, page 1 is
     * requested even if 3 pages were loaded, and the count is reset to 1.
     */
    private fun fetchSubscriptions(page: Int, invalidate: Boolean = false) {
        val status = currentStatus.current
        if (!invalidate && (fullyFetchedStatuses.current.contains(status) || currentlyFetchingStatuses.contains(status) ||
                (successfulPageFetches[status] ?: 0) >= page)
        ) return

        currentlyFetchingStatuses.add(status)

        networkService.fetchSubscriptions(feed.id!!, status, page)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                successfulPageFetches[status] = page
                // A false result means no further pages, so the status is added to the fully
                // fetched list, which removes the spinner row.
                if (!it) fullyFetchedStatuses.current = fullyFetchedStatuses.current + status
            }
            .doOnEvent { _, _ -> currentlyFetchingStatuses.remove(status) }
            .autoDispose(scopeProvider)
            .subscribeIgnoringErrors()
    }

    private fun setSubscriptionStatus(subscription: Subscription, status: SubscriptionStatus) {
        val b = views ?: return

        val popup = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)

        // After the server change, the feed is also updated in the database when the Requested
        // list has no other follower rows left.
        networkService.setSubscriptionStatus(subscription, status)
            .flatMap {
                // In the Requested tab, when no follower row other than this one is left, the
                // stored feed gets hasFollowerRequests = false.
                if (currentStatus.value == SubscriptionStatus.REQUESTED &&
                    !components.current.contains { it is FollowerListComponent.Follower && it.follower != subscription }
                ) db.putAsSingle(feed.copy(hasFollowerRequests = false)).map { Unit }
                else Single.just(Unit)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe(
                {
                    popup.dismiss()
                },
                {
                    popup.setError(b.context, it).transform()
                }
            )
    }

    override fun onContextUnavailable() {
        // Clears stored subscriptions only when the controller is really being destroyed, not on a
        // temporary context loss, and never from the ignored-requests screen.
        if (isBeingDestroyed && !forIgnoredRequests) db.deleteAsSingle(SubscriptionTable.deleteNotUserQuery(accountManager.accountId(), feed.id!!)).subscribeIgnoringErrors()
        super.onContextUnavailable()
    }

    override fun willBecomeForeground() {
        super.willBecomeForeground()
        if (hasInvitedUsers) {
            hasInvitedUsers = false
            // invalidate is needed here, because page 1 would otherwise be skipped as already
            // loaded and the new invitees would not appear.
            fetchSubscriptions(page = 1, invalidate = true)
        }
    }

    /**
     * Rebuilds the buttons after each row update and on view creation. Requested gets "add all"
     * only while follower rows exist. Other statuses get the invite button unless this is the
     * ignored-requests screen.
     */
    private fun setupBottomButton() {
        val b = views ?: return
        b.bottomButtonLayout.removeAllViews()

        when (currentStatus.current) {
            SubscriptionStatus.REQUESTED -> if (components.current.contains { it is FollowerListComponent.Follower })
                b.bottomButtonLayout.addView(
                    BottomButton(
                        b.context,
                        BottomButton.Position.ALONE,
                        R.drawable.ic_add_subscribers,
                        R.string.add_all_followers_cap
                    ) { addAllFollowers() }
                )
            else -> if (!forIgnoredRequests)
                b.bottomButtonLayout.addView(
                    BottomButton(
                        b.context,
                        BottomButton.Position.ALONE,
                        R.drawable.ic_add_subscribers,
                        R.string.invite_new_followers
                    ) {
                        navigatorFactory.selectUserNavigator(
                            SelectUserController.ViewType.INVITE_TO_FEED,
                            feed._id,
                            feed.id,
                            this
                        ).push(PushHandler())
                    }
                )
        }
    }

    /**
     * Only records that invites were sent, so the list reloads when this screen returns to the
     * foreground. It returns false.
     */
    override fun dismissOnUsersSelected(contacts: List<Contact>): Boolean {
        hasInvitedUsers = true
        return false
    }
}
