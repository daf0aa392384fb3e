/*
 * Lets the user turn a feed's notification types on or off, then sends the changed settings when
 * they leave the screen. The factory stores the feed and subscription as controller arguments.
 * Eight Boolean relays are seeded from the subscription and handed to switch rows, which the
 * adapter builds once the context is available. When the user goes back, handleBack reads each
 * relay's current value into a copy of the subscription and sends it only if something differs.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cloversites.echo.R
import com.misaren.adapters.FeedNotificationsAdapter
import com.misaren.adapters.FeedNotificationsComponent
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedPrivacy
import com.misaren.datamodel.Subscription
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerFeedNotificationsBinding
import com.misaren.extensions.current
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.NetworkService
import com.misaren.util.ControllerArg
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.Theme
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.LazyThreadSafetyMode

class FeedNotificationsController: BaseInjectedController<ControllerFeedNotificationsBinding>() {

    override val layoutResId = R.layout.controller_feed_notifications

    /**
     * Built in onContextAvailable and attached to the list in onViewCreated; it stays null until
     * onContextAvailable has run.
     */
    private var feedAdapter: FeedNotificationsAdapter? = null

    /**
     * Both arguments must be set, as instance does, before any relay below is first read, because
     * each relay's initial value comes from subscription.
     */
    private var feed: Feed by ControllerArg(ObjectArgSerializer(Feed::class.java))
    private var subscription: Subscription by ControllerArg(ObjectArgSerializer(Subscription::class.java))

    /**
     * Each relay is created on first access and starts at the matching subscription field, with
     * null read as false. The switch rows and handleBack share these relays.
     */
    private val newFollower: BehaviorRelay<Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        BehaviorRelay.createDefault<Boolean>(subscription.eventNewFollower ?: false)
    }

    private val newFollowerRequest: BehaviorRelay<Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        BehaviorRelay.createDefault<Boolean>(subscription.eventNewFollowerRequest ?: false)
    }

    private val dailyDigest: BehaviorRelay<Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        BehaviorRelay.createDefault<Boolean>(subscription.eventDailyDigest ?: false)
    }

    private val prayerAdded: BehaviorRelay<Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        BehaviorRelay.createDefault<Boolean>(subscription.eventNewPrayer ?: false)
    }

    private val answeredPrayer: BehaviorRelay<Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        BehaviorRelay.createDefault<Boolean>(subscription.eventPrayerAnswered ?: false)
    }

    private val prayerCommentAdded: BehaviorRelay<Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        BehaviorRelay.createDefault<Boolean>(subscription.eventNewPrayerComment ?: false)
    }

    private val repliesToMyComments: BehaviorRelay<Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        BehaviorRelay.createDefault<Boolean>(subscription.eventMyCommentReply ?: false)
    }

    private val likesOnMyComments: BehaviorRelay<Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        BehaviorRelay.createDefault<Boolean>(subscription.eventMyCommentLike ?: false)
    }

    private val networkService: NetworkService by inject { networkService }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        theme.current = Theme.DarkGreen(true)

        val items = mutableListOf<FeedNotificationsComponent>()

        items += FeedNotificationsComponent.Header

        // Rows depend on the subscription and the feed. For example, a non-public feed with
        // canManageFollowers but not isAdmin gives nine items: Header, two follower switches, five
        // always-present switches, and Footer.
        if (subscription.canManageFollowers) {
            items += FeedNotificationsComponent.Switch("New Follower", newFollower)
            // The follower-request switch is only offered for feeds whose privacy is not PUBLIC.
            if (feed.privacy != FeedPrivacy.PUBLIC) {
                items += FeedNotificationsComponent.Switch("New Follower Request", newFollowerRequest)
            }
        }

        if (subscription.isAdmin) {
            items += FeedNotificationsComponent.Switch("Daily Digest", dailyDigest)
        }

        items += FeedNotificationsComponent.Switch("New Prayer is Added", prayerAdded)
        items += FeedNotificationsComponent.Switch("Answered Prayer", answeredPrayer)
        items += FeedNotificationsComponent.Switch("New Comment on Any Prayer", prayerCommentAdded)

        items += FeedNotificationsComponent.Switch("Replies to My Comments", repliesToMyComments)
        items += FeedNotificationsComponent.Switch("Likes on My Comments", likesOnMyComments)

        items += FeedNotificationsComponent.Footer

        // The controller is passed to the adapter along with the fixed item list. The list is
        // built once here, so rows do not change while the screen is open.
        feedAdapter = FeedNotificationsAdapter(items, this)
    }

    override fun onViewCreated(
        view: View,
        views: ControllerFeedNotificationsBinding,
        savedViewState: Bundle?
    ) {
        super.onViewCreated(view, views, savedViewState)

        views.recyclerView.apply {
            setHasFixedSize(true)
            // The view's activity supplies the context for the custom layout manager.
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            adapter = feedAdapter
        }
    }

    override fun handleBack(): Boolean {
        // Every relay is read, including those with no visible switch, which still hold their
        // seeded values. A field that was null becomes false in the copy, so the comparison below
        // treats it as different.
        val updatedSubscription = subscription.copy(
            eventNewFollower = newFollower.current,
            eventNewFollowerRequest = newFollowerRequest.current,
            eventDailyDigest = dailyDigest.current,
            eventNewPrayer = prayerAdded.current,
            eventPrayerAnswered = answeredPrayer.current,
            eventNewPrayerComment = prayerCommentAdded.current,
            eventMyCommentReply = repliesToMyComments.current,
            eventMyCommentLike = likesOnMyComments.current
        )

        // Only send the update when a setting actually changed
        if (updatedSubscription != subscription) {
            // The network call uses the original subscription's feedId and the updated settings.
            // Errors are passed to subscribeIgnoringErrors and are never shown to the user.
            networkService.updateFeedNotifications(subscription.feedId, updatedSubscription)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeIgnoringErrors()
        }

        // Back handling still goes to the base controller whether or not an update was sent.
        return super.handleBack()
    }

    companion object {

        /**
         * The controller's only factory, which sets the feed and subscription arguments that the
         * relays and item list depend on.
         */
        fun instance(feed: Feed, subscription: Subscription): FeedNotificationsController {
            val controller = FeedNotificationsController()
            controller.feed = feed
            controller.subscription = subscription
            return controller
        }
    }
}
