package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import com.misaren.adapters.FeedDashboardAction
import com.misaren.adapters.FeedDashboardAdapter
import com.misaren.adapters.FeedDashboardComponent
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedStats
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.NotificationTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerFeedDashboardBinding
import com.misaren.extensions.contains
import com.misaren.extensions.current
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.gone
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.ConnectivityHandler
import com.misaren.networking.NetworkService
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.FadeHandler
import com.misaren.util.GlideSupport
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.SupportsGlide
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

class FeedDashboardController: BaseInjectedController<ControllerFeedDashboardBinding>(), SupportsGlide {

    companion object {

        fun instance(feed: Feed, subscription: Subscription): FeedDashboardController {
            val controller = FeedDashboardController()
            controller.feed = feed
            controller.subscription = subscription
            return controller
        }

    }

    private var feed: Feed by ControllerArg(ObjectArgSerializer(Feed::class.java))
    private var subscription: Subscription by ControllerArg(ObjectArgSerializer(Subscription::class.java))

    /**
     * The relay starts with an empty list so the adapter always has a value to read.
     */
    private val data: BehaviorRelay<List<FeedDashboardComponent>> = BehaviorRelay.createDefault(listOf())

    var hasFadedRows = false
    private var hasAnimatedStats = false

    private var feedDashboardAdapter: FeedDashboardAdapter? = null

    /** Services **/

    private val networkService: NetworkService by inject { networkService }
    private val connectivityHandler: ConnectivityHandler by inject { connectivityHandler }
    private val db: StorIOSQLite by inject { db }

    /** Feed Dashboard **/

    override val layoutResId = com.cloversites.echo.R.layout.controller_feed_dashboard
    override val title = ""

    /** SupportsGlide **/

    override val glideSupport: GlideSupport = GlideSupport(this)

    /** Lifecycle **/

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        theme.current = Theme.DarkGreen(false)
        // This shows the banner and header before stats arrive, with the loader left visible.
        setData(null, false)

        feedDashboardAdapter = FeedDashboardAdapter(data, ControllerRequestManager.with(this), this, action@ { action ->
            if (action is FeedDashboardAction.ViewFollowRequests) {
                // Follower and admin lists need a connection. When offline, a popup is shown
                // instead of navigating.
                if (connectivityHandler.isNetworkConnected.current) navigatorFactory.followerListNavigator(feed, SubscriptionStatus.REQUESTED).push(PushHandler())
                else PopupAlertController.handleConnectionRequired(popupRouter)
            }

            if (action is FeedDashboardAction.ViewFollowers) {
                if (connectivityHandler.isNetworkConnected.current) navigatorFactory.followerListNavigator(feed, SubscriptionStatus.SUBSCRIBED).push(PushHandler())
                else PopupAlertController.handleConnectionRequired(popupRouter)
            }

            if (action is FeedDashboardAction.ViewAdmins) {
                if (connectivityHandler.isNetworkConnected.current) navigatorFactory.feedAdminListNavigator(feed).push(PushHandler())
                else PopupAlertController.handleConnectionRequired(popupRouter)
            }
        })

        // A failed fetch still calls setData with null stats, which hides the loader and shows
        // NotEnoughData. A feed without an id is requested as -1.
        networkService.fetchFeedStats(feed.id ?: -1).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<FeedStats>(scopeProvider)).subscribe { stats, error ->
                setData(stats, true)
            }

    }

    override fun onViewCreated(view: View, views: ControllerFeedDashboardBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        views.recyclerView.run {
            setHasFixedSize(true)
            // With no item animator, replacing the whole list does not animate each row.
            itemAnimator = null
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(activity as Context, theme.current))
            adapter = feedDashboardAdapter
        }

        // A stats or NotEnoughData row is only added after stats load, so its presence means
        // loading has finished. Without one, the loader keeps animating.
        if (data.current.contains { it is FeedDashboardComponent.TimesPrayedFor || it is FeedDashboardComponent.NotEnoughData }) views.loadingIndicator.gone = true
            else views.loadingIndicator.startAnimation()

    }

    /** State **/

    override fun willBecomeForeground() {
        super.willBecomeForeground()
        // Digest notifications are marked viewed both when the screen appears and when it leaves.
        // Lookup or network errors are dropped.
        markNotificationsViewed()
    }

    override fun willLeaveForeground() {
        super.willLeaveForeground()
        markNotificationsViewed()
    }

    /** Actions **/

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            com.cloversites.echo.R.id.pray -> {
                navigatorFactory.prayNowNavigator(null, PrayNowController.Content.FEED, feed._id, feed.id)
                    .push(FadeHandler())
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun markNotificationsViewed() {
        db.getListAsSingle(Notification::class.java, NotificationTable.unviewedOfAction(NotificationAction.FEED_DAILY_DIGEST, feed.id))
            .flatMap { notifications -> networkService.markNotificationsViewed(notifications.map { it.id }) }
            .subscribeIgnoringErrors()
    }

    /** State Changes **/

    private fun setData(stats: FeedStats?, hasLoaded: Boolean) {
        // The view may not exist yet, as in the first call from onContextAvailable; onViewCreated
        // then sets the loader from data.
        views?.loadingIndicator?.gone = hasLoaded

        val newData = arrayListOf<FeedDashboardComponent>()
        if (feed.hasFollowerRequests) newData.add(FeedDashboardComponent.Banner())

        newData.add(FeedDashboardComponent.Header(feed))

        if (hasLoaded) {
            // Elvis binds tighter than >=, so a missing stats or count counts as 0; e.g. 4
            // sessions shows NotEnoughData and 5 shows the stats rows. Reaching the first branch
            // means stats is non-null, which the !! relies on.
            if (stats?.prayerSessions?.all ?: 0 >= 5) {
                // Only the first loaded render animates the count; later calls pass false because
                // hasAnimatedStats is set below.
                newData.add(FeedDashboardComponent.TimesPrayedFor(!hasAnimatedStats, ::hasFadedRows, stats!!.prayerSessions))
                newData.add(FeedDashboardComponent.TopPrayers(::hasFadedRows, stats.topPrayers))
            } else {
                newData.add(FeedDashboardComponent.NotEnoughData(::hasFadedRows))
            }

            if (subscription.canManageFollowers) {
                newData.add(FeedDashboardComponent.Title("Followers", ::hasFadedRows, FeedDashboardAction.ViewFollowers, true))
            }

            if (subscription.hasFullPermissions) {
                newData.add(FeedDashboardComponent.Title("Administrators", ::hasFadedRows, FeedDashboardAction.ViewAdmins, false))
            }

            hasAnimatedStats = true
            // Rows hold a reference to hasFadedRows rather than a copy, so rows bound within 100
            // ms see false and rows bound later see true. This runs on the main thread because the
            // stats callback observes there.
            Handler().postDelayed({
                hasFadedRows = true
            }, 100)
        }

        data.current = newData
    }

}
