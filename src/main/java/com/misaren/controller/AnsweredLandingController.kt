/*
 * Builds the Answered landing screen, which shows one summary row per prayer source that has
 * answered prayers and marks rows that have unread answered-prayer notifications. When a context
 * becomes available, five database list streams are combined into a row list and a filtered
 * notification list. Both results are pushed into BehaviorRelays on the main thread. The adapter
 * reads the rows relay, and onViewCreated binds each row's icon, text, notification dot and click
 * navigation. updateEmptyListVisibility runs after every emission and again once views exist, and
 * does nothing while views is null.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.cloversites.echo.R
import com.misaren.adapters.RxRecyclerViewAdapter
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerTable
import com.misaren.db.UserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerAnsweredLandingBinding
import com.misaren.echoprayer.databinding.RowAnsweredLandingBinding
import com.misaren.extensions.CombineQuintuple
import com.misaren.extensions.contains
import com.misaren.extensions.current
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.gone
import com.misaren.extensions.setRipple
import com.misaren.util.DataBindingViewHolder
import com.misaren.util.PushHandler
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.util.placeholderList
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

class AnsweredLandingController : BaseInjectedController<ControllerAnsweredLandingBinding>() {

    override val layoutResId = R.layout.controller_answered_landing
    override val title = "Answered"

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // The theme is set before any view work because onViewCreated reads theme.current for the
        // ripple, the accent dot and the divider colors.
        theme.current = Theme.DarkGreen(false)
        // combineLatest emits only after all five queries have produced a list, then again
        // whenever any one changes, so the whole row list is rebuilt on each change. If settings
        // is null, the sort order passed to statusQuery is null.
        Flowable.combineLatest(
            db.getListAsFlowable(
                Prayer::class.java,
                PrayerTable.statusQuery(PrayerStatus.ANSWERED, null, accountManager.settings?.prayerListSortOrder)
            ),
            db.getListAsFlowable(User::class.java, UserTable.ALL_QUERY),
            db.getListAsFlowable(Group::class.java, GroupTable.ALL_QUERY),
            db.getListAsFlowable(Feed::class.java, FeedTable.ALL_QUERY),
            db.getListAsFlowable(Notification::class.java, NotificationTable.NEW_QUERY),
            CombineQuintuple()
        ).map { (prayers, users, groups, feeds, notifications) ->
            val myPrayers = prayers.filter { prayer -> prayer.type == PrayerType.MINE }
            // Received prayers link to their sharer through ownerId, matched against user.id. For
            // example, answered received prayers owned by 5, 5 and 9 give sharerIds [5, 9], so the
            // Shared row lists two names. Prayers with a null ownerId are skipped.
            val sharerIds = prayers.filter { prayer -> prayer.type == PrayerType.RECEIVED && prayer.ownerId != null }
                .map { it.ownerId!! }
                .distinct()
            val sharers = users.filter { user -> sharerIds.contains(user.id) }
            // Group and feed prayers link through ownerLocalId, matched against the local _id
            // rather than a remote id. A group or feed appears only if it owns at least one
            // answered prayer.
            val groupIds = prayers.filter { prayer -> prayer.type == PrayerType.GROUP && prayer.ownerLocalId != null }
                .map { it.ownerLocalId!! }
                .distinct()
            val accessibleGroups = groups.filter { group -> groupIds.contains(group._id) }
            val feedIds = prayers.filter { prayer -> prayer.type == PrayerType.FEED && prayer.ownerLocalId != null }
                .map { it.ownerLocalId!! }
                .distinct()
            val accessibleFeeds = feeds.filter { feed -> feedIds.contains(feed._id) }
            // Keep only "prayer answered" notifications whose prayer is among the answered prayers
            val notis = notifications.filter { noti ->
                val action = noti.action()
                (action == NotificationAction.GROUP_PRAYER_ANSWERED
                    || action == NotificationAction.SHARED_PRAYER_ANSWERED
                    || action == NotificationAction.FEED_PRAYER_ANSWERED)
                    && prayers.contains { it.id == noti.notificationObjectId }
            }
            // Rows are appended in a fixed order: mine, shared with me, groups, feeds. Each row is
            // added only when its list is non-empty, so the result can be empty, which shows the
            // empty view. No GUIDED or SHARED row is built here.
            val rows = mutableListOf<AnsweredLandingRow>().also { list ->
                if (myPrayers.isNotEmpty()) {
                    list += AnsweredLandingRow(
                        PrayerType.MINE,
                        R.drawable.my_prayers_menu,
                        R.string.my_prayers_cap,
                        "Prayers: ",
                        myPrayers.map { it.title }
                    )
                }
                if (sharers.isNotEmpty()) {
                    list += AnsweredLandingRow(
                        PrayerType.RECEIVED,
                        R.drawable.shared_with_me_menu,
                        R.string.shared_with_me_cap,
                        "Shared by: ",
                        sharers.map { it.displayName() }
                    )
                }
                if (accessibleGroups.isNotEmpty()) {
                    list += AnsweredLandingRow(
                        PrayerType.GROUP,
                        R.drawable.groups_menu,
                        R.string.groups_cap,
                        "Groups: ",
                        accessibleGroups.map { it.name }
                    )
                }
                if  (accessibleFeeds.isNotEmpty()) {
                    list += AnsweredLandingRow(
                        PrayerType.FEED,
                        R.drawable.feeds_menu,
                        R.string.feeds_cap,
                        "Feeds: ",
                        accessibleFeeds.map { it.title }
                    )
                }
            }
            // The pair is destructured again in subscribe, so the order (rows, notis) must match
            // there.
            return@map rows to notis
        }.observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { (rows, notis) ->
                this.notifications.current = notis
                this.rows.current = rows
                updateEmptyListVisibility()
            }
        // The adapter takes the rows relay itself, which starts with its placeholder value and is
        // updated by the subscription above.
        rowAdapter = RxRecyclerViewAdapter(rows, this, DataBindingViewHolder.factory(R.layout.row_answered_landing))
    }

    override fun onViewCreated(view: View, views: ControllerAnsweredLandingBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        val resources = view.resources
        // Without an adapter from onContextAvailable there is nothing to bind or attach, so view
        // setup stops here.
        val rowAdapter = rowAdapter ?: return
        rowAdapter.viewBindingSubject
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { (holder, _, row) ->
                holder.views.imgIcon.setImageResource(row.icon)
                holder.views.tvTitle.text = resources.getText(row.title)
                holder.views.tvDetails.setItems(row.detailStart, row.items, false)
                holder.views.root.setRipple(theme.current.rowHighlightColorResId)
                holder.views.notificationDot.color = ContextCompat.getColor(view.context, theme.current.accentColorResId)
                // The dot is hidden when no new notification of the row's kind exists. MINE rows
                // never show it. RECEIVED and SHARED both check SHARED_PRAYER_ANSWERED. The when
                // lists every PrayerType, so adding a type forces a choice here.
                holder.views.notificationDot.gone = (
                    when(row.type) {
                        PrayerType.MINE -> true
                        PrayerType.GROUP -> notifications.current.none { it.action() == NotificationAction.GROUP_PRAYER_ANSWERED }
                        PrayerType.RECEIVED -> notifications.current.none { it.action() == NotificationAction.SHARED_PRAYER_ANSWERED }
                        PrayerType.SHARED -> notifications.current.none { it.action() == NotificationAction.SHARED_PRAYER_ANSWERED }
                        PrayerType.FEED -> notifications.current.none { it.action() == NotificationAction.FEED_PRAYER_ANSWERED }
                        PrayerType.GUIDED -> notifications.current.none { it.action() == NotificationAction.GUIDED_PRAYER_ANSWERED }
                    }
                )
                // The row type picks the list screen to open. RECEIVED and SHARED both go to the
                // sharer list.
                holder.views.root.setOnClickListener {
                    val navigator = when (row.type) {
                        PrayerType.MINE -> navigatorFactory.prayerListNavigator("My Prayers", false, PrayerType.MINE)
                        PrayerType.GROUP -> navigatorFactory.groupListNavigator(false)
                        PrayerType.RECEIVED, PrayerType.SHARED -> navigatorFactory.sharerListNavigator(false)
                        PrayerType.FEED -> navigatorFactory.feedListNavigator(false)
                        PrayerType.GUIDED -> navigatorFactory.guidedPrayersNavigator()
                    }
                    navigator.push(PushHandler(), PushHandler())
                }
            }
        views.recyclerView.also {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(activity)
            // activity!! requires the controller to be attached to an activity when its view is
            // created.
            it.addItemDecoration(ThemeableDividerItemDecoration(activity!!, theme.current))
            it.adapter = rowAdapter
        }
        updateEmptyListVisibility()
    }

    /**
     * This is called from both the data subscription and onViewCreated. The early return covers
     * emissions that arrive before views exist or after they are gone.
     */
    fun updateEmptyListVisibility() {
        val views = views ?: return
        views.emptyView.updateVisibility(rows.current, views.recyclerView) {
            it.configure(
                "YOU CURRENTLY HAVE NO ANSWERED PRAYERS.",
                null,
                .1f,
                R.color.empty_accent_answered,
                129
            )
        }
    }

    private var rowAdapter: RxRecyclerViewAdapter<DataBindingViewHolder<RowAnsweredLandingBinding>, AnsweredLandingRow>? = null
    /**
     * Both relays start with placeholderList values, so .current can be read by binding and
     * empty-view code before the first database emission.
     */
    private val rows = BehaviorRelay.createDefault(placeholderList<AnsweredLandingRow>())
    private val notifications = BehaviorRelay.createDefault(placeholderList<Notification>())
    /**
     * These services are resolved through the inject delegate. accountManager is only read for the
     * sort order when the query is built.
     */
    private val accountManager by inject { accountManager }
    private val db by inject { db }

}
