/*
 * Lists the users who have shared prayers with the current account, one row per sharer with their
 * prayer titles and a dot when related unread notifications exist. In onContextAvailable, a
 * reactive chain combines received prayers of the chosen status with new notifications of a
 * matching action, loads the owning users, and writes the results into two BehaviorRelays. A
 * second combineLatest over those relays builds the rows for the diffing adapter. onViewCreated
 * binds each row and attaches that adapter, so it depends on onContextAvailable having created it
 * first. The pray button and the pray menu item both open the pray-now screen for received
 * prayers.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.cloversites.echo.R
import com.misaren.adapters.RxDiffRecyclerViewAdapter
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerTable
import com.misaren.db.UserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerSharerListBinding
import com.misaren.echoprayer.databinding.RowSharerBinding
import com.misaren.extensions.CombinePair
import com.misaren.extensions.contains
import com.misaren.extensions.current
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.gone
import com.misaren.extensions.setRipple
import com.misaren.util.ControllerArg
import com.misaren.util.FadeHandler
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.PushHandler
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.util.placeholderList
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.autoDispose
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

class SharerListController : BaseInjectedController<ControllerSharerListBinding>() {

    companion object {
        /**
         * Passing true shows active shared prayers and false shows answered ones.
         */
        fun instance(forActive: Boolean): SharerListController {
            return SharerListController().apply { isForActivePrayers = forActive }
        }
    }

    override val layoutResId = R.layout.controller_sharer_list
    override val title = "Shared Prayers"
    /**
     * This flag picks active or answered in every place that differs: the prayer status, the
     * notification action, the pray button and the empty-state text.
     */
    private var isForActivePrayers: Boolean by ControllerArg()
    /**
     * The placeholder default lets the adapter's combineLatest emit before the database query
     * returns, because combineLatest waits until every source has emitted a value.
     */
    private val sharers =
        BehaviorRelay.createDefault<List<Pair<User, List<Prayer>>>>(placeholderList())
    private val notifications: BehaviorRelay<List<Notification>> =
        BehaviorRelay.createDefault(placeholderList())
    /**
     * Kept so willBecomeForeground can restore the button to the state set by the last database
     * emission.
     */
    private var showPrayBtn = false
    private var sharerAdapter: RxDiffRecyclerViewAdapter<RxDataBindingViewHolder<RowSharerBinding>,
            Triple<User, List<Prayer>, List<Notification>>>? = null
    private val accountManager by inject { accountManager }
    private val db: StorIOSQLite by inject { db }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(false)
        val prayerType = if (isForActivePrayers) PrayerStatus.ACTIVE else PrayerStatus.ANSWERED
        val query = PrayerTable.statusQuery(
            prayerType,
            PrayerType.RECEIVED,
            accountManager.settings?.prayerListSortOrder
        )

        // Re-emits whenever either the prayer list or the notification list changes, pairing the
        // newest value of each.
        Flowable.combineLatest<List<Prayer>, List<Notification>, Pair<List<Prayer>, List<Notification>>>(
            db.getListAsFlowable(Prayer::class.java, query),
            db.getListAsFlowable(
                Notification::class.java,
                NotificationTable.newOfAction(
                    if (isForActivePrayers) {
                        NotificationAction.NEW_PRAYER_SHARE
                    } else {
                        NotificationAction.SHARED_PRAYER_ANSWERED
                    }
                )
            ),
            CombinePair()
        )
            .switchMap { (prayers, notifications) ->
                val ownerIds = prayers.map { prayer -> prayer.ownerId!! }.distinct()
                // switchMap drops the previous user query on each new pair. The line above throws
                // if any received prayer has a null ownerId. Users are then matched back by
                // ownerId == user.id. For example, prayers p1 and p2 owned by A and p3 owned by B
                // give ownerIds [A, B] and rows (A, [p1, p2]) and (B, [p3]).
                db.getListAsFlowable(User::class.java, UserTable.externalIdsQuery(ownerIds))
                    .map { users ->
                        users.map { user -> user to prayers.filter { it.ownerId == user.id } }
                    }
                    .map { sharersWithPrayers ->
                        // keep only notifications that refer to one of the loaded prayers
                        sharersWithPrayers to notifications.filter { notification ->
                            prayers.contains { it.id == notification.notificationObjectId }
                        }
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe { (sharersList, notificationList) ->
                this.notifications.current = notificationList
                // Each relay write triggers the adapter's combineLatest. Writing notifications
                // first means the sharers write builds its rows from the already filtered
                // notifications.
                this.sharers.current = sharersList
                // Runs after the sharers relay is updated, because the empty-state check reads
                // sharers.current.
                updateEmptyListVisibility()
                // The pray button only appears on the active list and only when at least one
                // sharer exists. In every other case the button is hidden and the menu is cleared.
                if (sharersList.isNotEmpty() && isForActivePrayers) {
                    showPrayBtn = true
                    prayBtn.gone = false
                    prayBtn.setOnClickListener {
                        navigatorFactory.prayNowNavigator(null, PrayNowController.Content.RECEIVED)
                            .push(FadeHandler())
                    }
                } else {
                    showPrayBtn = false
                    prayBtn.gone = true
                    setMenu(null)
                }
            }

        // pair each sharer with their prayers and the notifications related to them
        sharerAdapter = RxDiffRecyclerViewAdapter(
            Observable.combineLatest<List<Pair<User, List<Prayer>>>, List<Notification>, List<Triple<User, List<Prayer>, List<Notification>>>>(
                this.sharers,
                this.notifications,
                BiFunction { sharers, notifications ->
                    sharers.map { (user, prayers) ->
                        Triple(user, prayers, notifications.filter { it.relatedObjectId == user.id })
                    }
                }
            ),
            this,
            RxDataBindingViewHolder.factory(R.layout.row_sharer)
        )
    }

    override fun onViewCreated(
        view: View,
        views: ControllerSharerListBinding,
        savedViewState: Bundle?
    ) {
        super.onViewCreated(view, views, savedViewState)
        // If onContextAvailable has not built the adapter yet, nothing is bound and the list stays
        // unattached.
        val sharerAdapter = this.sharerAdapter ?: return
        // Called here as well as in the subscription, because the data or the view may arrive
        // first, and updateEmptyListVisibility does nothing without views.
        updateEmptyListVisibility()
        sharerAdapter.viewBindingSubject
            .autoDispose(this.scopeProvider)
            .subscribe { (holder, _, triple) ->
                val user = triple.first
                val prayers = triple.second
                val notifications = triple.third
                // The theme is read at bind time, so recycled rows pick up the current colors.
                val theme = this.theme.current
                holder.views.tvSharerName.text = user.displayName()
                holder.views.tvPrayers.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        theme.textColorResId
                    )
                )
                holder.views.tvPrayers.setItems("Prayers: ", prayers.map { it.title }, false)
                holder.views.root.setRipple(theme.rowHighlightColorResId)
                holder.views.notificationDot.color =
                    ContextCompat.getColor(
                        view.context,
                        theme.accentColorResId
                    )
                // The dot shows only when at least one notification has a relatedObjectId equal to
                // this user's id. The adapter's combineLatest has already done that filtering.
                holder.views.notificationDot.gone = notifications.isEmpty()
                holder.views.root.setOnClickListener {
                    // The prayer-list screen gets the same active or answered flag as this list,
                    // along with both the user's _id and id.
                    navigatorFactory.prayerListNavigator(
                        user.displayName(),
                        isForActivePrayers,
                        PrayerType.RECEIVED,
                        user._id,
                        user.id
                    ).push(PushHandler())
                }
            }

        views.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager =
                NoAutoMeasureLinearLayoutManager(activity)
            // The divider is themed once with the theme current at view creation.
            addItemDecoration(ThemeableDividerItemDecoration(view.context, theme.current))
            adapter = sharerAdapter
        }
    }

    /**
     * The pray button's visibility and click handler are reapplied from showPrayBtn each time this
     * screen returns to the foreground.
     */
    override fun willBecomeForeground() {
        super.willBecomeForeground()

        prayBtn.gone = !showPrayBtn
        prayBtn.setOnClickListener {
            navigatorFactory.prayNowNavigator(null, PrayNowController.Content.RECEIVED)
                .push(FadeHandler())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Behaves the same as the pray button, opening pray-now for received prayers with a
            // fade transition.
            R.id.pray -> {
                navigatorFactory.prayNowNavigator(null, PrayNowController.Content.RECEIVED)
                    .push(FadeHandler())
                return true
            }
        }
        // Any unhandled item id falls through to the base controller.
        return super.onOptionsItemSelected(item)
    }

    private fun updateEmptyListVisibility() {
        // Returns early when no view binding exists yet, for example when the first database
        // emission arrives before onViewCreated.
        val views = views ?: return
        views.emptyView.updateVisibility(
            sharers.current, views.recyclerView
        ) { emptyView ->
            if (isForActivePrayers) {
                // The two empty-state configurations differ only in their message and their final
                // integer argument.
                emptyView.configure(
                    "YOU CURRENTLY HAVE NO PRAYERS SHARED WITH YOU.",
                    null,
                    0.1f,
                    R.color.empty_accent_answered,
                    128
                )
            } else {
                emptyView.configure(
                    "YOU CURRENTLY HAVE NO ANSWERED SHARED PRAYERS.",
                    null,
                    0.1f,
                    R.color.empty_accent_answered,
                    129
                )
            }
        }
    }
}
