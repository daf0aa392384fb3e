/*
 * Lists the user's prayer groups in one of two modes: groups for active group prayers, or only
 * groups that own answered group prayers. It can also act as a picker that copies a given prayer
 * into the tapped group. onContextAvailable builds one reactive chain from database queries for
 * prayers, groups, notifications and each group's members. On the main thread that chain updates
 * the relays, the empty view and the pray button, then becomes per-group rows for
 * GroupListAdapter. reloadGroups only asks the network service to fetch; the list is drawn solely
 * from the database streams.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.cloversites.echo.R
import com.misaren.adapters.GroupListAdapter
import com.misaren.adapters.GroupListComponent
import com.misaren.datamodel.Group
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.db.GroupTable
import com.misaren.db.GroupUserTable
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerGroupListBinding
import com.misaren.extensions.CombinePair
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.Quadruple
import com.misaren.extensions.compatTinted
import com.misaren.extensions.contains
import com.misaren.extensions.context
import com.misaren.extensions.countAsFlowable
import com.misaren.extensions.current
import com.misaren.extensions.getDrawableCompat
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.largestHeightDp
import com.misaren.extensions.resources
import com.misaren.extensions.gone
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.util.ControllerArg
import com.misaren.util.FadeHandler
import com.misaren.util.ModalHandler
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.OptionalObjectArgSerializer
import com.misaren.util.placeholderList
import com.misaren.util.PushHandler
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.widget.BottomButton
import com.misaren.widget.BottomButtonContainer
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.autoDispose
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date

/**
 * The mode and copy target come from controller arguments, so the companion factories are the
 * intended way to build an instance.
 */
class GroupListController : BaseInjectedController<ControllerGroupListBinding>() {
    // region Model

    private var isForActivePrayers: Boolean by ControllerArg()

    /**
     * When non-null, tapping a group copies this prayer instead of opening the group. Only the
     * second factory sets it, and that factory also forces active mode.
     */
    private var prayerToCopy: Prayer? by ControllerArg(OptionalObjectArgSerializer(Prayer::class.java))

    // endregion

    // region State

    private val groups = BehaviorRelay.createDefault(placeholderList<Pair<Group, List<User>>>())
    /**
     * Holds the ids marked as having new group or prayer activity, matched against group.id when
     * rows are built.
     */
    private val notifications = BehaviorRelay.createDefault(placeholderList<Long?>())
    /**
     * Holds the ids from unviewed group-comment notifications.
     */
    private val messageNotifications = BehaviorRelay.createDefault(placeholderList<Long?>())

    /**
     * Keeps the last pray-button decision from the stream so that willBecomeForeground can restore
     * it without re-querying.
     */
    private var showPrayBtn = false

    // endregion

    // region Dependencies

    private val networkService by inject { networkService }
    private val connectivityHandler by inject { connectivityHandler }
    private val accountManager by inject { accountManager }
    private val iapManager by inject { iapManager }
    private val db by inject { db }

    // endregion

    // region Adapter

    private var groupAdapter: GroupListAdapter? = null

    // endregion

    // region Lifecycle

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // The theme flag is true only in copy mode.
        theme.current = Theme.DarkGreen(isForActivePrayers && prayerToCopy != null)

        // Mode picks active or answered group prayers, sorted by the account's list order when
        // settings exist.
        val prayerStatus = if (isForActivePrayers) PrayerStatus.ACTIVE else PrayerStatus.ANSWERED
        val allPrayers = db.getListAsFlowable(
            Prayer::class.java,
            PrayerTable.statusQuery(prayerStatus, PrayerType.GROUP, accountManager.settings?.prayerListSortOrder)
        )

        // In answered mode a group is kept only if its local _id is the ownerLocalId of some
        // answered prayer. For example, prayers owned by 3 and 5 against groups 3, 4 and 5 keep
        // groups 3 and 5.
        val groupsFlowable = if (isForActivePrayers) {
            db.getListAsFlowable(
                Group::class.java,
                GroupTable.ALL_QUERY
            )
        } else {
            Flowable.combineLatest(
                db.getListAsFlowable(
                    Group::class.java,
                    GroupTable.ALL_QUERY
                ),
                allPrayers,
                CombinePair()
            ).map { (allGroups, prayers) ->
                val ownerIdsWithAnsweredPrayers = prayers.map { prayer -> prayer.ownerLocalId }
                allGroups.filter { group -> group._id in ownerIdsWithAnsweredPrayers }
            }
        }
        // Builds the ids that get a "new" badge. ADDED_TO_GROUP always counts. The mode's prayer
        // action (NEW_GROUP_PRAYER or GROUP_PRAYER_ANSWERED) counts only if its prayer is in the
        // current list. Comment and reply notifications are turned into their prayer's ownerId.
        // For instance, a comment whose relatedObjectId is 42 on a prayer owned by group 7 yields
        // 7. Duplicates are removed.
        val newGroupNotifications = Flowable.combineLatest(
            db.getListAsFlowable(
                Notification::class.java,
                NotificationTable.newOfActions(listOf(NotificationAction.ADDED_TO_GROUP, if (isForActivePrayers) NotificationAction.NEW_GROUP_PRAYER else NotificationAction.GROUP_PRAYER_ANSWERED))
            ),
            db.getListAsFlowable(
                Notification::class.java,
                NotificationTable.newOfActions(listOf(NotificationAction.NEW_GROUP_PRAYER_COMMENT, NotificationAction.NEW_GROUP_PRAYER_COMMENT_REPLY))
            ),
            allPrayers,
            CombineTriple()
        ).map { (groupNotifications, prayerNotifications, prayers) ->
            // Prayer notifications give the prayer's ID as notification_object_id and the group's ID as related_object_id, so they only count while that prayer is in the list
            (groupNotifications.filter { it.action() == NotificationAction.ADDED_TO_GROUP || prayers.contains { p -> p.id == it.notificationObjectId } }.map { it.relatedObjectId } + prayerNotifications.mapNotNull { n -> prayers.firstOrNull { p -> p.id == n.relatedObjectId }?.ownerId }).distinct()
        }
        // Uses unviewed rather than new notifications, and keeps each distinct relatedObjectId
        // once.
        val newMessagesNotifications = db.getListAsFlowable(
            Notification::class.java,
            NotificationTable.unviewedOfAction(NotificationAction.NEW_GROUP_COMMENT)
        ).map { it.map { it.relatedObjectId }.distinct() }
        // switchMap drops the previous per-group member queries whenever groups or either
        // notification list changes, so stale member lists never mix with new groups.
        Flowable.combineLatest(
            groupsFlowable,
            newGroupNotifications,
            newMessagesNotifications,
            CombineTriple()
        ).switchMap { (groups, notifications, messageNotifications) ->
            if (groups.isNotEmpty()) {
                // Emits only after every group's member query has emitted once. The combiner
                // receives an Object array, which is cast back to the pair list.
                Flowable.combineLatest(
                    groups.map { group ->
                        db.getListAsFlowable(
                            User::class.java,
                            GroupUserTable.userQuery(group._id, group.id)
                        ).map { group to it }
                    },
                    { it.asList() as List<Pair<Group, List<User>>> }
                ).map { Triple(it, notifications, messageNotifications) }
            } else {
                // RxJava's combineLatest over an empty source list completes without emitting.
                // This branch keeps the chain emitting an empty list, so the empty view and pray
                // button still update.
                Flowable.just(Triple(emptyList<Pair<Group, List<User>>>(), notifications, messageNotifications))
            }
        }.switchMap { (groups, notifications, messageNotifications) ->
            db.countAsFlowable(PrayerTable.ownersQuery(PrayerType.GROUP, groups.mapNotNull { it.first.id }))
                .map { Quadruple(groups, notifications, messageNotifications, it > 0) }
        }.observeOn(AndroidSchedulers.mainThread()).doOnNext { (groupPairs, newGroupNotifications, newMessageNotifications, hasActivePrayers) ->
            notifications.current = newGroupNotifications
            // The following switchMap counts group prayers owned by the listed group ids. A count
            // above zero is the fourth value, hasActivePrayers.
            messageNotifications.current = newMessageNotifications
            groups.current = groupPairs

            // Reads groups.current, so it must stay after the relay write above.
            updateEmptyListVisibility()

            // The button shows only in active mode, with at least one group and at least one
            // matching prayer. Otherwise it is hidden and the menu is cleared.
            if (groupPairs.isNotEmpty() && isForActivePrayers && hasActivePrayers) {
                showPrayBtn = true
                prayBtn.gone = false
                prayBtn.setOnClickListener {
                    navigatorFactory.prayNowNavigator(null, PrayNowController.Content.GROUP).push(FadeHandler())
                }
            } else {
                showPrayBtn = false
                prayBtn.gone = true
                setMenu(null)
            }
        }.map { (groupPairs, newGroupNotifications, newMessageNotifications, _) -> groupPairs.map { (group, users) -> Quadruple(group, users, group.id in newGroupNotifications, group.id in newMessageNotifications) } }.let {
            // The adapter is created once, before any view exists, and receives the row stream as
            // an Observable. Each row carries the group, its members, and whether group.id is in
            // the new-activity and new-message id lists. Group taps either copy or open; any other
            // component opens the how-groups-work popup.
            groupAdapter = GroupListAdapter(theme, accountManager.account?.id, isForActivePrayers, it.toObservable(), this) { clickedComponent ->
                when (clickedComponent) {
                    is GroupListComponent.Group -> {
                        val group = clickedComponent.group
                        if (prayerToCopy != null) {
                            copyPrayer(group)
                        } else {
                            // The prayer list is scoped by name, mode, group type, and both the
                            // local and remote group ids.
                            navigatorFactory.prayerListNavigator(group.name, isForActivePrayers, PrayerType.GROUP, group._id, group.id)
                                .push(PushHandler())
                        }
                    }
                    else -> showHowGroupsWork()
                }
            }
        }
    }

    /**
     * Presents a progress popup first, then creates a new ACTIVE prayer. The copy takes the title,
     * description and images from the source, is dated now, and is sent with the chosen group. The
     * same popup becomes the success notice or the error display. autoDispose ties the request to
     * this controller's scope.
     */
    private fun copyPrayer(group: Group) {
        // Does nothing outside copy mode.
        val prayer = prayerToCopy ?: return
        val popupController = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)
        networkService.createPrayer(
            Prayer(
                null,
                null,
                prayer.title,
                prayer.description,
                prayer.images,
                PrayerStatus.ACTIVE,
                Date()
            ),
            group,
            null
        ).observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider).subscribe({
            popupController
                .setIcon(R.drawable.ic_prayer_copied_to_group)
                .setTitle("THIS PRAYER WAS COPIED TO A GROUP!")
                .setDetail("Go to the group “${group.name}” to edit the copy of this prayer.")
                .setAutoDismissing(true)
                .setDismissBlock {
                    // Drops the top two backstack entries, this list and the screen below it. A
                    // stack of four keeps its first two.
                    val backstack = router.backstack
                    router.setBackstack(backstack.take(backstack.size - 2), PushHandler())
                }.transform()
        }, {
            // Turns the same progress popup into an error message for the failure.
            popupController.setError(activity, it).transform()
        })
    }

    /**
     * force skips the needsGroupsFetch check. doAfterTerminate runs on success and on error, so
     * the refresh spinner always stops. Only a forced reload scrolls back to the top, and errors
     * are ignored.
     */
    private fun reloadGroups(force: Boolean) {
        if (force || networkService.needsGroupsFetch()) {
            networkService.fetchGroups().observeOn(AndroidSchedulers.mainThread()).doAfterTerminate {
                if (force) views?.recyclerView?.scrollToPosition(0)
                views?.swipeRefreshLayout?.isRefreshing = false
            }.autoDispose(scopeProvider).subscribeIgnoringErrors()
        }
    }

    override val layoutResId = R.layout.controller_group_list

    override val title = "Groups"

    override fun onViewCreated(view: View, views: ControllerGroupListBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // Creating groups is offered only in active mode. Users without an Echo Plus subscription
        // are sent to the upgrade screen instead.
        if (isForActivePrayers) {
            views.bottomButtonLayout.setButtons(
                BottomButtonContainer.Distribution.FILL_EQUALLY, 0,
                BottomButton(view.context, BottomButton.Position.ALONE, R.drawable.ic_group, R.string.create_a_new_group_cap, true) {
                    if (!accountManager.isEchoPlusSubscriber()) {
                        navigatorFactory.echoPlusUpgradeNavigator().push(ModalHandler())
                    } else {
                        presentModal(navigatorFactory.createGroupNavigator())
                    }
                }
            )
        }

        // The stream may have emitted before views existed, when updateEmptyListVisibility
        // returned early, so the empty state is recomputed here.
        updateEmptyListVisibility()

        views.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(activity as Context, theme.current))
            // Attaches the adapter built in onContextAvailable.
            adapter = groupAdapter
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Offline pulls show a connection-required popup and stop the spinner at once. If views is
        // null, no reload is attempted.
        views?.apply {
            swipeRefreshLayout.setOnRefreshListener {
                if (connectivityHandler.isNetworkConnected.current) {
                    reloadGroups(true)
                } else {
                    PopupAlertController.handleConnectionRequired(popupRouter, "reload your groups.")
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        } ?: return

        // An unforced reload on each attach fetches only when needsGroupsFetch reports it.
        this.reloadGroups(false)
    }

    /**
     * Restores the pray button from the stored flag and re-attaches its listener each time this
     * screen returns to the foreground.
     */
    override fun willBecomeForeground() {
        super.willBecomeForeground()
        prayBtn.gone = !showPrayBtn
        prayBtn.setOnClickListener {
            navigatorFactory.prayNowNavigator(null, PrayNowController.Content.GROUP).push(FadeHandler())
        }
    }

    /**
     * The pray menu item opens the same group pray-now screen as the pray button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.pray) {
            navigatorFactory.prayNowNavigator(null, PrayNowController.Content.GROUP).push(FadeHandler())
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    // endregion

    // region Utils

    private fun updateEmptyListVisibility() {
        // Returns early when views are not yet available; the next stream emission or
        // onViewCreated calls it again.
        val v = views ?: return
        // Only the active-groups empty view shows the tinted arrow
        var arrowColor: Int? = null
        // arrowColor stays null unless this configuration callback runs in active mode.
        v.emptyView.updateVisibility(groups.current, v.swipeRefreshLayout) { emptyView ->
            if (isForActivePrayers) {
                arrowColor = R.color.empty_accent_group_active
                emptyView.configureWithCenterButton(
                    "CREATE YOUR FIRST GROUP!",
                    "LEARN HOW GROUPS WORK",
                    R.color.text_color_light_purple,
                    "You are currently not a part of any Echo Groups.",
                    0.04f,
                    R.color.empty_accent_group_active,
                    200
                ) { showHowGroupsWork() }
            } else {
                emptyView.configure("YOU CURRENTLY HAVE NO ANSWERED PRAYERS.", null, 0.1f, R.color.empty_accent_answered, 129)
            }
        }
        // The arrow follows the empty view's visibility only when a color was chosen and the
        // largest screen height is at least 580dp. Otherwise it is GONE.
        v.imgEmptyViewArrow.visibility = if (arrowColor != null && v.resources.largestHeightDp() >= 580) v.emptyView.visibility else View.GONE

        if (v.imgEmptyViewArrow.visibility == View.VISIBLE && arrowColor != null) {
            // Tints the arrow drawable with the active-mode accent color.
            v.imgEmptyViewArrow.setImageDrawable(v.context.getDrawableCompat(R.drawable.ic_empty_view_arrow).compatTinted(ContextCompat.getColor(v.context, arrowColor!!)))
        }
    }

    /**
     * Shows the explanatory layout, inflated without a parent, as an opaque popup that dismisses
     * on tap. Does nothing when views are unavailable.
     */
    internal fun showHowGroupsWork() {
        val v = views ?: return
        val alert = PopupAlertController()
            .setIcon(R.drawable.ic_group)
        LayoutInflater.from(v.context).inflate(R.layout.popup_learn_how_groups_work, null).let {
            alert.setCustomView(it)
                .setOpaque(true)
                .setTapToDismis(true)
                .present(popupRouter)
        }
    }

    // endregion

    companion object {
        /**
         * Browsing factory: active or answered mode, with no prayer to copy.
         */
        fun instance(forActive: Boolean) = GroupListController().apply { this.isForActivePrayers = forActive }

        /**
         * Copy-target factory: always active mode, with the prayer to duplicate.
         */
        fun instance(prayerToCopy: Prayer) = GroupListController().apply {
            this.isForActivePrayers = true
            this.prayerToCopy = prayerToCopy
        }
    }
}
