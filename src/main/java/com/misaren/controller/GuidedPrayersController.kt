/*
 * Shows guided prayer feeds from the local database in a two-column grid, sorted by title, and
 * asks the network for fresh feeds when attached and on pull-to-refresh. When the context arrives,
 * feed rows are combined with ids drawn from notifications about active guided prayers, mapped on
 * the main thread into list components and handed to the adapter, whose tap handler opens a feed's
 * detail screen. View setup must come after that step because it installs the adapter built there.
 * Network reloads only reset the spinner and, for user refreshes, the scroll position.
 */
package com.misaren.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.cloversites.echo.R
import com.misaren.adapters.GuidedListAdapter
import com.misaren.adapters.GuidedListComponent
import com.misaren.datamodel.Guided
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.db.GuidedTable
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerGuidedPrayersBinding
import com.misaren.extensions.CombinePair
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.contains
import com.misaren.extensions.current
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.gone
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.ConnectivityHandler
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.GlideSupport
import com.misaren.util.PushHandler
import com.misaren.util.SupportsGlide
import com.misaren.util.Theme
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

class GuidedPrayersController: BaseInjectedController<ControllerGuidedPrayersBinding>(), SupportsGlide {

  var isForActivePrayers: Boolean by ControllerArg()

  // deps
  private val networkService: NetworkService by inject { networkService }
  private val connectivityHandler: ConnectivityHandler by inject { connectivityHandler }
  private val accountManager: AccountManager by inject { accountManager }
  private val db: StorIOSQLite by inject { db }

  override val layoutResId: Int = R.layout.controller_guided_prayers
  override val title: String = "Guided prayers"

  // properties
  private lateinit var context: Context
  private lateinit var guidedAdapter: GuidedListAdapter

  override val glideSupport = GlideSupport(this)

  override fun onContextAvailable(context: Context) {
    super.onContextAvailable(context)

    this.context = context

    theme.current = Theme.DarkGreen(false)

    // set a null menu so we don't pick up this type's defined menu
    setMenu(null)

    // active guided prayers
    val activePrayersFlow =
      db.getListAsFlowable(Prayer::class.java, PrayerTable.statusQuery(PrayerStatus.ACTIVE, PrayerType.GUIDED, null))

    // all guided feeds
    val newFeedsFlow =
      db.getListAsFlowable(Guided::class.java, GuidedTable.ALL_QUERY)


    // combine the notifications with the active prayers to collect the related ids
    val additionalLookupsFlow = Flowable.combineLatest(

      db.getListAsFlowable(Notification::class.java, NotificationTable.newOfAction(NotificationAction.NEW_FEED_PRAYER)),
      db.getListAsFlowable(Notification::class.java, NotificationTable.newOfActions(listOf(NotificationAction.NEW_FEED_PRAYER_COMMENT, NotificationAction.NEW_FEED_PRAYER_COMMENT_REPLY))),
      activePrayersFlow.distinctUntilChanged { p1, p2 -> p1.map { it.id } == p2.map { it.id } },
      CombineTriple()
    )
      .map { (newFeedNotifications, newFeedCommentNotifications, activePrayers) ->

        // related object ids of new feed prayer notifications that belong to an active prayer
        val activePrayersWatchingNewPrayers = newFeedNotifications
          .filter { notification -> activePrayers.contains { prayer -> prayer.id == notification.notificationObjectId } }
          .map { notification -> notification.relatedObjectId }

        // owner ids of the active prayers that got new comments
        val activePrayersWatchingNewComments = newFeedCommentNotifications
          .mapNotNull { notification -> activePrayers.firstOrNull { it.id == notification.relatedObjectId }?.ownerId }

        (activePrayersWatchingNewPrayers + activePrayersWatchingNewComments).distinct()

      }

    // combineLatest emits nothing until both the feed query and the lookup flow have emitted once,
    // then again on any change to either. The lookup flow's active-prayer input is filtered by
    // distinctUntilChanged on the list of ids, so edits that keep the same ids don't pass through
    // it, though notification changes still do. Its ids are the related ids of new-feed-prayer
    // notifications whose object id is an active prayer, plus owner ids of active prayers named by
    // comment or reply notifications. For example, a related id 5 and an owner id 5 leave a single
    // 5 after distinct().
    val newFlow = Flowable.combineLatest(newFeedsFlow, additionalLookupsFlow, CombinePair())
      .observeOn(AndroidSchedulers.mainThread())
      .map<List<GuidedListComponent>> {
        // Only the feed list is read here; an empty list hides the footer, while any feeds show
        // it.
        val sourceList = it.first

        // set the footer's status
        views?.footer?.gone = sourceList.isEmpty()

        // order the feeds by title
        val orderedSet = (sourceList).sortedBy { it.title }

        // Each feed becomes a Guided component in title order, so "Evening" comes before
        // "Morning".
        orderedSet.map { GuidedListComponent.Guided(it) }
      }

    // guidedAdapter is lateinit, so it must be assigned here before onViewCreated reads it, or
    // that read throws. Components other than Guided are ignored on tap.
    guidedAdapter = GuidedListAdapter(
      ControllerRequestManager.with(this),
      newFlow,
      this@GuidedPrayersController
    ) { clicked ->
      when(clicked) {
        is GuidedListComponent.Guided -> navigatorFactory.guidedPrayerDetailsNavigator(clicked.feed).push(PushHandler())
      }
    }

  }


  /**
   * Make a call to the API to retrieve all guided prayers, update the view
   */
  private fun reloadFeeds(reloadingWithUi: Boolean) {
    // doAfterTerminate runs after success or error, so the spinner is cleared either way, while
    // errors are otherwise ignored. AutoDispose ends the request when scopeProvider's scope ends.
    networkService.fetchGuidedPrayers()
      .observeOn(AndroidSchedulers.mainThread())
      .doAfterTerminate {

        // reset the UI
        if (reloadingWithUi) {
          // Only user-started refreshes jump back to the top; the automatic reload on attach
          // leaves the scroll position alone.
          views?.recyclerView?.scrollToPosition(0)
        }

        views?.swipeRefreshLayout?.isRefreshing = false
      }
      .`as`(AutoDispose.autoDisposable(scopeProvider))
      .subscribeIgnoringErrors()
  }

  override fun onViewCreated(view: View, views: ControllerGuidedPrayersBinding, savedViewState: Bundle?) {
    super.onViewCreated(view, views, savedViewState)

    // set the footer's status
    views.footer.gone = true

    // configure the recycler view
    views.recyclerView.run {
      setHasFixedSize(true)
      // Two columns per row; `activity` is the host supplied by the base controller.
      layoutManager = GridLayoutManager(activity, 2)
      // Reads the adapter built in onContextAvailable.
      adapter = guidedAdapter
    }

    views.footer.gone = true

    // Feedback Button
    views.feedbackBtn.setOnClickListener {
      val feedbackIntent = Intent(Intent.ACTION_VIEW)
      feedbackIntent.data = Uri.parse("https://www.surveymonkey.com/r/Guided_Prayers?source=echo_app")
      startActivity(feedbackIntent)
    }

  }

  override fun onAttach(view: View) {
    super.onAttach(view)

    // With no bound views, neither the refresh listener nor the initial reload is set up on this
    // attach.
    val views = this.views ?: return

    // hook up refresh control
    views.swipeRefreshLayout.setOnRefreshListener {
      // Connectivity is checked once, when the gesture fires.
      if (connectivityHandler.isNetworkConnected.current) {
        reloadFeeds(true)
      }
      else {
        PopupAlertController.handleConnectionRequired(popupRouter, "reload your guided prayers.")
        // No request is started offline, so nothing else would stop the spinner the gesture turned
        // on.
        views.swipeRefreshLayout.isRefreshing = false
      }
    }

    // Runs on every attach, so returning to this screen fetches feeds again.
    reloadFeeds(false)
  }

  companion object {
  }
}
