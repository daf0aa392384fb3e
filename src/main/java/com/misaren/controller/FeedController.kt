/*
 * Shows one prayer feed and lets the user follow it, unfollow it, share it, manage it and pray
 * through it. onContextAvailable builds the data path: database streams for the feed row, the
 * user's subscription, the active feed prayers and the unread notifications are combined into a
 * list of FeedComponents for FeedAdapter. Side effects on that stream keep the feed, subscription
 * and showPrayBtn fields current and push a (feed, subscription) pair into feedData.
 * willBecomeForeground listens to feedData to rebuild the bottom buttons. Network calls here
 * ignore their results or only drive popups, so the list redraws only from those database streams.
 */
package com.misaren.controller

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.bluelinelabs.conductor.RouterTransaction
import com.cloversites.echo.R
import com.misaren.adapters.FeedAction
import com.misaren.adapters.FeedAdapter
import com.misaren.adapters.FeedComponent
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedPrivacy
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerSortOrder
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.FeedTable
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerTable
import com.misaren.db.SubscriptionTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.IntentStarter
import com.misaren.echoprayer.databinding.ControllerFeedBinding
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.bindTo
import com.misaren.extensions.context
import com.misaren.extensions.countBlocking
import com.misaren.extensions.current
import com.misaren.extensions.getAsFlowable
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.getPrayerAnsweredIcon
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.show
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.extensions.contains
import com.misaren.extensions.gone
import com.misaren.networking.ConnectivityHandler
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.FadeHandler
import com.misaren.util.GlideSupport
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.SupportsGlide
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.widget.BottomButton
import com.misaren.widget.WalkthroughPage
import com.misaren.widget.WalkthroughView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding3.view.scrollChangeEvents
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.autoDispose

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlin.LazyThreadSafetyMode

/**
 * A Conductor controller that also implements SupportsGlide by supplying the glideSupport field.
 */
class FeedController : BaseInjectedController<ControllerFeedBinding>(),
  SupportsGlide {

  /**
   * Latest subscription from the database stream, or null when the user has none. followFeed and
   * the ShareFeed action read it between emissions.
   */
  private var subscription: Subscription? = null
  private var feedAdapter: FeedAdapter? = null
  /**
   * Remembers the pray button's visibility from the last stream emission, so willBecomeForeground
   * can restore it on a newly shown view.
   */
  private var showPrayBtn = false

  /**
   * Starts as the controller argument and is replaced whenever the database stream emits a present
   * Feed row, so later reads see the stored copy. Several calls assert feed.id with !!.
   */
  private var feed: Feed by ControllerArg(ObjectArgSerializer(Feed::class.java))
  private var showWalkthrough : Boolean by ControllerArg()
  /**
   * One-shot argument: willBecomeForeground follows with this key once and then clears it, so
   * returning to the screen does not follow again.
   */
  private var followFeedWithAuthKey: String? by ControllerArg()

  /**
   * Synchronized lazy because the first access can come from the database stream's thread (the
   * doOnNext before observeOn) or from the main thread. It is seeded with (argument feed, null),
   * so a subscriber gets a value before the database has emitted.
   */
  private val feedData = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    BehaviorRelay.createDefault(Pair<Feed, Subscription?>(feed, null))
  }
  /**
   * Handed to FeedAdapter. It starts at 0, and on API 23+ every scroll event pushes another 0, so
   * subscribers see each scroll as a new emission.
   */
  private val scrollState = BehaviorRelay.createDefault(0)

  private val networkService : NetworkService by inject { networkService }
  private val connectivityHandler : ConnectivityHandler by inject { connectivityHandler }
  private val accountManager : AccountManager by inject { accountManager }
  private val db : StorIOSQLite by inject { db }
  private val intentStarter : IntentStarter by inject { intentStarter }

  override val layoutResId = R.layout.controller_feed
  override val title = ""

  override val glideSupport = GlideSupport(this)

  companion object {
    // Sets all three delegated arguments on a fresh instance. The delegates store them as
    // controller arguments rather than plain fields.
    fun instance(feed : Feed, showWalkthrough : Boolean,
                 followFeedWithAuthKey : String?) : FeedController {
      val instance = FeedController()
      instance.feed = feed
      instance.showWalkthrough = showWalkthrough
      instance.followFeedWithAuthKey = followFeedWithAuthKey
      return instance
    }
  }

  override fun onViewCreated(view: View, views: ControllerFeedBinding, savedViewState: Bundle?) {
    super.onViewCreated(view, views, savedViewState)

    // The adapter attached here is the one built in onContextAvailable. If that has not run yet,
    // feedAdapter is still null and the list has no adapter.
    views.recyclerView.apply {
      setHasFixedSize(true)
      itemAnimator = null
      layoutManager = NoAutoMeasureLinearLayoutManager(activity)
      addItemDecoration(ThemeableDividerItemDecoration(activity!!, theme.current))
      adapter = feedAdapter
    }

    // Offline, the spinner must be cleared by hand, because reloadFeed (which clears it in
    // doAfterTerminate) is never called.
    views.swipeRefreshLayout.setOnRefreshListener {
      when {
        connectivityHandler.isNetworkConnected.current -> {
          reloadFeed()
        }
        else -> {
          PopupAlertController.handleConnectionRequired(
              popupRouter, "reload this feed.")
          views.swipeRefreshLayout.isRefreshing = false
        }
      }
    }

    // View scroll-change listeners exist only from API 23, so older devices never feed scrollState
    // past its initial 0.
    if (Build.VERSION.SDK_INT >= 23) {
      views.recyclerView.scrollChangeEvents()
          .map { 0 }.autoDispose(scopeProvider).bindTo(scrollState)
    }
  }

  override fun willBecomeForeground() {
    super.willBecomeForeground()

    // Local flag captured by the subscriber, so the refresh decision is made once per foreground
    // entry, on the first pair only. For example, a private feed whose first pair is (feed, null)
    // skips the fetch, and later pairs never retry it.
    var didReloadFeedForMembers = false

    // autoDispose ties this subscription to the scope, so each foreground entry makes its own
    // subscriber and flag.
    feedData.value.observeOn(AndroidSchedulers.mainThread())
        .autoDispose(scopeProvider)
        .subscribe { (feed, subscription) ->
          setupBottomButtons(feed, subscription)

          // fetch most up-to-date version; unless we know the feed is private and
          // user is not a member
          if (!didReloadFeedForMembers) {
            didReloadFeedForMembers = true
            val isNotMemberAndFeedPrivate = subscription == null &&
                feed.privacy != FeedPrivacy.PUBLIC
            if (!isNotMemberAndFeedPrivate) {
              networkService.fetchFeed(feed.id, null).subscribeIgnoringErrors()
            }
          }
        }

    // The flag is cleared before posting, so the walkthrough is scheduled once. It runs 3000 ms
    // later only if a view exists now.
    if (showWalkthrough) {
      showWalkthrough = false
      view?.postDelayed({
        showWalkthrough()
      }, 3000L)
    }

    followFeedWithAuthKey?.let {
      followFeed(it)
      followFeedWithAuthKey = null
    }

    // Reapplies the last known pray-button state. The click handler is set again because the
    // button may belong to a newly created view.
    prayBtn.gone = !showPrayBtn
    prayBtn.setOnClickListener {
      navigatorFactory.prayNowNavigator(null, PrayNowController.Content.FEED, feed._id, feed.id)
          .push(FadeHandler())
    }
  }

  /**
   * Returns early when the user is already SUBSCRIBED or has a REQUESTED follow, and does nothing
   * when the view is gone. It shows a progress HUD, and on success reloads the feed and may
   * rewrite the backstack; on failure the HUD turns into an error.
   */
  private fun followFeed(authKey: String? = null) {
    if (connectivityHandler.isNetworkConnected.current) {
      if (subscription?.status == SubscriptionStatus.SUBSCRIBED ||
          subscription?.status == SubscriptionStatus.REQUESTED) return
      views?.let { views ->
        val validAuthKey = authKey.let { if (TextUtils.isEmpty(it)) null else it }

        val controller = PopupAlertController()
            .setIsProgressHud(true).present(popupRouter)
        networkService.followFeed(feed, validAuthKey, subscription)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe({
              // put the feed list right below this controller in the backstack
              controller.dismiss()
              // a follower may now see the feed's prayers
              reloadFeed()
              // When no FeedListController is in the stack, the entry just below this one is
              // replaced with a feed list. For example, [Home, Search, Feed] loses index 1 to give
              // [Home, Feed], then gains FeedList at index 1 to give [Home, FeedList, Feed]. The
              // null change handler applies this without an animation.
              val newBackstack = router.backstack
              if (!newBackstack.contains { it.controller is FeedListController }) {
                newBackstack.removeAt(newBackstack.size - 2)
                newBackstack.add(newBackstack.size - 1,
                    RouterTransaction.with(FeedListController.instance(true))
                        .popChangeHandler(PushHandler()))
                router.setBackstack(newBackstack, null)
              }
            }, {
              // Transforms the same progress HUD into an error popup instead of opening a new one.
              controller.setError(views.context, it).transform()
            })
      }
    } else {
      PopupAlertController.handleConnectionRequired(popupRouter)
    }
  }

  /**
   * doAfterTerminate clears the swipe spinner after both success and failure; errors are otherwise
   * swallowed. feed.id!! throws if the feed has no external id.
   */
  private fun reloadFeed() {
    networkService.fetchFeed(feed.id!!, null)
        .observeOn(AndroidSchedulers.mainThread())
        .doAfterTerminate { views?.swipeRefreshLayout?.isRefreshing = false }
        .autoDispose(scopeProvider)
        .subscribeIgnoringErrors()
  }

  // lifecycle
  override fun onContextAvailable(context: Context) {
    // Must run before the view is set up, because the adapter that onViewCreated attaches is
    // created at the end of this method.
    super.onContextAvailable(context)

    // Set before any views are built, so ThemeableDividerItemDecoration in onViewCreated reads
    // this theme.
    theme.current = Theme.DarkGreen(false)

    // The sort order from settings goes into the query. distinctUntilChanged drops re-emissions of
    // an equal list, so unrelated table writes do not rebuild the adapter.
    val prayers = db.getListAsFlowable(Prayer::class.java, PrayerTable.statusQuery(
        PrayerStatus.ACTIVE, PrayerType.FEED, accountManager.settings?.prayerListSortOrder,
        feed._id, feed.id))
        .distinctUntilChanged()

    // Falls back to -1 when the feed has no external id, so the query still gets a value.
    val prayerAuthorNotifications = db.getListAsFlowable(Notification::class.java,
        NotificationTable.newOfAction(NotificationAction.NEW_FEED_PRAYER, feed.id ?: -1))

    // These comment notifications are not limited to this feed; each one is matched to a prayer
    // below by relatedObjectId.
    val commentNotifications = db.getListAsFlowable(Notification::class.java,
        NotificationTable.newOfActions(listOf(
            NotificationAction.NEW_FEED_PRAYER_COMMENT,
            NotificationAction.NEW_FEED_PRAYER_COMMENT_REPLY)))

    // combineLatest emits only after all three sources have emitted once, then again whenever any
    // of them changes.
    val prayersWithNotifications = Flowable.combineLatest(prayers, prayerAuthorNotifications,
        commentNotifications, CombineTriple())
        .map { (fetchedPrayers, prayerAuthorNotifications, commentNotifications) ->
          val prayers = when {
            // With MANUAL order, a prayer's rank comes from the prayerSortOrder map. A prayer with
            // no rank sorts by its negated creation time, so among unranked prayers newer ones
            // come first: createdAt 2000 gives key -2000, which sorts before -1000.
            accountManager.settings?.prayerListSortOrder == PrayerSortOrder.MANUAL -> {
              val sortOrder = accountManager.prayerSortOrder

              fetchedPrayers.sortedBy { sortOrder[it.id] ?: -(it.createdAt.time) }
            }

            else -> fetchedPrayers
          }

          // Author notifications match on notificationObjectId and comment notifications on
          // relatedObjectId. Only the combined list's non-emptiness is used later, as the Prayer
          // component's flag.
          prayers.map { prayer ->
            val prayerAuthorNotifications = prayerAuthorNotifications.filter {
              it.notificationObjectId == prayer.id
            }

            val commentNotifications = commentNotifications.filter {
              it.relatedObjectId == prayer.id
            }

            Pair(prayer, prayerAuthorNotifications + commentNotifications)
          }
        }

    // The feed row is looked up by external id and emitted as an Optional; the subscription query
    // is keyed by account id and feed id.
    val feedFlowable = db.getAsFlowable(Feed::class.java,
        FeedTable.externalIdQuery(feed.id!!)).distinctUntilChanged()

    val subscriptionFlowable = db.getAsFlowable(Subscription::class.java,
        SubscriptionTable.userFeedQuery(accountManager.accountId(), feed.id!!))
        .distinctUntilChanged()

    // The first doOnNext updates shared state on the emitting thread, before observeOn. Only the
    // second, after observeOn, touches views, so the button changes run on the main thread.
    val feedComponents = Flowable.combineLatest(feedFlowable, subscriptionFlowable,
        prayersWithNotifications, CombineTriple())
        .doOnNext { (feedResponse, subscription, _) ->
          feedResponse.takeIf { it.isPresent }?.let { feed = it.get() }
          this.subscription = subscription.orNull()

          // Pushing the pair here drives setupBottomButtons through the subscriber set up in
          // willBecomeForeground.
          this.feedData.value.current = feed to subscription.orNull()
        }.observeOn(AndroidSchedulers.mainThread()).doOnNext { (_, _, prayers) ->
          if (prayers.isNotEmpty()) {
            showPrayBtn = true
            prayBtn.gone = false

            prayBtn.setOnClickListener {
              navigatorFactory.prayNowNavigator(null, PrayNowController.Content.FEED, feed._id, feed.id)
                  .push(FadeHandler())
            }
          } else {
            showPrayBtn = false
            prayBtn.gone = true
          }
        }.map { (_, subscription, prayers) ->
          val prayerComponents = when {
            prayers.isNotEmpty() -> {
              prayers.map {
                FeedComponent.Prayer(
                    it.first,
                    it.second.isNotEmpty(),
                    subscription.orNull()?.canManagePrayers ?: false)
              }
            }

            else -> {
              // With no prayers, SUBSCRIBED users and public feeds get the "none yet" text, while
              // everyone else is told they must follow.
              listOf(FeedComponent.NoPrayers(when {
                subscription.orNull()?.status == SubscriptionStatus.SUBSCRIBED ||
                    feed.privacy == FeedPrivacy.PUBLIC -> {
                  "No prayers added yet!"
                }

                else -> {
                  "You'll be able to see this feed's prayers when you're following."
                }
              }))
            }
          }

          // The banner appears only when the subscription is both SUBSCRIBED and admin.
          val bannerComponent = when {
            subscription.orNull()?.status == SubscriptionStatus.SUBSCRIBED -> {
              when {
                subscription.orNull()?.isAdmin == true -> listOf(FeedComponent.Banner())
                else -> listOf()
              }
            }

            else -> listOf()
          }

          // Order is banner (if any), header, then prayers. For example, a subscribed admin with
          // two prayers gets four components.
          bannerComponent + listOf(FeedComponent.Header(feed, subscription.orNull())) + prayerComponents
        }

    // The trailing lambda receives every FeedAction that the adapter raises and routes each one to
    // navigation, a dialog or a network call.
    feedAdapter = FeedAdapter(ControllerRequestManager.with(this), feedComponents, this, scrollState) {
      when(it) {
        is FeedAction.ViewFeedWebsite -> {
          if (feed.creatorUrl != null) {
            val uri = feed.creatorUrl!!.let { website ->
              when {
                !website.startsWith("http") -> {
                  when {
                    !website.startsWith("mailto") -> {
                      val prefix = when {
                        Patterns.EMAIL_ADDRESS.matcher(website).matches() -> "mailto:"
                        else -> "http://"
                      }

                      prefix + website
                    }

                    else -> website
                  }
                }

                else -> website
              }
            }

            val action = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intentStarter.startActivity(action)
          }
        }

        is FeedAction.ShareFeed -> {
          when {
            connectivityHandler.isNetworkConnected.current -> {
              // A feed without a local _id is written to the database first. The put is started
              // but not awaited before navigating.
              if (feed._id == null) {
                db.putAsSingle(feed).subscribeIgnoringErrors()
              }

              navigatorFactory.shareFeedNavigator(feed, subscription?.isAdmin ?: false)
                  .push(PushHandler())
            }

            else -> {
              PopupAlertController.handleConnectionRequired(popupRouter)
            }
          }
        }

        is FeedAction.ViewPrayer -> {
          // Opens the prayer screen with this feed; a null second argument and false are passed as
          // they stand.
          val navigator = navigatorFactory.prayerNavigator(it.prayer, null, feed, false)
          navigator.push(PushHandler())
        }

        is FeedAction.EditFeed -> {
          when {
            connectivityHandler.isNetworkConnected.current -> {
              // Opens editing as a modal and passes the subscription carried by the action.
              presentModal(navigatorFactory.createEditFeedNavigator(feed, it.subscription))
            }

            else -> {
              PopupAlertController.handleConnectionRequired(popupRouter)
            }
          }
        }

        is FeedAction.ViewNotificationSettings -> {
          viewNotificationSettings(it.subscription)
        }

        is FeedAction.UnfollowFeed -> {
          unfollowFeed(it.subscription)
        }

        is FeedAction.AnswerPrayer -> {
          markPrayerAnswered(it.prayer)
        }

        is FeedAction.ViewDashboard -> {
          if (connectivityHandler.isNetworkConnected.current) {
            // Reads the pair from feedData rather than from the fields. The subscription is
            // asserted non-null with !!, so this action expects one to exist.
            val (feed, subscription) = feedData.value.current
            navigatorFactory.feedDashboardNavigator(feed, subscription!!).push(PushHandler())
          } else {
            PopupAlertController.handleConnectionRequired(popupRouter)
          }
        }

        is FeedAction.ViewFollowers -> {
          if (connectivityHandler.isNetworkConnected.current) {
            navigatorFactory.followerListNavigator(feed, SubscriptionStatus.SUBSCRIBED)
                .push(PushHandler())
          } else {
            PopupAlertController.handleConnectionRequired(popupRouter)
          }
        }
      }
    }
  }

  /**
   * Hides the FAB that setupBottomButtons may have shown, so it does not stay over the next
   * screen.
   */
  override fun willLeaveForeground() {
    super.willLeaveForeground()
    fab.hide()
  }

  /**
   * Handles the pray menu item here; any other item goes to the base class.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.pray -> {
        navigatorFactory.prayNowNavigator(null, PrayNowController.Content.FEED, feed._id, feed.id)
            .push(FadeHandler())
        true
      }

      else -> super.onOptionsItemSelected(item)
    }
  }

  /**
   * The layout is emptied and the FAB hidden on every call, so repeated emissions do not stack
   * buttons. No subscription or INVITED gives a follow button, which reads "request to follow"
   * only for a non-public feed without an invite. SUBSCRIBED with manage rights shows the FAB, but
   * only while in the foreground. REQUESTED or IGNORED gives an "access requested" button that
   * unfollows. Any other case shows nothing.
   */
  private fun setupBottomButtons(feed: Feed, subscription: Subscription?) {
    views?.let { views ->
      views.bottomButtonLayout.removeAllViews()
      fab.hide()

      when {
        subscription == null || subscription.status == SubscriptionStatus.INVITED -> {
          val text = when {
            feed.privacy != FeedPrivacy.PUBLIC &&
                subscription?.status != SubscriptionStatus.INVITED -> {
              R.string.request_to_follow
            }

            else -> R.string.follow
          }

          views.bottomButtonLayout.addView(
              BottomButton(views.context, BottomButton.Position.ALONE_LARGE,
                  null, text, clickListener = { this.followFeed() }))
        }

        subscription.status == SubscriptionStatus.SUBSCRIBED &&
            subscription.canManagePrayers -> {
          if (foreground.current) {
            fab.show()
            fab.setOnClickListener {
              addPrayer()
            }
          }
        }

        subscription.status == SubscriptionStatus.REQUESTED ||
            subscription.status == SubscriptionStatus.IGNORED -> {
          views.bottomButtonLayout.addView(BottomButton(views.context,
              BottomButton.Position.ALONE_LARGE, null, R.string.access_requested,
              clickListener = { unfollowFeed(subscription) }))
        }
      }
    }
  }

  /**
   * Draws on the activity's decor view and gives up silently when there is none. The three pages
   * target the FAB, the following-edit button and the share button, in that order.
   */
  private fun showWalkthrough() {
    val decorView = (activity?.window?.decorView as? ViewGroup) ?: return

    // the walkthrough points at the share button, so it has to be on screen
    view?.findViewById<View>(R.id.btnShare) ?: return

    val simpleText1 = WalkthroughPage(
        title = "Now that your feed\nhas been created,",
        detail = "ADD PRAYERS\nTO YOUR FEED",
        target = R.id.fab,
        arrowOffset = Point(-36, 38),
        arrowOrientation = 135
    )

    val simpleText2 = WalkthroughPage(
        title = "Let others help you!",
        detail = "INVITE OTHER ADMINS\nTO YOUR FEED",
        target = R.id.btnFollowingEdit,
        arrowOffset = Point(-35, -25),
        arrowOrientation = 45
    )

    val simpleText3 = WalkthroughPage(
        title = "After your prayers are added,",
        detail = "SHARE YOUR FEED",
        target = R.id.btnShare,
        arrowOffset = Point(-38, -29),
        arrowOrientation = 45
    )

    WalkthroughView.show(decorView,
        ContextCompat.getColor(decorView.context, R.color.accent_color_dark_purple),
        listOf(simpleText1, simpleText2, simpleText3))
  }

  /**
   * Offline shows the connection popup. Online, it navigates only when eventNewPrayer is set;
   * otherwise nothing happens.
   */
  private fun viewNotificationSettings(subscription: Subscription) {
    when {
      !connectivityHandler.isNetworkConnected.current -> {
        PopupAlertController.handleConnectionRequired(popupRouter)
      }

      subscription.eventNewPrayer != null -> {
        navigatorFactory.feedNotificationsNavigator(feed,
            subscription).push(PushHandler())
      }
    }
  }

  /**
   * The local unfollowAction runs only from a confirmation dialog. It shows a HUD, removes the
   * subscription, may rewrite the backstack and then pops this controller. Offline, nothing is
   * removed.
   */
  private fun unfollowFeed(subscription: Subscription) {
    if (connectivityHandler.isNetworkConnected.current) {
      views?.let { views ->
        fun unfollowAction(): Disposable {
          val controller = PopupAlertController()
              .setIsProgressHud(true).present(popupRouter)
          return networkService.removeFeedSubscription(subscription)
              .observeOn(AndroidSchedulers.mainThread())
              .autoDispose(scopeProvider)
              .subscribe({
                controller.dismiss()

                // with no subscriptions left, drop the feed list and put feed search below this controller
                if (db.countBlocking(SubscriptionTable.forUser(accountManager.accountId(),
                        SubscriptionStatus.SUBSCRIBED, SubscriptionStatus.REQUESTED,
                        SubscriptionStatus.IGNORED)) == 0) {
                  val newBackstack = router.backstack

                  // Every feed list is removed, and feed search is inserted just below this
                  // controller unless a search is already directly below it. For example, [Home,
                  // FeedList, Feed] becomes [Home, Search, Feed], and the pop below then leaves
                  // Search on top.
                  newBackstack.removeAll { it.controller is FeedListController }
                  // getOrNull guards a backstack with fewer than two entries.
                  if (newBackstack.getOrNull(newBackstack.size - 2)?.controller !is FeedSearchController) {
                    newBackstack.add(newBackstack.size - 1,
                        RouterTransaction.with(
                        navigatorFactory.feedSearchNavigator(null).controllerFactory()
                    ).popChangeHandler(FadeHandler()))
                  }
                  // The rewrite uses PushHandler, and popController(this) then removes this screen
                  // in every success case.
                  router.setBackstack(newBackstack, PushHandler())
                }

                router.popController(this)
              }, {
                controller.setError(views.context, it).transform()
              })
        }

        // Admins get a warning popup because unfollowing also drops admin rights. Other users get
        // a bottom sheet whose wording depends on whether they are following or only requested.
        if (subscription.isAdmin) {
          PopupAlertController()
              .setIcon(R.drawable.ic_warning)
              .setTitle(Spans("HEADS UP!",
                  Span.Font(views.context, R.font.brandon_text_medium_italic),
                  Span.TextSize(views.context, 20.5f)))
              .setDetail(Spans("Unfollowing will also remove you as an admin of this feed.",
                  Span.Font(views.context, R.font.brandon_text_regular_italic),
                  Span.TextSize(views.context, 16.5f)))
              .setButtons(PopupAlertController.Button("UNFOLLOW FEED",
                  roundRect = true, onClick = { unfollowAction() }),
                  PopupAlertController.Button("or, NEVER MIND",
                      roundRect = false))
              .setOpaque(true).present(popupRouter)
        } else {
          when (subscription.status) {
            SubscriptionStatus.SUBSCRIBED -> {
              // Public feeds get an empty title. Other feeds warn that following again will need a
              // new request.
              BottomSheetDialog(views.context).show(
                  title = if (feed.privacy == FeedPrivacy.PUBLIC) "" else
                    "Are you sure you want to unfollow \"${feed.title}\"? If you change your mind, you'll have to request to follow later.",
                  buttons = *arrayOf(
                      BottomSheetDialogButton(
                          text = views.context.getString(R.string.unfollow),
                          icon = R.drawable.ic_delete_black_24dp,
                          onClick = { unfollowAction() }
                      ), BottomSheetDialogButton(
                      text = views.context.getString(R.string.cancel),
                      icon = R.drawable.ic_cancel_black_24dp,
                      onClick = null
                  )
                  ))
            }
            else -> {
              BottomSheetDialog(views.context).show(
                  title = "Are you sure you want to remove your follow request for \"${feed.title}\"? If you change your mind, you'll have to request to follow later.",
                  buttons = *arrayOf(
                      BottomSheetDialogButton(
                          text = views.context.getString(R.string.remove_request),
                          icon = R.drawable.ic_delete_black_24dp,
                          onClick = { unfollowAction() }
                      ), BottomSheetDialogButton(
                      text = views.context.getString(R.string.cancel),
                      icon = R.drawable.ic_cancel_black_24dp,
                      onClick = null
                  )
                  ))
            }
          }
        }
      }
    } else {
      PopupAlertController.handleConnectionRequired(
          popupRouter)
    }
  }

  /**
   * Opens prayer creation for this feed as a modal, passing true as the second argument.
   */
  private fun addPrayer() {
    presentModal(navigatorFactory.createPrayerNavigator(feed = feed), true)
  }

  /**
   * Asks for confirmation first, because followers get notified. On success the same HUD becomes
   * an auto-dismissing "answered" popup. On error it uses the activity as its context.
   */
  private fun markPrayerAnswered(prayer: Prayer) {
    views?.let { views ->
      fun action(): Disposable {
        val controller = PopupAlertController()
            .setIsProgressHud(true).present(popupRouter)
        return networkService.markPrayerAnswered(prayer)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe({
              controller.setIcon(theme.current.getPrayerAnsweredIcon())
                  .setTitle("THIS PRAYER WAS ANSWERED!")
                  .setAutoDismissing(true)
                  .transform()
            }, {
              controller.setError(activity, it).transform()
            })
      }

      PopupAlertController()
          .setIcon(R.drawable.ic_heads_up_dark_purple)
          .setTitle(Spans("HEADS UP!",
              Span.Font(views.context, R.font.brandon_text_medium_italic),
              Span.TextSize(views.context, 20.5f)))
          .setDetail(Spans("Everyone following your feed will be notified that this prayer has been answered.",
              Span.Font(views.context, R.font.brandon_text_regular_italic),
              Span.TextSize(views.context, 16.5f)))
          .setButtons(PopupAlertController.Button("MARK AS ANSWERED",
              roundRect = true, onClick = { action() }),
              PopupAlertController.Button("or, NEVER MIND",
                  roundRect = false))
          .setOpaque(true).present(popupRouter)
    }
  }
}
