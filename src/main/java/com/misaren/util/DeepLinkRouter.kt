/*
 * Turns incoming view intents, push notification intents and in-app notification actions into
 * navigation, which rebuilds the screen backstack. Both handleIntent overloads reduce their input
 * to an action string plus a Bundle and pass them to handleDeepLink. handleDeepLink maps the
 * action to a no-argument routine and then either runs it at once or first waits for the network
 * payload to finish refreshing. The per-target routines look the object up in the local database,
 * then retry once after fetching, or else show a content-unavailable popup. The routines share two
 * fields: the progress popup and the push-notification flag that setRoot reads.
 */
package com.misaren.util

import android.content.Intent
import android.os.Bundle
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.misaren.controller.PopupAlertController
import com.misaren.controller.PrayNowController
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedPrivacy
import com.misaren.datamodel.Group
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.datamodel.User
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.PrayerTable
import com.misaren.db.SubscriptionTable
import com.misaren.db.UserTable
import com.misaren.dependencyinjection.ActivityContext
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.DependencyInjects
import com.misaren.dependencyinjection.inject
import com.misaren.dependencyinjection.performInjection
import com.misaren.extensions.current
import com.misaren.extensions.getBlocking
import com.misaren.extensions.subscribeIgnoringErrors
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date

/**
 * Handlers for async lookups are bound to scopeProvider through AutoDispose, so they are dropped
 * when that scope ends and never run into a dead lifecycle.
 */
class DeepLinkRouter(
    private val scopeProvider: LifecycleScopeProvider<*>
) : DependencyInjects<ActivityContext> {
    /**
     * The services below are resolved from the activity dependency context that the init block
     * installs.
     */
    private val networkService by inject { networkService }
    private val accountManager by inject { accountManager }
    private val navigatorFactory by inject { navigatorFactory }
    private val db by inject { db }
    private val drawerController by inject { drawerController }
    private val popupRouter by inject { popupRouter }
    private val analyticsManager by inject { analyticsManager }
    private val connectivityHandler by inject { connectivityHandler }

    /**
     * Holds the progress popup currently on screen, if any. Each routine dismisses it first, so a
     * retry that ends in navigation or in an unavailable message also clears the spinner started
     * by an earlier step.
     */
    private var popupAlert: PopupAlertController? = null
    /**
     * Set on every handleDeepLink call and read later by the one-argument setRoot. Async retries
     * therefore use the value from the most recent handleDeepLink call, not the value from the
     * call that started them.
     */
    private var fromPushNotification: Boolean = false

    /**
     * Performs injection against the activity context when the router is constructed, before any
     * injected service is used.
     */
    init {
        performInjection(DIService.activityContext())
    }

    /**
     * Returns true only when a routine was chosen for the action. A view intent whose action comes
     * out empty returns false. So does a launcher (ACTION_MAIN) intent or an intent with no action
     * at all.
     */
    fun handleIntent(intent: Intent): Boolean {
        if (Intent.ACTION_VIEW == intent.action) {
            // Every view intent is expected to carry a data Uri.
            val uri = intent.data!!
            // With the custom "echo" scheme the action is the Uri host. Other view links put it in
            // the path.
            val action = if ("echo" == intent.scheme) {
                uri.host
            } else {
                // For example, the path /action/view_prayer gives "view_prayer". If "/action/" is
                // absent, substringAfter returns the whole path.
                uri.path!!.substringAfter("/action/")
            }

            // The link source is recorded before the action is checked, so links that route
            // nowhere are still counted.
            analyticsManager.trackDeepLinkFollowed(
                if ("echo" == intent.scheme) "echo_protocol" else "universal_link"
            )
            if (!action.isNullOrEmpty()) {
                val queryParams = Bundle()
                // Query values are stored as strings. Numeric ids from links therefore reach
                // objectId and relatedObjId as String, and they are parsed there.
                uri.queryParameterNames.forEach { queryParams.putString(it, uri.getQueryParameter(it)) }
                return handleIntent(action, queryParams)
            }
        } else if (!intent.action.isNullOrEmpty() && Intent.ACTION_MAIN != intent.action) {
            // A non-view intent with a custom action, such as one built from a push notification,
            // uses its own action and extras directly. Analytics are recorded only when routing
            // succeeded.
            val success = handleIntent(intent.action!!, intent.extras)
            if (success) {
                analyticsManager.trackDeepLinkFollowed("push_notification")
            }
            return success
        }
        return false
    }

    /**
     * Parses the Bundle into the arguments of handleDeepLink. Every call through this overload
     * sets fromPushNotification to true, including view links that arrive by the Intent overload.
     */
    fun handleIntent(
        action: String,
        extras: Bundle?,
        fetchPayload: Boolean = true,
        hasFetchedPayload: Boolean = false
    ): Boolean {
        // obj_updated_at holds epoch seconds, so it is multiplied by 1000 to get milliseconds. For
        // example, "60" becomes Date(60000). A value that is not numeric makes toLong throw.
        val dateObjUpdated = extras?.getString("obj_updated_at")?.let {
            Date(it.toLong() * 1000)
        }
        // NotificationAction.fromValue gives the action enum. If it gives null, no routine is
        // chosen and the call returns false.
        return handleDeepLink(
            NotificationAction.fromValue(action),
            objectId(extras),
            extras?.relatedObjId(),
            null,
            updatedAt = dateObjUpdated,
            fetchPayload = fetchPayload,
            hasFetchedPayload = hasFetchedPayload,
            fromPushNotification = true
            )
    }

    /**
     * Returns false if the user is logged out or the action is null. Otherwise it returns true,
     * even when the chosen routine later finds nothing and shows an unavailable popup.
     * fetchPayload controls whether to refresh before routing. hasFetchedPayload is passed on
     * inverted, so routines that look objects up do not fetch a second time.
     */
    fun handleDeepLink(
        action: NotificationAction?,
        notificationId: Any?,
        relatedId: Any?,
        objectTitle: String?,
        updatedAt: Date?,
        fetchPayload: Boolean,
        hasFetchedPayload: Boolean,
        fromPushNotification: Boolean
    ): Boolean {
        // A logged-out user gets no side effects: the drawer and popups stay as they are.
        if (!accountManager.isLoggedIn()) return false

        // This must be stored before any routine runs, because setRoot reads the field and not a
        // parameter.
        this.fromPushNotification = fromPushNotification
        // Clears the drawer and any leftover progress popup before new screens are pushed.
        drawerController.closeDrawer()
        popupAlert?.dismiss()

        // Each branch yields a function of type () -> Unit, or null. The doubled braces are the
        // branch body wrapping a lambda, so nothing runs here. Routing happens only where deepLink
        // is invoked below.
        val deepLink = when (action) {
            null -> null

            NotificationAction.ADD_PRAYER -> ::deepLinkCreatePrayer

            NotificationAction.OPEN,
            NotificationAction.STREAK_ENDING,
            NotificationAction.START_NEW_STREAK,
            NotificationAction.GUIDED_PRAYER_ANSWERED,
            NotificationAction.GROUP_DELETED -> { {
                    // With no pairs, setRoot leaves the home screen as the only entry in the
                    // backstack.
                    setRoot()
                } }
            NotificationAction.VIEW_ECHO_PLUS -> ::deepLinkEchoPlus
            NotificationAction.LINK_ACCOUNT -> { {
                    val homeNavigator = navigatorFactory.homeNavigator()
                    val homeController = homeNavigator.setRoot(SwapHandler())
                    // The id argument here is a String, for example an email access token taken
                    // from the extras by objectId. A numeric id does not cast and gives null.
                    homeController.linkAccount(notificationId as? String)
                } }
            NotificationAction.PRAY_NOW,
            NotificationAction.START_NEW_GOAL_WEEK,
            NotificationAction.GOAL_WEEK_ENDING -> { {
                    // The pray-now screen opens over home with a fade and shows all content.
                    setRoot(navigatorFactory.prayNowNavigator(null, PrayNowController.Content.ALL) to FadeHandler())
                } }
            NotificationAction.VIEW_REMINDER -> { {
                    deepLinkReminder(notificationId as? Long)
                } }
            NotificationAction.VIEW_GROUP -> { {
                    // Like the other lookups, this passes the inverted hasFetchedPayload, so the
                    // routine fetches only when handleDeepLink has not already done so.
                    deepLinkGroup(notificationId as? Long, !hasFetchedPayload)
                } }
            NotificationAction.VIEW_RECEIVED_PRAYERS -> { {
                    deepLinkReceivedPrayers(notificationId as? Long, !hasFetchedPayload)
                } }
            // Function references to private routines that take no arguments fit the same () ->
            // Unit type as the lambdas.
            NotificationAction.SHOW_YOUR_PRAYERS -> ::deepLinkMyPrayers
            NotificationAction.SHOW_REMINDERS -> ::deepLinkReminders
            NotificationAction.VIEW_PRAYER,
            NotificationAction.EDIT_PRAYER,
            NotificationAction.NEW_PRAYER_SHARE,
            NotificationAction.SHARED_PRAYER_ANSWERED,
            NotificationAction.NEW_GROUP_PRAYER,
            NotificationAction.PRAYED_FOR_SHARE,
            NotificationAction.PRAYED_FOR_GROUP_PRAYER,
            NotificationAction.GROUP_PRAYER_ANSWERED,
            NotificationAction.NEW_FEED_PRAYER,
            NotificationAction.FEED_PRAYER_ANSWERED -> { {
                    // All these actions carry the prayer's external id as the object id and open
                    // the same prayer screen.
                    deepLinkPrayer(notificationId as? Long, !hasFetchedPayload)
                } }
            NotificationAction.MARK_PRAYER_ANSWERED -> { {
                    // The same route as viewing a prayer, but the prayer screen is asked to mark
                    // it answered.
                    deepLinkPrayer(notificationId as? Long, !hasFetchedPayload, markAnswered = true)
                } }
            NotificationAction.SHOW_NOTIFICATION_SETTINGS -> ::deepLinkNotificationSettings
            NotificationAction.SHOW_SETTINGS -> ::deepLinkSettings
            NotificationAction.ADDED_TO_GROUP -> { { deepLinkGroup(notificationId as? Long, !hasFetchedPayload) } }
            NotificationAction.PRAY_FOR_GROUP -> { {
                    // The object id scopes pray-now to one group. The next three branches do the
                    // same for a sharer, a feed and a single prayer.
                    setRoot(navigatorFactory.prayNowNavigator(null, PrayNowController.Content.GROUP,
                            null, notificationId as? Long) to FadeHandler())
                } }
            NotificationAction.PRAY_FOR_SHARER -> { {
                    setRoot(navigatorFactory.prayNowNavigator(null, PrayNowController.Content.RECEIVED,
                            null, notificationId as? Long) to FadeHandler())
                } }
            NotificationAction.PRAY_FOR_FEED -> { {
                    setRoot(navigatorFactory.prayNowNavigator(null, PrayNowController.Content.FEED,
                            null, notificationId as? Long) to FadeHandler())
                } }
            NotificationAction.PRAY_FOR_PRAYER -> { {
                    setRoot(navigatorFactory.prayNowNavigator(null, PrayNowController.Content.ALL,
                            null, notificationId as? Long) to FadeHandler())
                } }
            NotificationAction.NEW_GROUP_COMMENT -> { {
                    // Here the group id comes from the related id, not from the object id.
                    deepLinkGroupMessages(relatedId as? Long, !hasFetchedPayload)
                } }
            NotificationAction.PRAY_FOR_TAG -> { {
                    // A tag given as a String object id wins over objectTitle. If neither is
                    // present, null is passed.
                    val tag = (notificationId as? String) ?: objectTitle
                    setRoot(navigatorFactory.prayNowNavigator(null, PrayNowController.Content.TAG,
                        tag) to FadeHandler())
                } }
            NotificationAction.VIEW_FEED,
            NotificationAction.INVITED_TO_FEED_ADMIN,
            NotificationAction.FEED_FOLLOW_REQUEST_APPROVED,
            NotificationAction.INVITED_TO_FEED,
            NotificationAction.SHARED_FEED -> { {
                // Viewing, invitations, approvals and shares all open the feed dashboard for the
                // object id.
                deepLinkFeed(notificationId as? Long)
                } }
            NotificationAction.FEED_BILLING_ACTIVATED,
            NotificationAction.FEED_BILLING_PLAN_DOWNGRADED,
            NotificationAction.FEED_REACTIVATED -> { {
                    // This reads the parameter, which holds the same value as the field. Push taps
                    // open the notification list, while in-app taps open the feed.
                    if (fromPushNotification) {
                        deepLinkNotificationList()
                    } else {
                        deepLinkFeed(notificationId as? Long)
                    }
                } }
            NotificationAction.NEW_FEED_FOLLOWER_REQUEST -> { {
                // The feed id is the related id. The follower-requests list is pushed above the
                // dashboard.
                deepLinkFeed(relatedId as? Long, linkToRequests = true)
                } }
            // The related id is the auth key string from relatedObjId. A numeric related id does
            // not cast, so an empty key is used.
            NotificationAction.FOLLOW_FEED -> { { requestFeedAccess(notificationId as? Long,
                    relatedId as? String ?: "", true) } }
            NotificationAction.NEW_FEED_FOLLOWER -> { {
                    // A new follower opens the feed's daily digest. The feed id comes from the
                    // related id.
                    deepLinkFeed(relatedId as? Long, linkToDailyDigest = true)
                } }
            NotificationAction.FEED_BILLING_FREE_TRIAL_ENDING,
            NotificationAction.FEED_ARCHIVED_FOR_BILLING -> { {
                    // Billing notices show only an informational popup with an OK button and
                    // change no screens.
                    displayFeedBillingPopup("See the email we sent you or go to billing-portal.example to enter payment info.")
                } }
            NotificationAction.FEED_BILLING_FREE_TRIAL_STARTED,
            NotificationAction.FEED_BILLING_PLAN_UPGRADED -> { {
                    displayFeedBillingPopup("See the email we sent you or go to billing-portal.example to manage billing.")
                } }
            NotificationAction.FEED_DAILY_DIGEST -> { {
                    deepLinkFeed(notificationId as? Long, linkToDailyDigest = true)
                } }
            NotificationAction.FEED_DELETED,
            NotificationAction.FEED_ARCHIVED_MANUALLY,
            NotificationAction.NEW_FEED_PRAYER_COMMENT,
            NotificationAction.NEW_FEED_PRAYER_COMMENT_REPLY,
            NotificationAction.NEW_GROUP_PRAYER_COMMENT,
            NotificationAction.NEW_GROUP_PRAYER_COMMENT_REPLY,
            NotificationAction.NEW_COMMENT_LIKE -> { {
                // For comment-related actions the prayer id is the related id and the comment to
                // scroll to is the object id.
                deepLinkPrayer(relatedId as? Long, !hasFetchedPayload, scrollToComments = true,
                    commentIdForScroll = notificationId as? Long)
                } }
        }

        // Routes at once, without a payload refresh, for group comments, notification settings and
        // when the caller set fetchPayload to false. A null routine just returns false.
        if (action == NotificationAction.NEW_GROUP_COMMENT ||
                action == NotificationAction.SHOW_NOTIFICATION_SETTINGS || deepLink == null || !fetchPayload) {
            deepLink?.invoke()
            return deepLink != null
        }

        // If the object was not updated after the last payload fetch, the local data is current
        // and routing is immediate. When no fetch has happened, Date(0) stands in, so any positive
        // timestamp forces a refresh.
        if (updatedAt != null) {
            val lastFetch = networkService.lastPayloadFetch ?: Date(0)
            if (!updatedAt.after(lastFetch)) {
                deepLink()
                return true
            }
        }

        // The progress popup is stored so that the chosen routine, or a later call, can dismiss
        // it.
        popupAlert = PopupAlertController().setIsProgressHud(true).present(popupRouter)

        // A new fetch starts only when none is running. Otherwise this call waits on the fetch
        // already in progress. Errors are ignored, and the wait below still ends when fetching
        // stops.
        if (!networkService.isFetchingPayload.current) {
            networkService.fetchPayload().subscribeIgnoringErrors()
        }

        // Waits for the first emission of false from isFetchingPayload, then routes on the main
        // thread. take(1) ensures the routine runs at most once per call.
        networkService.isFetchingPayload
                .filter { !it }
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    popupAlert?.dismiss()
                    // Routines that do lookups receive fetchPayloadIfNeeded false here, because
                    // hasFetchedPayload was false. They therefore fetch again themselves only when
                    // their object is still missing.
                    deepLink.invoke()
                }
        // Reports success as soon as routing is scheduled, before the payload arrives.
        return true
    }

    /**
     * Rebuilds the backstack to end at the prayer. For a GROUP or FEED prayer, the owning group or
     * feed must also exist locally. A missing prayer triggers at most one payload fetch and then
     * the unavailable popup.
     */
    private fun deepLinkPrayer(
        id: Long?,
        fetchPayloadIfNeeded: Boolean,
        markAnswered: Boolean = false,
        scrollToComments: Boolean = false,
        commentIdForScroll: Long? = null
    ) {
        popupAlert?.dismiss()

        if (id == null) return

        // Looks up by external id. The owner lookups below accept either the local or the external
        // owner id.
        val prayer = db.getBlocking(Prayer::class.java, PrayerTable.externalIdQuery(id))
        val group = if (prayer?.type == PrayerType.GROUP) {
            db.getBlocking(Group::class.java, GroupTable.eitherIdQuery(prayer.ownerLocalId, prayer.ownerId))
        } else {
            null
        }
        val feed = if (prayer?.type == PrayerType.FEED) {
            db.getBlocking(Feed::class.java, FeedTable.eitherIdQuery(prayer.ownerLocalId, prayer.ownerId))
        } else {
            null
        }
        // The prayer is usable only if it exists and any owner its type requires is present.
        if (prayer != null && (prayer.type != PrayerType.GROUP || group != null) &&
                (prayer.type != PrayerType.FEED || feed != null)) {

            // A prayer that is not active is treated as answered.
            val isActive = prayer.status == PrayerStatus.ACTIVE

            val navs: ArrayList<Pair<Navigator<*>, ControllerChangeHandler>> = arrayListOf()

            // Answered prayers start from the answered landing screen, so every later screen is
            // pushed. For example, an answered group prayer gives landing (fade), group list,
            // group prayer list and then the prayer, with each of the last three pushed.
            if (!isActive) {
                val landing = navigatorFactory.answeredLandingNavigator()
                val handler = FadeHandler()
                navs.add(landing to handler)
            }

            // The first list screen fades in when it is the base of the backstack, and it is
            // pushed when the landing screen sits beneath it.
            val rootHandler = if (isActive) { FadeHandler() } else { PushHandler() }

            when (prayer.type) {
                PrayerType.GROUP -> {
                    val groupsNav = navigatorFactory.groupListNavigator(isActive)
                    navs.add(groupsNav to rootHandler)
                    val listNav = navigatorFactory.prayerListNavigator("", isActive, PrayerType.GROUP,
                        prayer.ownerLocalId, prayer.ownerId)
                    navs.add(listNav to PushHandler())
                }
                PrayerType.RECEIVED -> {
                    val receivedNav = navigatorFactory.sharerListNavigator(isActive)
                    navs.add(receivedNav to rootHandler)
                    val listNav = navigatorFactory.prayerListNavigator("", isActive, PrayerType.RECEIVED,
                        prayer.ownerLocalId, prayer.ownerId)
                    navs.add(listNav to PushHandler())
                }
                PrayerType.FEED -> {
                    val feedListNav = navigatorFactory.feedListNavigator(isActive)
                    navs.add(feedListNav to rootHandler)

                    if (isActive) {
                        // The check above guarantees that feed is non-null for FEED prayers.
                        // Active feed prayers go through the feed dashboard, and answered ones go
                        // through the feed's prayer list.
                        val feedNav = navigatorFactory.feedNavigator(feed!!)
                        navs.add(feedNav to PushHandler())
                    } else {
                        val feedNav = navigatorFactory.prayerListNavigator(feed!!.title, false, PrayerType.FEED,
                            feed._id, feed.id)
                        navs.add(feedNav to PushHandler())
                    }
                }
                PrayerType.GUIDED -> {
                    val navigator = navigatorFactory.guidedPrayersNavigator()
                    navs.add(navigator to rootHandler)
                }
                else -> {
                    // Other prayer types, the user's own among them, fall back to the "My Prayers"
                    // list.
                    val navigator = navigatorFactory.prayerListNavigator("My Prayers", isActive, PrayerType.MINE)
                    navs.add(navigator to rootHandler)
                }
            }

            // The prayer screen is always the top entry. It receives the owner objects and the
            // answer and scroll options.
            val listNav = navigatorFactory.prayerNavigator(prayer, group, feed, markAsAnswered = markAnswered,
                scrollToComments = scrollToComments, commentIdForScroll = commentIdForScroll)
            navs.add(listNav to PushHandler())

            // Home is added beneath these screens by setRoot.
            setRoot(*navs.toTypedArray())
            return
        }

        // When the caller has not already fetched, this refreshes the payload and retries once
        // with fetching disabled, so a prayer that is still missing ends in the unavailable popup
        // instead of a loop.
        if (fetchPayloadIfNeeded) {
            popupAlert = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            if (!networkService.isFetchingPayload.current) {
                networkService.fetchPayload().subscribeIgnoringErrors()
            }

            // Same wait pattern as in handleDeepLink: act on the first false from
            // isFetchingPayload, on the main thread.
            networkService.isFetchingPayload
                    .filter { !it }
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe { deepLinkPrayer(id, false, markAnswered, scrollToComments, commentIdForScroll) }
        } else {
            // Reached on the second pass, or when the payload was already fetched.
            PopupAlertController.handleContentUnavailable(null, popupRouter)
        }
    }

    /**
     * Opens the reminder list with the reminder pushed above it. No database lookup is made, and a
     * null id does nothing.
     */
    private fun deepLinkReminder(id: Long?) {
        if (id == null) return

        val remindersNav = navigatorFactory.reminderListNavigator()
        val reminderNav = navigatorFactory.reminderNavigator(null, id)
        setRoot(
            remindersNav to FadeHandler(),
            reminderNav to PushHandler()
        )
    }

    /**
     * The upgrade screen is pushed as a modal over the current screen only for a logged-in user
     * who is not a subscriber. In every other case nothing happens, yet handleDeepLink still
     * reports true.
     */
    private fun deepLinkEchoPlus() {
        if (accountManager.isLoggedIn() && !accountManager.isEchoPlusSubscriber()) {
            val nav = navigatorFactory.echoPlusUpgradeNavigator()
            nav.push(ModalHandler())
        }
    }

    /**
     * Resets to home with a swap and then opens the notification list modally over it. It does not
     * use setRoot, so the push flag has no effect here.
     */
    fun deepLinkNotificationList() {
        val navigator = navigatorFactory.homeNavigator()
        val homeController = navigator.setRoot(SwapHandler())
        homeController.presentModal(navigatorFactory.notificationListNavigator(), false)
    }

    /**
     * Opens the group list with the group's prayer list pushed. The same single-retry pattern as
     * deepLinkPrayer is used.
     */
    private fun deepLinkGroup(id: Long?, fetchPayloadIfNeeded: Boolean) {
        popupAlert?.dismiss()

        if (id == null) return

        val group = db.getBlocking(Group::class.java, GroupTable.externalIdQuery(id))

        if (group != null) {
            val groupsNav = navigatorFactory.groupListNavigator(true)
            // The external id is passed as the owner id, with no local id.
            val listNav = navigatorFactory.prayerListNavigator(group.name, true, PrayerType.GROUP, null, id)
            setRoot(
                groupsNav to FadeHandler(),
                listNav to PushHandler()
            )
        } else if (fetchPayloadIfNeeded) {
            popupAlert = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            if (!networkService.isFetchingPayload.current) {
                networkService.fetchPayload().subscribeIgnoringErrors()
            }

            networkService.isFetchingPayload
                    .filter { !it }
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe { deepLinkGroup(id, false) }
        } else {
            PopupAlertController.handleContentUnavailable(null, popupRouter)
        }
    }

    /**
     * Opens the feed list and then the feed dashboard. Optionally the daily digest or the follower
     * requests are pushed on top. A missing feed is fetched on its own, not through the whole
     * payload, and the routine retries once.
     */
    private fun deepLinkFeed(
        id: Long?,
        linkToDailyDigest: Boolean = false,
        linkToRequests: Boolean = false,
        fetchFeedIfMissing: Boolean = true
        ) {
        popupAlert?.dismiss()

        if (id == null) return

        val feed = db.getBlocking(Feed::class.java, FeedTable.externalIdQuery(id))
        // The subscription is read only when it is needed: for the digest, or to check access to a
        // private feed.
        val subscription =
            if (linkToDailyDigest || (feed?.privacy == FeedPrivacy.PRIVATE)) {
                db.getBlocking(Subscription::class.java, SubscriptionTable.userFeedQuery(
                    accountManager.accountId(), id))
            } else {
                null
            }

        // A private feed opens only if the current account has a subscription row for it.
        if (feed != null && (feed.privacy != FeedPrivacy.PRIVATE || subscription != null)) {
            val feedNav = navigatorFactory.feedListNavigator(true)
            val dashboardNav = navigatorFactory.feedNavigator(feed)
            var navs: Array<Pair<Navigator<*>, ControllerChangeHandler>> = arrayOf(
                    feedNav to FadeHandler(),
                    dashboardNav to PushHandler()
            )

            // The digest is pushed only with a subscription and a working network. Otherwise
            // linkToRequests may still add the follower requests screen. When both flags are set
            // and the digest condition holds, the digest wins.
            if (linkToDailyDigest && subscription != null && connectivityHandler.isNetworkConnected.current) {
                navs += (navigatorFactory.feedDashboardNavigator(feed, subscription) to PushHandler())
            } else if (linkToRequests) {
                navs += (navigatorFactory.followerListNavigator(feed, SubscriptionStatus.REQUESTED) to PushHandler())
            }

            setRoot(*navs)
        } else if (fetchFeedIfMissing) {
            popupAlert = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            // doOnEvent fires on success and on error, so the retry with fetchFeedIfMissing false
            // runs either way and ends in navigation or the unavailable popup.
            networkService.fetchFeed(id, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent { _, _ -> deepLinkFeed(id, linkToDailyDigest, linkToRequests, false) }
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribeIgnoringErrors()
        } else {
            PopupAlertController.handleContentUnavailable(null, popupRouter)
        }
    }

    /**
     * Like deepLinkFeed, but the dashboard gets the auth key so it can follow the feed. The fetch
     * also sends the key, so a feed missing locally can be retrieved with it.
     */
    private fun requestFeedAccess(
        id: Long?,
        authKey: String,
        fetchFeedIfMissing: Boolean
        ) {
        popupAlert?.dismiss()

        if (id == null) return

        val feed = db.getBlocking(Feed::class.java, FeedTable.externalIdQuery(id))

        if (feed != null) {
            val feedNav = navigatorFactory.feedListNavigator(true)
            val dashboardNav = navigatorFactory.feedNavigator(feed, followFeedWithAuthKey = authKey)
            setRoot(
                feedNav to FadeHandler(),
                dashboardNav to PushHandler()
            )
        } else if (fetchFeedIfMissing) {
            popupAlert = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            networkService.fetchFeed(id, authKey)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent { _, _ ->
                        requestFeedAccess(id, authKey, false)
                    }
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribeIgnoringErrors()
        } else {
            PopupAlertController.handleContentUnavailable(null, popupRouter)
        }
    }

    /**
     * The popup is presented over the current screens and not stored in popupAlert, so later
     * routines do not dismiss it.
     */
    private fun displayFeedBillingPopup(text: String) {
        PopupAlertController()
                .setDetail(text)
                .setButtons(PopupAlertController.Button("OK", true))
                .present(popupRouter)
    }

    /**
     * Opens the group list, then the group's prayer list, then its messages. It refetches the
     * payload once if the group is missing.
     */
    private fun deepLinkGroupMessages(id: Long?, fetchPayloadIfNeeded: Boolean) {
        popupAlert?.dismiss()

        if (id == null) return

        val group = db.getBlocking(Group::class.java, GroupTable.externalIdQuery(id))

        if (group != null) {
            val groupsNav = navigatorFactory.groupListNavigator(true)
            val prayerListNav = navigatorFactory.prayerListNavigator(group.name, true, PrayerType.GROUP, null, id)
            val messagesNav = navigatorFactory.groupMessagingNavigator(group)
            setRoot(
                groupsNav to FadeHandler(),
                prayerListNav to PushHandler(),
                messagesNav to PushHandler()
            )
        } else if (fetchPayloadIfNeeded) {
            popupAlert = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            if (!networkService.isFetchingPayload.current) {
                networkService.fetchPayload().subscribeIgnoringErrors()
            }

            networkService.isFetchingPayload
                    .filter { !it }
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe { deepLinkGroupMessages(id, false) }
        } else {
            PopupAlertController.handleContentUnavailable(null, popupRouter)
        }
    }

    /**
     * The id is a user's external id. That user's display name titles the list of prayers they
     * shared.
     */
    private fun deepLinkReceivedPrayers(id: Long?, fetchPayloadIfNeeded: Boolean) {
        popupAlert?.dismiss()
        if (id == null) return

        val user = db.getBlocking(User::class.java, UserTable.externalIdQuery(id))
        if (user != null) {
            val receivedNav = navigatorFactory.sharerListNavigator(true)
            val prayerListNav = navigatorFactory.prayerListNavigator(
                    user.displayName(), true, PrayerType.RECEIVED, null, id)

            setRoot(receivedNav to FadeHandler(), prayerListNav to PushHandler())
        } else if (fetchPayloadIfNeeded) {
            popupAlert = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            if (!networkService.isFetchingPayload.current) {
                networkService.fetchPayload().subscribeIgnoringErrors()
            }

            networkService.isFetchingPayload
                    .filter { !it }
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe { deepLinkReceivedPrayers(id, false) }
        } else {
            PopupAlertController.handleContentUnavailable(null, popupRouter)
        }
    }

    /**
     * Resets to home and presents the create-prayer flow modally over it.
     */
    private fun deepLinkCreatePrayer() {
        val navigator = navigatorFactory.homeNavigator()
        val homeController = navigator.setRoot(SwapHandler())
        homeController.presentModal(navigatorFactory.createPrayerNavigator(), false)
    }

    /**
     * Each of these opens a single top-level screen with a fade over home.
     */
    private fun deepLinkMyPrayers() {
        val navigator = navigatorFactory.prayerListNavigator("My Prayers", true, PrayerType.MINE)
        setRoot(navigator to FadeHandler())
    }

    private fun deepLinkReminders() {
        setRoot(navigatorFactory.reminderListNavigator() to FadeHandler())
    }

    private fun deepLinkSettings() {
        setRoot(navigatorFactory.settingsTopLevelNavigator() to FadeHandler())
    }

    /**
     * The notification settings screen is pushed above the top-level settings screen.
     */
    private fun deepLinkNotificationSettings() {
        val settings = navigatorFactory.settingsTopLevelNavigator()
        val notifications = navigatorFactory.settingsReminderNavigator()
        setRoot(
            settings to FadeHandler(),
            notifications to PushHandler()
        )
    }

    /**
     * The first key present wins, in this order. A non-numeric String gives null, and
     * Int is widened to Long.
     */
    private fun objectId(extras: Bundle?): Any? {
        // extras.get returns any stored type. Ids from links arrive as String and ids from
        // notifications may be Int or Long.
        val id = extras?.get("obj_id")
        ?: extras?.get("prayer_id")
        ?: extras?.get("group_id")
        ?: extras?.get("feed_id")
        ?: extras?.get("user_id")
        ?: extras?.get("reminder_id")

        // When no id key is present, or the value is of another type, the email access token or
        // tag is returned as the object id instead.
        return when (id) {
            is String -> id.toLongOrNull()
            is Int -> id.toLong()
            is Long -> id
            else -> extras?.get("email_access_token") ?: extras?.get("tag")
        }
    }

    // Without a related object id the auth key stands in for it.
    private fun Bundle.relatedObjId(): Any? {
        if (!containsKey("related_obj_id")) return getString("auth_key")
        // Bundle.getLong returns the default when the stored value is not a Long. -1 therefore
        // also marks a String value, which is parsed on the next line. For example, "42" gives
        // 42L. A stored Long of -1 itself also takes the String path and gives null.
        val relatedIdLong = getLong("related_obj_id", -1)
        return if (relatedIdLong == -1L) {
            getString("related_obj_id")?.toLongOrNull()
        } else {
            relatedIdLong
        }
    }

    /**
     * Uses the flag stored by the latest handleDeepLink call.
     */
    private fun setRoot(
            vararg backstack: Pair<Navigator<*>, ControllerChangeHandler>
    ) {
        setRoot(fromPushNotification, *backstack)
    }

    /**
     * Replaces the whole backstack, with home always at the bottom. For example, two pairs become
     * home (swap), then pair one, then pair two. The first argument of setBackstack is the handler
     * for the transition as a whole: a plain swap for push taps, or NotificationListHandler when
     * leaving the in-app notification list.
     */
    fun setRoot(
        fromPushNotification: Boolean,
        vararg backstack: Pair<Navigator<*>, ControllerChangeHandler>
    ) {
        if (fromPushNotification) {
            Navigator.setBackstack(SwapHandler(),
                navigatorFactory.homeNavigator() to SwapHandler(),
                *backstack
            )
        } else {
            Navigator.setBackstack(NotificationListHandler(),
                navigatorFactory.homeNavigator() to SwapHandler(),
                *backstack
            )
        }
    }
}
