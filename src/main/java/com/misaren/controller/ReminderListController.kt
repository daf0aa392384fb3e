/*
 * Shows the signed-in user's reminders in a list split into repeating and one-time sections, with
 * swipe-to-delete and a floating button for adding more. When the context becomes available,
 * database streams of reminders and active prayers are combined. The groups, feeds and users those
 * reminders point at are then re-queried, and each reminder is paired with its tag or target
 * object; the result is written into the reminders and prayers relays. A second chain turns the
 * reminders relay into header, row and spacer components for an adapter that onViewCreated
 * attaches to the recycler view. The prayers relay drives the empty-state text, the arrow and fab
 * visibility, while network state dims the fab and blocks navigation when offline.
 */
package com.misaren.controller

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.cloversites.echo.R
import com.misaren.adapters.ReminderListAdapter
import com.misaren.adapters.ReminderListComponent
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.RepeatType
import com.misaren.datamodel.User
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.PrayerTable
import com.misaren.db.ReminderTable
import com.misaren.db.UserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerReminderListBinding
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.CombinePair
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.Quintuple
import com.misaren.extensions.compatTinted
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.dlog
import com.misaren.extensions.getDrawableCompat
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.gone
import com.misaren.extensions.show
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.PushHandler
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.util.placeholderList
import com.misaren.widget.SwipeButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.autoDispose
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The adapter is built in onContextAvailable, so onViewCreated does nothing if that has not run
 * first.
 */
class ReminderListController : BaseInjectedController<ControllerReminderListBinding>() {

    override val layoutResId: Int = R.layout.controller_reminder_list
    override val title: String = "My Reminders"

    /**
     * Holds each reminder paired with its display target, which is its tag String or a Prayer,
     * Group, Feed, User or the account; the grouping chain feeds the adapter from this relay.
     */
    private val reminders = BehaviorRelay.createDefault(placeholderList<Pair<Reminder, Any>>())
    /**
     * Holds the active prayers; whether this is empty decides the empty-view message, the arrow
     * and the fab.
     */
    private val prayers = BehaviorRelay.createDefault(placeholderList<Prayer>())
    private val networkService by inject { networkService }
    private val connectivityHandler by inject { connectivityHandler }
    private val accountManager by inject { accountManager }
    private val db by inject { db }

    private var reminderAdapter: ReminderListAdapter? = null

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        theme.current = Theme.DarkGreen(false)

        // Read once here and reused below, both to leave the account out of the user query and to
        // recognise reminders that point at the account.
        val accountId = accountManager.account?.id

        // pair each reminder with its tag or with the object it refers to
        Flowable.combineLatest(
                db.getListAsFlowable(Reminder::class.java, ReminderTable.ALL_QUERY),
                db.getListAsFlowable(Prayer::class.java, PrayerTable.statusQuery(
                        PrayerStatus.ACTIVE,
                        null,
                        accountManager.settings?.prayerListSortOrder
                )),
                CombinePair()
        ).switchMap { (first: List<Reminder>, second: List<Prayer>) ->
            Flowable.combineLatest(
                    db.getListAsFlowable(Group::class.java, GroupTable.externalIdsQuery(
                            first.filter { it.objectType == ObjectType.GROUP }.map { it.objectId!! }
                    )),
                    db.getListAsFlowable(Feed::class.java, FeedTable.externalIdsQuery(
                            first.filter { it.objectType == ObjectType.FEED }.map { it.objectId!! }
                    )),
                    db.getListAsFlowable(User::class.java, UserTable.externalIdsQuery(
                            first.filter { it.objectType == ObjectType.USER &&
                                    it.objectId != accountId }.map { it.objectId!! }
                    )),
                    CombineTriple()
            ).map {
                // switchMap drops the previous group/feed/user subscriptions whenever reminders or
                // prayers change, so the id lists are rebuilt from the latest reminders. A null
                // objectId on a group, feed or user reminder would throw at the !! above.
                Quintuple(first, second, it.first, it.second, it.third)
            }
        }
        .map { (reminders: List<Reminder>, prayers: List<Prayer>, groups: List<Group>, feeds: List<Feed>, users: List<User>) ->
            val list = mutableListOf<Pair<Reminder, Any>>()
            // Reminders whose target is not found in its list are skipped, so the output can be
            // shorter than the input.
            for (reminder in reminders) {
                val tag = reminder.tag
                // A non-empty tag takes precedence over the object type, so a tagged reminder is
                // never looked up.
                if (!tag.isNullOrEmpty()) {
                    list.add(Pair(reminder, tag))
                    continue
                }
                when (reminder.objectType) {
                    ObjectType.PRAYER -> {
                        // Only prayers returned by the ACTIVE status query can match, so a
                        // reminder for a prayer outside that query is dropped.
                        val prayer = prayers.firstOrNull { it.id == reminder.objectId }
                        if (prayer != null) {
                            list.add(Pair(reminder, prayer))
                        }
                    }
                    ObjectType.GROUP -> {
                        val group = groups.firstOrNull { it.id == reminder.objectId }
                        if (group != null) {
                            list.add(Pair(reminder, group))
                        }
                    }
                    ObjectType.FEED -> {
                        val feed = feeds.firstOrNull { it.id == reminder.objectId }
                        if (feed != null) {
                            list.add(Pair(reminder, feed))
                        }
                    }
                    ObjectType.USER -> {
                        val user = users.firstOrNull { it.id == reminder.objectId }
                        if (user != null) {
                            // The account was filtered out of the user query, so a USER reminder
                            // for it finds no user and falls through to the account check.
                            list.add(Pair(reminder, user))
                        } else if (reminder.objectId == accountId) {
                            // reminders for the signed-in user point at the account itself
                            list.add(Pair(reminder, accountManager.account!!))
                        }
                    }
                    else -> list.dlog("Unexpected reminder object: ${reminder.objectType}. Reminder dropped.")
                }
            }
            // The prayers are passed along so the subscriber can update both relays in one step.
            Pair(list, prayers)
        }
        .observeOn(AndroidSchedulers.mainThread())
        .autoDispose(scopeProvider)
        .subscribe { (reminderPairs, prayerList) ->
            reminders.current = reminderPairs
            prayers.current = prayerList
            // Runs after both relays are set, so the empty view sees the new reminders and prayers
            // together.
            updateEmptyListVisibility()
        }

        // repeating reminders first, then one-time ones, each sorted by next occurrence
        val groupedReminders = reminders
                .map {
                    // A reminder with no upcoming occurrence sorts as time 0 and comes first. With
                    // next times 500, 200 and none, the order is none, 200, 500. groupBy keeps
                    // this order inside each section.
                    it.sortedBy { pair -> pair.first.upcomingOccurrences.firstOrNull()?.time ?: 0L }
                            .groupBy { pair -> pair.first.repeatType != RepeatType.NONE }
                }
                .map<List<ReminderListComponent>> { map ->
                    val oneTime = map[false]
                    // A key is missing when no reminder falls in that section, so the section and
                    // its header are skipped entirely.
                    val repeating = map[true]
                    val components = ArrayList<ReminderListComponent>()

                    if (repeating != null) {
                        components.add(ReminderListComponent.Header("REPEATING", null))
                        repeating.forEachIndexed { index, (reminder, obj) ->
                            val descriptor = if (index < repeating.size - 1)
                                DividerDescriptor(DividerPosition.BOTTOM, DividerType.LEFT_MARGIN) else null
                            components.add(ReminderListComponent.ReminderRow(reminder, obj, descriptor))
                        }
                        // The spacer separates the repeating section from anything that follows
                        // it.
                        components.add(ReminderListComponent.Spacer())
                    }

                    if (oneTime != null) {
                        // A full top divider is added only when the repeating section came first.
                        // When the list is only one-time reminders, the header has none.
                        val headerDescriptor = if (components.size > 0)
                            DividerDescriptor(DividerPosition.TOP, DividerType.FULL) else null
                        components.add(ReminderListComponent.Header("ONE-TIME", headerDescriptor))
                        oneTime.forEachIndexed { index, (reminder, obj) ->
                            val descriptor = if (index < oneTime.size - 1)
                                DividerDescriptor(DividerPosition.BOTTOM, DividerType.LEFT_MARGIN) else null
                            components.add(ReminderListComponent.ReminderRow(reminder, obj, descriptor))
                        }
                    }

                    components
                }

        // The theme is taken once here, after onContextAvailable set it to DarkGreen.
        reminderAdapter = ReminderListAdapter(
                groupedReminders,
                this,
                theme.current
        )
    }

    override fun onViewCreated(view: View, views: ControllerReminderListBinding,
                               savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        val context = view.context
        // Setting visibility here covers data that arrived before the view existed;
        // updateEmptyListVisibility returns early while views is null.
        val adapter = reminderAdapter ?: return
        updateEmptyListVisibility()

        // Offline only halves the fab's alpha; the click handlers check connectivity themselves.
        connectivityHandler.isNetworkConnected
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe { networkAvailable: Boolean ->
                    fab.alpha = if (networkAvailable) 1f else 0.5f
                }

        // Holders are recycled, so each bind closes the swipe layout without animation and rebinds
        // the delete button and click handler to this reminder.
        adapter.setReminderBindListener { reminder, holder ->

            holder.views.swipeRevealLayout.close(false)

            // The delete button only opens the confirmation sheet; nothing is removed until Remove
            // is chosen there.
            holder.views.swipeRevealLayout.setRightViews(SwipeButton(context,
                    R.color.swipe_button_delete,
                    R.drawable.ic_cell_swipe_delete) {
                removeReminder(reminder)
            })

            holder.views.swipeViewContent.setOnClickListener {
                holder.views.swipeRevealLayout.close(false)
                // Opens the navigator with this reminder's id; the fab passes null for both
                // arguments instead. Offline, a connection-required popup is shown and nothing is
                // pushed.
                if (connectivityHandler.isNetworkConnected.current) {
                    navigatorFactory.reminderNavigator(null, reminder.id)
                            .push(PushHandler())
                } else {
                    PopupAlertController.handleConnectionRequired(popupRouter)
                }
            }
        }

        views.recyclerView.apply {
            setHasFixedSize(true)
            // The linear layout manager is paired with setHasFixedSize above.
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(context, theme.current))
            this.adapter = adapter
        }
    }

    override fun didBecomeForeground() {
        super.didBecomeForeground()
        // Mirrors updateEmptyListVisibility: the fab appears only when at least one active prayer
        // exists.
        if (prayers.current.isNotEmpty()) {
            fab.show()
        }
        // When offline on return to the foreground, the fab fades to half opacity over 300 ms
        // instead of jumping.
        if (!connectivityHandler.isNetworkConnected.current) {
            ObjectAnimator.ofFloat(fab, View.ALPHA, 0.5f)
                    .setDuration(300)
                    .start()
        }
        // Reassigned on each return to the foreground; connectivity is checked at click time, not
        // when the listener is set.
        fab.setOnClickListener {
            if (connectivityHandler.isNetworkConnected.current) {
                navigatorFactory.reminderNavigator(null, null)
                        .push(PushHandler())
            } else {
                PopupAlertController.handleConnectionRequired(popupRouter)
            }
        }
    }

    override fun willLeaveForeground() {
        super.willLeaveForeground()
        // Hidden on leaving the foreground; didBecomeForeground decides whether it comes back.
        fab.hide()
    }

    private fun removeReminder(reminder: Reminder) {

        // Without a live view there is no context for the sheet, so the request is ignored.
        val root = views ?: return

        val bottomSheet = BottomSheetDialog(root.context)

        bottomSheet.show(R.string.remove_reminder_cap,

                BottomSheetDialogButton(
                        root.context.getString(R.string.remove),
                        R.drawable.ic_delete_black_24dp
                ) {

                    // The progress HUD stays up until the delete call ends. On success it is
                    // dismissed, and on failure it is turned into an error with the throwable.
                    val vc = PopupAlertController()
                            .setIsProgressHud(true)
                            .present(popupRouter)

                    networkService.deleteReminder(reminder.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .autoDispose(scopeProvider)
                            .subscribe({

                                vc.dismiss()

                            }, { throwable ->

                                vc.setError(activity, throwable).transform()
                            })
                },

                BottomSheetDialogButton(
                        root.context.getString(R.string.cancel),
                        R.drawable.ic_cancel_black_24dp,
                        null
                )
        )
    }

    private fun updateEmptyListVisibility() {

        val root = views ?: return

        with(root) {

            // updateVisibility gets the reminders and the recycler view; the lambda picks the
            // message from whether any prayers exist, because a reminder needs a prayer first.
            emptyView.updateVisibility(reminders.current, recyclerView) { emptyView ->

                if (prayers.current.isEmpty()) {

                    emptyView.configure("TO ADD A REMINDER, YOU'LL NEED TO ADD A PRAYER FIRST",
                            null, 0.04f,
                            R.color.empty_accent_reminder,
                            129)

                } else {

                    emptyView.configure("CREATE YOUR FIRST REMINDER!",
                            "You currently have no reminders.", 0.04f,
                            R.color.empty_accent_reminder,
                            132)
                }
            }

            // The arrow shows only while the empty view is visible, there are no reminders and at
            // least one prayer exists. With 0 reminders and 2 prayers it is shown; with 0 prayers
            // it is gone.
            imgEmptyViewArrow.gone = emptyView.gone || !(
                    reminders.current.isEmpty() && !prayers.current.isEmpty()
                    )

            // The drawable is tinted and set only when the arrow is visible.
            if (imgEmptyViewArrow.visibility == View.VISIBLE) {

                imgEmptyViewArrow.setImageDrawable(
                        context.getDrawableCompat(R.drawable.ic_empty_view_arrow)
                                .compatTinted(ContextCompat.getColor(context, R.color.text_color_pink)))
            }

            // Hides the fab when there are no active prayers, since a reminder cannot be created
            // without one.
            if (prayers.current.isEmpty()) {

                fab.hide()

            } else {

                fab.show()
            }
        }
    }
}
