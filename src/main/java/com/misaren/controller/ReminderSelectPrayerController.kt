/*
 * Shows a picker for choosing what a reminder should pray for. It works at one of two levels, set
 * by initialContext. With no context it shows the root list, whose rows are laid out by
 * components(). With a Group, Feed or User context, initQuery joins that entity with its active
 * prayers and publishes the rows to components.current on the main thread. Picking a user, group
 * or feed at the root pushes another instance with that selection as its context. Any other pick
 * is handed to the target listener, and the controller pops. Callers should build it through
 * instance() so the context and target are set before it attaches.
 */
package com.misaren.controller

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.bluelinelabs.conductor.Controller
import com.cloversites.echo.R
import com.misaren.adapters.SelectPrayerComponent
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.PrayerTable
import com.misaren.db.UserTable
import com.misaren.echoprayer.databinding.ControllerSelectPrayerForReminderBinding
import com.misaren.extensions.CombinePair
import com.misaren.extensions.errorOnNull
import com.misaren.extensions.getAsFlowable
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.current
import com.misaren.util.ControllerArg
import com.misaren.util.DividerType
import com.misaren.util.OptParcelableArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Theme
import com.uber.autodispose.AutoDispose

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Reminder-specific variant of the prayer picker, with a white-background row theme and a dark
 * green screen theme.
 */
class ReminderSelectPrayerController() : SelectPrayerController<ControllerSelectPrayerForReminderBinding>() {

    override val layoutResId: Int
        get() = R.layout.controller_select_prayer_for_reminder

    override val listTheme = ListTheme(
            separatorColor = R.color.row_separator_color_white_bg,
            rowTextColor = R.color.text_color_white_bg,
            headerTextColor = R.color.text_color_white_bg
    )

    override val showRowDetails = true
    override val headerHeight = 22

    override val title = "Choose What to Pray For"

    override fun recyclerView(binding: ControllerSelectPrayerForReminderBinding): RecyclerView {
        binding.run {
            return recyclerView
        }
    }

    /**
     * Stored through ControllerArg with an optional parcelable serializer. Null means the root
     * list. A Group, Feed or User selection narrows the list to that entity's active prayers.
     */
    var initialContext: SelectPrayerSelection? by ControllerArg(OptParcelableArgSerializer())
    override val usesLocalIds = false

    override val sectionBottomDividerType: DividerType? = null

    /**
     * Queries start here, once a context exists, because initQuery relies on accountManager and
     * db.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(false)
        initQuery()
    }

    override fun onSelection(position: Int, selection: SelectPrayerSelection) {
        // From the root list, open the chosen user, group or feed instead of returning it
        if (initialContext == null && (selection is SelectPrayerSelection.User
                || selection is SelectPrayerSelection.Group
                || selection is SelectPrayerSelection.Feed)) {
            // The nested picker gets this controller as its target and the chosen entity as its
            // initialContext, so its own initQuery takes the matching branch.
            navigatorFactory.reminderSelectPrayerNavigator(
                    target = this,
                    context = selection
            ).push(PushHandler())
        } else {
            (targetController as? SelectPrayerListener)?.onPrayersSelected(listOf(selection))
            // Pops even when nothing was delivered, because the safe cast above skips delivery if
            // the target is not a SelectPrayerListener.
            router.popController(this)
        }
    }

    /**
     * Builds the root rows in a fixed order: an Account "any prayer" row, then MY PRAYERS, SHARED
     * PRAYERS, GROUPS, FEEDS and TAGS. A section appears only if its list is non-empty. For
     * example, two own prayers and nothing else give four rows: Account, the header and two
     * prayers. Each row's divider comes from its index within its own section.
     */
    override fun components(
            prayers: List<Prayer>,
            myPrayers: List<Prayer>,
            receivedPrayers: List<Pair<User, List<Prayer>>>,
            groupUsers: List<Triple<Group, List<User>, List<Prayer>>>,
            feedPrayers: List<Pair<Feed, List<Prayer>>>,
            tags: List<String>): List<SelectPrayerComponent> {
        val result = mutableListOf<SelectPrayerComponent>()
        // Always the first row, so the root list has at least one entry even when every input list
        // is empty.
        result += SelectPrayerComponent.AnyPrayer(SelectPrayerSelection.Account(), null, null)
        if (myPrayers.any()) {
            result += SelectPrayerComponent.Header("MY PRAYERS")
            myPrayers.forEachIndexed { i, it ->
                result += SelectPrayerComponent.Prayer(it, dividerType(i, myPrayers))
            }
        }
        if (receivedPrayers.any()) {
            result += SelectPrayerComponent.Header("SHARED PRAYERS")
            receivedPrayers.forEachIndexed { i, (user, prayers) ->
                result += SelectPrayerComponent.UserPrayers(user, prayers, dividerType(i, receivedPrayers))
            }
        }
        if (groupUsers.any()) {
            result += SelectPrayerComponent.Header("GROUPS")
            groupUsers.forEachIndexed { i, (group, users, _) ->
                result += SelectPrayerComponent.GroupUsers(group, users, dividerType(i, groupUsers))
            }
        }
        if (feedPrayers.any()) {
            result += SelectPrayerComponent.Header("FEEDS")
            feedPrayers.forEachIndexed { i, (feed, prayers) ->
                result += SelectPrayerComponent.FeedPrayers(feed, prayers, dividerType(i, feedPrayers))
            }
        }
        if (tags.any()) {
            result += SelectPrayerComponent.Header("TAGS")
            tags.forEachIndexed { i, it ->
                result += SelectPrayerComponent.Tag(it, dividerType(i, tags))
            }
        }
        return result
    }

    fun initQuery() {
        // May be null when no settings are loaded; it is passed to statusQuery unchanged.
        val order = accountManager.settings?.prayerListSortOrder

        when (val initialContext = initialContext) {
            is SelectPrayerSelection.Group -> {
                val groupQuery = GroupTable.externalIdQuery(initialContext.id)
                // errorOnNull turns a missing group into a stream error. The subscribe error
                // handler then pops this controller.
                val group = db.getAsFlowable(Group::class.java, groupQuery).errorOnNull()

                val prayerQuery = PrayerTable.statusQuery(PrayerStatus.ACTIVE, PrayerType.GROUP, order, null, initialContext.id)
                // combineLatest emits once both the group and its prayer list have emitted. After
                // that it re-emits whenever either one changes, rebuilding the whole row list.
                val combined = Flowable.combineLatest(group, db.getListAsFlowable(Prayer::class.java, prayerQuery), CombinePair())

                combined.map {
                    val (group, prayers) = it
                    val result = mutableListOf<SelectPrayerComponent>()
                    result += SelectPrayerComponent.Header("GROUP: ${group.name}")
                    // A null id throws inside map. That reaches the same error handler and pops
                    // the controller.
                    val selection = SelectPrayerSelection.Group(group.id!!)

                    // Uses index 0 of the prayer list for its divider. With prayers present, this
                    // row and the first prayer row therefore get the same divider type.
                    result += SelectPrayerComponent.AnyPrayer(selection, model = group, dividerType = dividerType(0, prayers))

                    prayers.forEachIndexed { i, prayer ->
                        result.add(SelectPrayerComponent.Prayer(prayer, dividerType(i, prayers)))
                    }

                    result
                }
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(
                                { components.current = it },
                                { router.popController(this) })
            }
            is SelectPrayerSelection.Feed -> {
                // Same flow as the group branch, but it looks up a feed and queries FEED-type
                // prayers by the feed's id.
                val feedQuery = FeedTable.externalIdQuery(initialContext.id)
                val feed = db.getAsFlowable(Feed::class.java, feedQuery).errorOnNull()

                val prayerQuery = PrayerTable.statusQuery(PrayerStatus.ACTIVE, PrayerType.FEED, order, null, initialContext.id)
                val combined = Flowable.combineLatest(feed, db.getListAsFlowable(Prayer::class.java, prayerQuery), CombinePair())

                combined.map {
                    val (feed, prayers) = it
                    val result = mutableListOf<SelectPrayerComponent>()
                    // The header uses the feed's title, whereas the group branch uses the group's
                    // name.
                    result += SelectPrayerComponent.Header("FEED: ${feed.title}")
                    val selection = SelectPrayerSelection.Feed(feed.id!!)

                    result += SelectPrayerComponent.AnyPrayer(selection, model = feed, dividerType = dividerType(0, prayers))

                    prayers.forEachIndexed { i, prayer ->
                        result.add(SelectPrayerComponent.Prayer(prayer, dividerType(i, prayers)))
                    }

                    result
                }
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(
                                { components.current = it },
                                { router.popController(this) })
            }
            is SelectPrayerSelection.User -> {
                // Same flow again for a user. It queries RECEIVED prayers, so only prayers shared
                // by that user appear.
                val userQuery = UserTable.externalIdQuery(initialContext.id)
                val user = db.getAsFlowable(User::class.java, userQuery).errorOnNull()

                val prayerQuery = PrayerTable.statusQuery(PrayerStatus.ACTIVE, PrayerType.RECEIVED, order, null, initialContext.id)
                val combined = Flowable.combineLatest(user, db.getListAsFlowable(Prayer::class.java, prayerQuery), CombinePair())

                combined.map {
                    val (user, prayers) = it
                    val result = mutableListOf<SelectPrayerComponent>()
                    // displayName() supplies the header text instead of a plain field.
                    result += SelectPrayerComponent.Header("SHARED PRAYERS: ${user.displayName()}")
                    val selection = SelectPrayerSelection.User(user.id!!)

                    result += SelectPrayerComponent.AnyPrayer(selection, model = user, dividerType = dividerType(0, prayers))

                    prayers.forEachIndexed { i, prayer ->
                        result.add(SelectPrayerComponent.Prayer(prayer, dividerType(i, prayers)))
                    }

                    result
                }
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(
                                { components.current = it },
                                { router.popController(this) })
            }
            else -> {
                // Reached for a null context and for any other selection kind, such as Account.
                initRootQuery()
            }
        }
    }

    companion object {
        /**
         * The generic bounds make the target both a Controller and a SelectPrayerListener at
         * compile time. That is the pairing onSelection needs to deliver a result.
         */
        fun <T> instance(target: T, context: SelectPrayerSelection?): ReminderSelectPrayerController where T : Controller, T : SelectPrayerListener {
            val controller = ReminderSelectPrayerController()
            // Set before the controller is returned, so onContextAvailable sees the intended
            // context when it calls initQuery.
            controller.initialContext = context
            controller.targetController = target
            return controller
        }
    }
}
