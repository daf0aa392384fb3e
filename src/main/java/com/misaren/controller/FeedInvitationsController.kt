/*
 * Shows the signed-in account's pending feed invitations as a list and lets the user open, follow
 * or ignore each one. In onContextAvailable, a live database query of INVITED subscriptions feeds
 * an adapter, and the screen closes itself when that list becomes empty. In onViewCreated, each
 * row bind is observed to fill the row's text and icon and to attach click handlers for that row's
 * subscription. Follow and ignore show a progress popup while the network call runs, then either
 * dismiss it or turn it into an error.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cloversites.echo.R
import com.misaren.adapters.RxRecyclerViewAdapter
import com.misaren.datamodel.Feed
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.FeedTable
import com.misaren.db.SubscriptionTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerFeedInvitationsBinding
import com.misaren.echoprayer.databinding.RowFeedInvitationBinding
import com.misaren.extensions.current
import com.misaren.extensions.getAsSingle
import com.misaren.extensions.context
import com.misaren.extensions.getListAsFlowable
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.DeepLinkRouter
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.autoDispose
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class FeedInvitationsController : BaseInjectedController<ControllerFeedInvitationsBinding>() {

    companion object {
        fun instance() = FeedInvitationsController()
    }

    private val networkService: NetworkService by inject { networkService }
    private val accountManager: AccountManager by inject { accountManager }
    private val db: StorIOSQLite by inject { db }
    private val deepLinkRouter: DeepLinkRouter by inject { deepLinkRouter }

    override val layoutResId = R.layout.controller_feed_invitations
    override val title = "Invitations"
    override val hasToolbar = false

    /**
     * Assigned in onContextAvailable and read in onViewCreated, so the context must be available
     * before the view is created or this throws an uninitialized-property error.
     */
    private lateinit var feedAdapter: RxRecyclerViewAdapter<RxDataBindingViewHolder<RowFeedInvitationBinding>, Subscription>

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.Notifications()

        // Filters by the current account id and INVITED status, so rows whose status changes to
        // anything else drop out of the list on the next emission.
        val query = db.getListAsFlowable(Subscription::class.java, SubscriptionTable.forUser(accountManager.accountId(), SubscriptionStatus.INVITED))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Close this screen once no invitations remain
                    if (it.isEmpty()) {
                        // This also fires on the first emission, so opening the screen with no
                        // invitations closes it at once.
                        router.popController(this)
                    }
                }

        feedAdapter = RxRecyclerViewAdapter(query, this, RxDataBindingViewHolder.factory(R.layout.row_feed_invitation))
    }

    override fun onViewCreated(view: View, views: ControllerFeedInvitationsBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // Emits once per row bind, carrying the holder and that row's subscription; the
        // subscription ends with scopeProvider's scope.
        feedAdapter.viewBindingSubject
                .autoDispose(scopeProvider)
                .subscribe { (holder, _, subscription) ->
                    holder.views.run {
                        // Admin invitations get the admin wording and accept icon; all other
                        // invitations get the join wording and follow icon.
                        if (subscription.isAdmin) {
                            tvAction.setText(R.string.invited_to_be_feed_admin_feed)
                            btnFollow.setImageResource(R.drawable.ic_accept_feed)
                        } else {
                            tvAction.setText(R.string.invited_to_join_feed)
                            btnFollow.setImageResource(R.drawable.ic_follow_feed)
                        }
                        tvTitle.text = subscription.feedTitle
                        tvInfo.text = Spans()
                                .appendSpans("Invited by ", Span.Font(holder.context, R.font.brandon_text_regular))
                                .appendSpans(subscription.invitedByFullName ?: "", Span.Font(holder.context, R.font.brandon_text_medium))

                        // Listeners are reset on every bind, so a recycled row always acts on the
                        // subscription it currently shows.
                        root.setOnClickListener { viewFeed(subscription) }
                        btnFollow.setOnClickListener { followFeed(subscription) }
                        btnIgnore.setOnClickListener { ignoreInvitation(subscription) }
                    }
                }

        views.recyclerView.run {
            setHasFixedSize(true)
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            // Throws if the controller has no activity at this point.
            addItemDecoration(ThemeableDividerItemDecoration(activity!!, theme.current))
            adapter = feedAdapter
        }
    }

    private fun followFeed(invitation: Subscription) {
        val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)

        // The chain runs in order: mark the subscription SUBSCRIBED on the server, then look up
        // the feed locally by id, and fetch it over the network only if it is missing. If the feed
        // is already stored, the last step finishes at once with Unit.
        networkService.setSubscriptionStatus(invitation, SubscriptionStatus.SUBSCRIBED)
                .flatMap { db.getAsSingle(Feed::class.java, FeedTable.idQuery(invitation.feedId)) }
                .flatMap { if (it.isPresent) Single.just(Unit) else networkService.fetchFeed(invitation.feedId, null) }
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe({
                    // Follow was successful
                    hud.dismiss()
                }, {
                    // The view may already be gone, so a null context is passed in that case.
                    hud.setError(views?.context, it).transform()
                })
    }

    private fun ignoreInvitation(invitation: Subscription) {
        val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)

        // No local lookup follows, unlike followFeed; the popup closes as soon as the removal call
        // succeeds.
        networkService.removeFeedSubscription(invitation)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe({
                    // Invitation was removed
                    hud.dismiss()
                }, {
                    hud.setError(views?.context, it).transform()
                })
    }

    private fun viewFeed(invitation: Subscription) {
        // Routes through the same deep-link handling used for the VIEW_FEED notification action,
        // passing only the feed id and null or false for every other argument.
        deepLinkRouter.handleDeepLink(NotificationAction.VIEW_FEED, invitation.feedId, null, null, null, false, false, false)
    }

}
