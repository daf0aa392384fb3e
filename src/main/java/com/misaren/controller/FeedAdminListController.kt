/*
 * Shows the admins of one feed as a list, and lets the user open an admin or invite new ones. Rows
 * come from a local database query, are mapped to list components and are pushed into a relay that
 * the adapter reads. The adapter is built when the context is available and attached when the view
 * is created, and a network fetch of the feed's admins runs on every attach.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cloversites.echo.R
import com.misaren.adapters.FeedAdminListAdapter
import com.misaren.adapters.FeedAdminListComponent
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Subscription
import com.misaren.db.SubscriptionTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerFeedAdminListBinding
import com.misaren.extensions.bindTo
import com.misaren.extensions.current
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.NetworkService
import com.misaren.util.ControllerArg
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.util.placeholderList
import com.misaren.widget.BottomButton
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

class FeedAdminListController: BaseInjectedController<ControllerFeedAdminListBinding>() {
    companion object {
        fun instance(feed: Feed): FeedAdminListController {
            val cont = FeedAdminListController()
            cont.feed = feed
            return cont
        }
    }

    /**
     * Set by instance(). Its id is force-unwrapped below, so a feed with a null id throws when the
     * context arrives or the view attaches.
     */
    private var feed: Feed by ControllerArg(ObjectArgSerializer(Feed::class.java))
    /**
     * Starts as a placeholder list, so the adapter has rows to show until the first database
     * emission replaces them.
     */
    private val components = BehaviorRelay.createDefault(placeholderList<FeedAdminListComponent>())
    private val networkService: NetworkService by inject { networkService }
    private val db: StorIOSQLite by inject { db }
    private var adminAdapter: FeedAdminListAdapter? = null
    override val title: String = "Administrators"
    override val layoutResId = R.layout.controller_feed_admin_list

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(true)
        // The query re-emits whenever the table changes, so the list follows the database. Results
        // arrive on the main thread and the subscription ends with this controller's scope.
        db.getListAsFlowable(Subscription::class.java, SubscriptionTable.adminQuery(feed.id!!)).map {
            it.map { FeedAdminListComponent.Admin(it) }
        }.observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider).bindTo(components)
        // onViewCreated attaches this adapter, so it must run after this method or it would set a
        // null adapter. Only Admin rows navigate on click.
        adminAdapter = FeedAdminListAdapter(components, this) { clickedComponent: FeedAdminListComponent ->
            if (clickedComponent is FeedAdminListComponent.Admin) navigatorFactory.feedAdminNavigator(feed, clickedComponent.subscription, null, null).push(PushHandler())
        }
    }

    override fun onViewCreated(view: View, views: ControllerFeedAdminListBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        views.apply {
            bottomButtonLayout.addView(BottomButton(view.context, BottomButton.Position.ALONE, R.drawable.ic_add_subscribers, R.string.invite_new_admins_cap) { inviteNewAdmins() })
            recyclerView.apply {
                setHasFixedSize(true)
                layoutManager = NoAutoMeasureLinearLayoutManager(activity)
                addItemDecoration(ThemeableDividerItemDecoration(activity as Context, theme.current))
                adapter = adminAdapter
            }
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Errors are dropped and the result is not read here; the rows shown come only from the
        // database query.
        networkService.fetchAdminsForFeed(feed.id!!).autoDispose(scopeProvider).subscribeIgnoringErrors()
    }

    private fun inviteNewAdmins() {
        navigatorFactory.selectUserNavigator(SelectUserController.ViewType.ADD_ADMIN, feed._id, feed.id).push(PushHandler())
    }
}
