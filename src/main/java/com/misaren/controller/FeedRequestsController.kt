/*
 * Lists the feeds that have pending follower requests the signed-in account can manage, and opens
 * that feed's requested-follower list when a row is tapped. onContextAvailable builds a reactive
 * chain from the account's manageable subscriptions to their feed ids, then to the feeds with
 * follower requests, and hands it to the adapter. onViewCreated binds each emitted row and
 * attaches the adapter. The lateinit adapter is read there, so onContextAvailable must run first
 * or the read throws.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View

import com.cloversites.echo.R
import com.misaren.adapters.RxRecyclerViewAdapter
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.FeedTable
import com.misaren.db.SubscriptionTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerFeedRequestsBinding
import com.misaren.echoprayer.databinding.RowNotificationBinding
import com.misaren.extensions.current
import com.misaren.extensions.getBlocking
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.dpToPx
import com.misaren.extensions.gone
import com.misaren.util.FadeHandler
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.PushHandler
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.uber.autodispose.AutoDispose

class FeedRequestsController : BaseInjectedController<ControllerFeedRequestsBinding>() {

  override val layoutResId: Int
    get() = R.layout.controller_feed_requests

  override val title: String
    get() = "Requests"

  override val hasToolbar: Boolean
    get() = false

  companion object {

    fun instance(): FeedRequestsController {
      return FeedRequestsController()
    }
  }

  private val accountManager by inject { accountManager }
  private val db by inject { db }
  private val deepLinkRouter by inject { deepLinkRouter }
  private val connectivityHandler by inject { connectivityHandler }
  private lateinit var feedAdapter: RxRecyclerViewAdapter<RxDataBindingViewHolder<RowNotificationBinding>, Feed>

  override fun onContextAvailable(context: Context) {
    super.onContextAvailable(context)

    // Set here so the divider built in onViewCreated picks up the Notifications theme from
    // theme.current.
    theme.current = Theme.Notifications()

    // With no account the id falls back to -1, and the list of subscriptions is reduced to just
    // their feed ids.
    val feedIdsFlowable = db.getListAsFlowable(Subscription::class.java,
        SubscriptionTable.canManageFollowersQuery(accountManager.account?.id ?: -1))
        .map { it.map { it.feedId } }

    // switchMap drops the previous feed query each time the id list re-emits, so rows follow only
    // the latest subscriptions.
    val feedsFlowable = feedIdsFlowable
        .switchMap { db.getListAsFlowable(Feed::class.java, FeedTable.hasFollowerRequests(it)) }

    feedAdapter = RxRecyclerViewAdapter(feedsFlowable, this, RxDataBindingViewHolder.factory(R.layout.row_notification))
  }

  override fun onViewCreated(view: View, views: ControllerFeedRequestsBinding, savedViewState: Bundle?) {
    super.onViewCreated(view, views, savedViewState)

    // AutoDispose ends this subscription with the controller's scope, so rows stop binding once
    // the view is gone.
    feedAdapter.viewBindingSubject
        .`as`(AutoDispose.autoDisposable(scopeProvider))
        .subscribe { (holder, _, feed) ->
          holder.views.apply {
            imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
            tvAction.text = "NEW REQUESTS TO FOLLOW FEED:"
            tvTitle.text = feed.title
            tvInfo.gone = true
            notificationDot.gone = true

            root.apply {
              val topPadding = context.dpToPx(25f).toInt()
              // Vertical padding is forced to 25 dp top and bottom, while the existing left and
              // right padding is kept.
              setPadding(paddingLeft, topPadding, paddingRight, context.dpToPx(25f).toInt())
            }

            root.setOnClickListener {
              // Blocking database read on the click thread for the user's own subscription to this
              // feed, and feed.id!! throws if the feed has no id.
              val subscription = db.getBlocking(Subscription::class.java,
                  SubscriptionTable.userFeedQuery(accountManager.accountId(), feed.id!!))
              // A missing subscription is checked before connectivity, so an offline tap on an
              // unavailable feed shows the content popup.
              if (subscription == null) {
                PopupAlertController.handleContentUnavailable(null, popupRouter)
              } else if (connectivityHandler.isNetworkConnected.current) {
                // Replaces the stack with the feed list faded in as root, then pushes the feed,
                // its dashboard and the REQUESTED follower list, so back steps through each.
                deepLinkRouter.setRoot(
                    true,
                    navigatorFactory.feedListNavigator(true) to FadeHandler(),
                    navigatorFactory.feedNavigator(feed) to PushHandler(),
                    navigatorFactory.feedDashboardNavigator(feed, subscription) to PushHandler(),
                    navigatorFactory.followerListNavigator(feed, SubscriptionStatus.REQUESTED) to PushHandler()
                )
              } else {
                PopupAlertController.handleConnectionRequired(popupRouter)
              }
            }
          }
        }

    views.recyclerView.apply {
      setHasFixedSize(true)
      layoutManager = NoAutoMeasureLinearLayoutManager(activity)
      // The divider is themed with theme.current.
      addItemDecoration(ThemeableDividerItemDecoration(activity as Context, theme.current))
      adapter = feedAdapter
    }
  }
}
