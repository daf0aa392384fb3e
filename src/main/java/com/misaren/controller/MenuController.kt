/*
 * Builds the navigation drawer menu. It joins the menu options with notification counts read from
 * the local database and with the current root screen, then publishes the result to a relay that
 * feeds a recycler adapter. loadMenuItems runs when a context first becomes available, and again
 * each time the "More" row switches between the short and full option sets. Each call first emits
 * on menuReloads, which ends the streams from the previous load. onViewCreated binds every row
 * from the relay, and a row tap calls setRoot, which rebuilds the backstack and closes the drawer.
 */
package com.misaren.controller

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import com.cloversites.echo.R
import com.misaren.adapters.RxRecyclerViewAdapter
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.StreakRange
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerTable
import com.misaren.db.SubscriptionTable
import com.misaren.dependencyinjection.ActivityContext
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.RootHierarchy
import com.misaren.echoprayer.databinding.ControllerMenuBinding
import com.misaren.echoprayer.databinding.RowNavDrawerBinding
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.Quadruple
import com.misaren.extensions.bindTo
import com.misaren.extensions.contains
import com.misaren.extensions.countAsFlowable
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.gone
import com.misaren.networking.ConnectivityHandler
import com.misaren.util.AccountManager
import com.misaren.util.FadeHandler
import com.misaren.util.HomeNavigator
import com.misaren.util.Navigator
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.NotificationListHandler
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.SwapHandler
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.pushtorefresh.storio3.Optional
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

/**
 * Drawer content controller. Its menu state lives in relays and flags that both the database
 * streams and the row click handlers read.
 */
class MenuController : AbstractBaseController<ControllerMenuBinding, ActivityContext>() {
    override val layoutResId = R.layout.controller_menu

    private val accountManager: AccountManager by inject { accountManager }
    private val connectivityHandler: ConnectivityHandler by inject { connectivityHandler }
    private val db: StorIOSQLite by inject { db }
    private val rootHierarchy: BehaviorRelay<Optional<RootHierarchy>> by inject { rootHierarchy }
    /**
     * Each Quadruple holds the option, whether to show the message bubble, the badge count, and
     * whether the option matches the current root hierarchy. It starts empty, so the adapter shows
     * no rows until the first combined emission arrives.
     */
    private val menuOptions = BehaviorRelay.createDefault<List<Quadruple<MenuOption, Boolean, Int, Boolean>>>(
        listOf()
    )
    // Emits when the list is reloaded, ending the streams started by the previous load.
    private val menuReloads = PublishRelay.create<Unit>()

    /**
     * Assigned in onContextAvailable before loadMenuItems runs, because building the option list
     * needs it.
     */
    private lateinit var context: Context
    /**
     * Written by the subscription-count stream and read only when the Feeds row is tapped, to
     * choose between the feed list and feed search.
     */
    private var hasSubscriptions = false
    /**
     * False selects MenuOption.moreOptions, the shorter set, and true selects allOptions. Only
     * toggleMenu flips it.
     */
    private var showAllOptions = false

    override fun injectionContext() = DIService.activityContext()

    /**
     * Stores the context first, then loads the menu using the current showAllOptions value, so the
     * expanded or collapsed state carries over into the new load.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        this.context = context

        loadMenuItems(showAllOptions)
    }

    /**
     * Subscribes a fresh set of streams for the chosen option set. The menu relay, the
     * hasSubscriptions flag and the Echo Plus badge all depend on these streams.
     */
    private fun loadMenuItems(isFull: Boolean) {
        // This emission ends the previous load's streams through their takeUntil. It happens
        // before the new streams subscribe, and a PublishRelay does not replay to later
        // subscribers, so the new streams do not see it and stay alive.
        menuReloads.accept(Unit)
        // The subscriber check is read once here, so the option set stays fixed until the next
        // reload.
        val options = if (isFull) MenuOption.allOptions(
            context,
            accountManager.isEchoPlusSubscriber()
        ) else MenuOption.moreOptions(context, accountManager.isEchoPlusSubscriber())
        // distinctUntilChanged keeps equal re-emitted query results from recomputing every count
        // and rebinding the rows.
        val prayersFlowable = db.getListAsFlowable(Prayer::class.java, PrayerTable.ALL_QUERY)
            .distinctUntilChanged()
        val typedNotificationsFlowable =
            db.getListAsFlowable(Notification::class.java, NotificationTable.NEW_QUERY)
                .distinctUntilChanged()

        val messageNotificationCount =
            db.countAsFlowable(NotificationTable.unviewedOfAction(NotificationAction.NEW_GROUP_COMMENT))
                .distinctUntilChanged()

        // combineLatest emits nothing until all three sources have emitted at least once. After
        // that, any single change recomputes the whole option list.
        val paired = Flowable.combineLatest(
            prayersFlowable,
            typedNotificationsFlowable,
            messageNotificationCount,
            CombineTriple()
        )
            .map { (prayers, notifications, messageNotificationCount) ->
                val sharedNotificationCount =
                    notifications.filter { it.action() == NotificationAction.NEW_PRAYER_SHARE }
                    .filter { notification -> prayers.contains { it.id == notification.notificationObjectId && it.status == PrayerStatus.ACTIVE } }
                    .size
                // New group prayers are matched through notificationObjectId, while comments and
                // replies are matched through relatedObjectId. ADDED_TO_GROUP notifications are
                // counted with no prayer check. The three filtered lists select different actions,
                // so no notification is counted twice.
                val groupNotificationCount =
                    notifications.filter { notification -> notification.action() == NotificationAction.NEW_GROUP_PRAYER && prayers.contains { it.id == notification.notificationObjectId && it.status == PrayerStatus.ACTIVE } }
                        .plus(
                            notifications.filter { notification ->
                                (notification.action() == NotificationAction.NEW_GROUP_PRAYER_COMMENT
                                        || notification.action() == NotificationAction.NEW_GROUP_PRAYER_COMMENT_REPLY) && prayers.contains {
                                    it.id == notification.relatedObjectId && it.status == PrayerStatus.ACTIVE
                                }
                            }
                        )
                        .plus(
                            notifications.filter { it.action() == NotificationAction.ADDED_TO_GROUP }
                        )
                        .size

                // Uses the same matching as the group count, but with the feed actions and no
                // membership part.
                val feedNotificationCount =
                    notifications.filter { notification -> notification.action() == NotificationAction.NEW_FEED_PRAYER && prayers.contains { it.id == notification.notificationObjectId && it.status == PrayerStatus.ACTIVE } }
                        .plus(
                            notifications.filter { notification ->
                                (notification.action() == NotificationAction.NEW_FEED_PRAYER_COMMENT
                                        || notification.action() == NotificationAction.NEW_FEED_PRAYER_COMMENT_REPLY) && prayers.contains {
                                    it.id == notification.relatedObjectId && it.status == PrayerStatus.ACTIVE
                                }
                            }
                        )
                        .size

                // Answered notifications count only when the referenced prayer has status ANSWERED
                // rather than ACTIVE.
                val answeredNotificationCount =
                    notifications.filter { notification ->
                        notification.action() == NotificationAction.GROUP_PRAYER_ANSWERED
                                || notification.action() == NotificationAction.SHARED_PRAYER_ANSWERED
                                || notification.action() == NotificationAction.FEED_PRAYER_ANSWERED
                    }
                        .filter { notification ->
                            prayers.contains {
                                it.id == notification.notificationObjectId && it.status == PrayerStatus.ANSWERED
                            }
                        }
                        .size

                // Every option gets a triple. The bubble flag can be true only for Groups with
                // unviewed group comments, and options other than the four counted kinds get a
                // count of 0.
                options.map {
                    Triple(
                        it,
                        (it is MenuOption.Groups && messageNotificationCount > 0),
                        when (it) {
                            is MenuOption.SharedWithMe -> sharedNotificationCount
                            is MenuOption.Groups -> groupNotificationCount
                            is MenuOption.Feeds -> feedNotificationCount
                            is MenuOption.Answered -> answeredNotificationCount
                            else -> 0
                        }
                    )
                }
            }

        // Re-tags the options whenever the root hierarchy changes. The fourth value compares each
        // option's rootHierarchy with the current value, and an empty Optional is compared as
        // null.
        Flowable.combineLatest(paired, rootHierarchy.distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST),
                BiFunction<List<Triple<MenuOption, Boolean, Int>>, Optional<RootHierarchy>, List<Quadruple<MenuOption, Boolean, Int, Boolean>>> { t1, t2 ->
                    t1.map {
                        // The first three values pass through unchanged; only the current-root
                        // flag is computed here.
                        Quadruple(
                            it.first,
                            it.second,
                            it.third,
                            it.first.rootHierarchy == t2.orNull()
                        )
                    }
                }
            )
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(menuReloads.toFlowable(BackpressureStrategy.LATEST))
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .bindTo(menuOptions)

        // Recounts subscriptions whenever the account changes. switchMap drops the previous
        // account's count query, so a stale user's count cannot overwrite the flag.
        accountManager.accountChanged
            .toFlowable(BackpressureStrategy.LATEST)
            .switchMap {
                // Counts subscribed, requested and ignored entries for the signed-in user. Any of
                // them makes hasSubscriptions true.
                if (accountManager.account != null) {
                    db.countAsFlowable(
                        SubscriptionTable.forUser(
                            accountManager.accountId(),
                            SubscriptionStatus.SUBSCRIBED,
                            SubscriptionStatus.REQUESTED,
                            SubscriptionStatus.IGNORED
                        )
                    )
                } else {
                    // With no account the count is 0, so a Feeds tap opens feed search.
                    Flowable.just(0)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(menuReloads.toFlowable(BackpressureStrategy.LATEST))
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // Emissions arrive on the main thread, where the Feeds click handler reads this
                // flag.
                hasSubscriptions = it > 0
            }

        // Shows or hides the Echo Plus badge in the header each time the in-app subscription state
        // changes.
        accountManager.iapSubscriptionChanged
            .toFlowable(BackpressureStrategy.LATEST)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(menuReloads.toFlowable(BackpressureStrategy.LATEST))
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // The safe call skips the update when no view is attached.
                views?.imgEchoPlusBadge?.gone = !accountManager.isEchoPlusSubscriber()
            }
    }

    /**
     * Wires the header buttons and creates the adapter over menuOptions, so rows rebind whenever a
     * load pushes a new list.
     */
    override fun onViewCreated(
        view: View,
        views: ControllerMenuBinding,
        savedViewState: Bundle?
    ) {
        // The base class runs first, before any views or listeners are set up here.
        super.onViewCreated(view, views, savedViewState)

        // Tapping the header goes to home. setRoot handles HomeNavigator as a plain root
        // replacement.
        views.headerBackground.setOnClickListener {
            setRoot(navigatorFactory.homeNavigator())
        }

        // Opens Pray Now with a null first argument and the ALL content setting.
        views.btnPrayNow.setOnClickListener {
            setRoot(
                navigatorFactory.prayNowNavigator(
                    null,
                    PrayNowController.Content.ALL
                )
            )
        }
        // Notifications are pushed onto the current flow instead of replacing the root, so the
        // backstack is kept, and the drawer is then closed.
        views.btnNotifications.setOnClickListener {
            navigatorFactory
                .notificationListFlowNavigator()
                .push(NotificationListHandler())

            drawerController.closeDrawer()
        }
        // The button keeps its own notification count up to date from the database for the
        // lifetime of this scope.
        views.btnNotifications.observeNotificationCount(db, accountManager, scopeProvider)

        // The adapter subscribes to menuOptions directly, so each reload or count change replaces
        // the rows.
        val adapter = RxRecyclerViewAdapter(
            data = menuOptions,
            scopeProvider = this,
            viewHolderFactory = RxDataBindingViewHolder.factory<RowNavDrawerBinding>(R.layout.row_nav_drawer)
        )

        // Runs for every row bind and sets all visual state explicitly, because recycled views
        // keep settings from earlier binds.
        adapter
            .viewBindingSubject
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { (holder, _, quadruple) ->
                val (option, hasNotification, notificationCount, isCurrentRoot) = quadruple
                // The More row is recognized here by its title text, while its icon and click
                // action are chosen by type further down.
                holder.views.moreLay.gone = option.title != "More"
                holder.views.menuIcon.gone = option.title == "More"
                // After toggleMenu reloads the list, rebinding swaps this icon to match the new
                // showAllOptions value.
                holder.views.moreIcon.setImageResource(if (showAllOptions) R.drawable.ic_menu_more_close else R.drawable.ic_menu_more)

                // Converts 20 dp for small options or 24 dp otherwise into pixels. For example, 24
                // dp at a density of 2.0 gives 48 px.
                val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, if (option.isSmall) 20F else 24F, this@MenuController.resources!!.displayMetrics).toInt()
                holder.views.menuIcon.layoutParams.height = size
                holder.views.menuIcon.layoutParams.width = size
                // requestLayout is needed because the layout params above are changed in place.
                holder.views.menuIcon.requestLayout()
                // Small options use 14 text size, others 18, in sp units via the TextView textSize
                // setter.
                holder.views.tvTitle.textSize = if (option.isSmall) 14F else 18F

                holder.views.tvTitle.text = option.title
                // The row for the current root screen is tinted green; every other row is white.
                holder.views.tvTitle.setTextColor(if (isCurrentRoot) Color.parseColor("#2A866F"
                ) else Color.WHITE)
                // The dot depends only on the count, while the bubble below depends on the
                // separate message flag.
                holder.views.notificationDot.gone = notificationCount == 0
                // Both dividers follow the same flag.
                holder.views.dividerTop.gone = !option.hasDividerFooter
                holder.views.dividerBottom.gone = !option.hasDividerFooter

                when {
                    option is MenuOption.MyPrayers -> holder.views.menuIcon.setImageResource(R.drawable.my_prayers_menu)
                    option is MenuOption.GuidesPrayers -> holder.views.menuIcon.setImageResource(R.drawable.guided_prayers_menu)
                    option is MenuOption.Groups -> holder.views.menuIcon.setImageResource(R.drawable.groups_menu)
                    option is MenuOption.Feeds -> holder.views.menuIcon.setImageResource(R.drawable.feeds_menu)
                    option is MenuOption.SharedWithMe -> holder.views.menuIcon.setImageResource(R.drawable.shared_with_me_menu)
                    option is MenuOption.Answered -> holder.views.menuIcon.setImageResource(R.drawable.answered_menu)
                    option is MenuOption.Reminders -> holder.views.menuIcon.setImageResource(R.drawable.ic_reminder_menu)
                    option is MenuOption.MyActivity -> holder.views.menuIcon.setImageResource(R.drawable.my_activity_menu)
                    option is MenuOption.Settings -> holder.views.menuIcon.setImageResource(R.drawable.settings_menu)
                    option is MenuOption.EchoPlus -> holder.views.menuIcon.setImageResource(R.drawable.ic_echo_menu)
                    option is MenuOption.DesktopApp -> holder.views.menuIcon.setImageResource(R.drawable.ic_desktop_menu)
                    option is MenuOption.More -> holder.views.menuIcon.setImageDrawable(null)
                }

                when {
                    // hasNotification is checked first so the Groups bubble takes precedence.
                    // MyActivity shows a streak icon derived from currentStreak, and all other
                    // rows clear any compound drawable left by a recycled view.
                    hasNotification -> holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_notification_bubble_hamburger_menu, 0)
                    option is MenuOption.MyPrayers -> holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    option is MenuOption.GuidesPrayers -> holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    option is MenuOption.Groups -> holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    option is MenuOption.Feeds -> holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    option is MenuOption.SharedWithMe -> holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    option is MenuOption.Answered -> holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    option is MenuOption.Reminders -> holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    // The streak icon is looked up at bind time, so it refreshes only when the row
                    // is rebound.
                    option is MenuOption.MyActivity -> holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, StreakRange.from(accountManager.currentStreak).smallIconFilled, 0)
                    option is MenuOption.Settings -> holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    else -> holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }

                // The click listener is replaced on every bind, so it always captures the option
                // and flags from the latest bind.
                holder.views.rowRoot.setOnClickListener {
                    when {
                        option is MenuOption.MyPrayers -> setRoot(
                            navigatorFactory.prayerListNavigator(
                                "My Prayers",
                                true,
                                PrayerType.MINE
                            )
                        )
                        option is MenuOption.SharedWithMe -> setRoot(navigatorFactory.sharedWithMeNavigator())
                        option is MenuOption.Groups -> setRoot(
                            navigatorFactory.groupListNavigator(
                                true
                            )
                        )
                        // Uses hasSubscriptions from the count stream: greater than zero opens the
                        // feed list, otherwise feed search.
                        option is MenuOption.Feeds -> setRoot(
                            if (hasSubscriptions) navigatorFactory.feedListNavigator(
                                true
                            ) else navigatorFactory.feedSearchNavigator(null)
                        )
                        option is MenuOption.Reminders -> setRoot(navigatorFactory.reminderListNavigator())
                        option is MenuOption.Answered -> setRoot(navigatorFactory.answeredLandingNavigator())
                        option is MenuOption.MyActivity -> setRoot(navigatorFactory.streaksNavigator())
                        option is MenuOption.Settings -> setRoot(navigatorFactory.settingsTopLevelNavigator())
                        option is MenuOption.GuidesPrayers -> setRoot(navigatorFactory.guidedPrayersNavigator())
                        option is MenuOption.EchoPlus -> setRoot(navigatorFactory.echoPlusUpgradeNavigator())
                        option is MenuOption.DesktopApp -> setRoot(navigatorFactory.desktopAppNavigator())
                        // More toggles between the two option sets without navigating, and the
                        // drawer stays open.
                        option is MenuOption.More -> toggleMenu()
                    }
                }
            }

        // Fixed size, together with the non-auto-measuring layout manager, keeps list changes from
        // re-measuring the RecyclerView.
        views.recyclerView.let {
            it.setHasFixedSize(true)
            it.layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            it.adapter = adapter
        }
    }

    /**
     * A home target only replaces the root. Any other target gets a backstack of home then the
     * target, so Back returns to home. Always returns true.
     */
    private fun setRoot(navigator: Navigator<*>): Boolean {
        if (navigator is HomeNavigator) {
            navigator.setRoot(FadeHandler())
        } else {
            // Home goes in with a SwapHandler and the target with a FadeHandler, and the
            // FadeHandler passed first applies to the backstack change as a whole.
            Navigator.setBackstack(
                FadeHandler(),
                navigatorFactory.homeNavigator() to SwapHandler(),
                navigator to FadeHandler()
            )
        }

        // Closes the drawer after either branch.
        drawerController.closeDrawer()
        return true
    }

    /**
     * Flipping the flag and reloading swaps the option set. The reload's first step ends the old
     * streams.
     */
    private fun toggleMenu() {
        showAllOptions = !showAllOptions
        loadMenuItems(showAllOptions)
    }
}
