/*
 * Shows one prayer and lets the user edit it, change its status and take part in its comments. The
 * construction arguments seed a set of relays and fields. A database flow on the stored prayer
 * passes through `loadDetails` and `onPrayerLoaded`, and every later change ends in `refresh`,
 * which rebuilds the component list the adapter reads and the bottom buttons. Edits live only in
 * the relays and `editedPrayerFor*` fields until the done menu calls `savePrayer`. Comments come
 * from the network a page at a time and are kept in memory, oldest first. Each comment action
 * rewrites that list and then calls `refresh`.
 */
package com.misaren.controller

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.bluelinelabs.conductor.autodispose.ControllerEvent
import com.bluelinelabs.conductor.autodispose.ControllerScopeProvider
import com.cloversites.echo.R
import com.misaren.adapters.PrayerAction
import com.misaren.adapters.PrayerAdapter
import com.misaren.adapters.PrayerComponent
import com.misaren.datamodel.Comment
import com.misaren.datamodel.CommentLikeUser
import com.misaren.datamodel.CommentView
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedCommentPermission
import com.misaren.datamodel.Group
import com.misaren.datamodel.Notification
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.datamodel.User
import com.misaren.db.CommentViewTable
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.NotificationTable
import com.misaren.db.PrayerTable
import com.misaren.db.ReminderTable
import com.misaren.db.SubscriptionTable
import com.misaren.db.UserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerPrayerBinding
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.getAsFlowable
import com.misaren.extensions.getBlocking
import com.misaren.extensions.getHeadsUpIcon
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.getListBlocking
import com.misaren.extensions.getPrayerAnsweredIcon
import com.misaren.extensions.gone
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.dpToPx
import com.misaren.extensions.show
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.NetworkService
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.GlideSupport
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.OptionalObjectArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.widget.BottomButton
import com.misaren.widget.BottomButtonContainer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.Optional
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.autoDispose
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date

/**
 * Shows one prayer: its title, photos and description (editable where the user may change the
 * prayer), who shared or added it, who it is for, its reminders, its answer date and, for group
 * and feed prayers, its comments. The bottom buttons answer, pray again, share or delete it as
 * the prayer lists do.
 */
class PrayerController : PrayerImagePickingController<ControllerPrayerBinding>(), SelectPrayerForListener {

    companion object {
        /**
         * Sets each argument after construction. The lazy relays read `initialPrayer` on first
         * use, so every caller must go through here before the context is available.
         */
        fun instance(prayer: Prayer, group: Group?, feed: Feed?, markAsAnswered: Boolean, dismissOnEdit: Boolean,
                     scrollToComments: Boolean, commentIdForScroll: Long?): PrayerController {
            return PrayerController().also {
                it.initialPrayer = prayer
                it.initialGroup = group
                it.initialFeed = feed
                it.markAsAnswered = markAsAnswered
                it.dismissOnEdit = dismissOnEdit
                it.scrollToComments = scrollToComments
                it.commentIdForScroll = commentIdForScroll
            }
        }
    }

    /**
     * The prayer with what is looked up alongside it each time it changes in the database.
     */
    private data class PrayerDetails(val prayer: Prayer, val group: Group?, val feed: Feed?, val sharer: User?,
                                     val prayerForUsers: List<User>)

    /**
     * The order in which actions are added to the list, not this declaration order, decides where
     * each button sits, from left to right.
     */
    private enum class BottomAction { SHARE, MARK_ANSWERED, PRAY_AGAIN, DELETE }

    /**
     * Seeds every edit relay. It also gives the ids used to find the stored prayer, by local `_id`
     * or remote id.
     */
    private var initialPrayer: Prayer by ControllerArg(ObjectArgSerializer(Prayer::class.java))
    /**
     * Used for the title and as the first value of `group`, so a group passed in spares
     * `loadDetails` its lookup.
     */
    private var initialGroup: Group? by ControllerArg(OptionalObjectArgSerializer(Group::class.java))
    private var initialFeed: Feed? by ControllerArg(OptionalObjectArgSerializer(Feed::class.java))
    // The three flags below are cleared once acted on, so a recreated controller does not act again.
    private var markAsAnswered: Boolean by ControllerArg()
    /**
     * When set, a successful save closes the screen instead of keeping it open with the saved
     * values.
     */
    private var dismissOnEdit: Boolean by ControllerArg()
    private var scrollToComments: Boolean by ControllerArg()
    /**
     * Cleared once the comment is scrolled to, or once no older page is left to search.
     */
    private var commentIdForScroll: Long? by ControllerArg()

    override val layoutResId = R.layout.controller_prayer
    /**
     * Uses the arguments, not the loaded group or feed, and falls back to an empty title.
     */
    override val title: String?
        get() = initialGroup?.name ?: initialFeed?.title ?: ""
    /**
     * The window resizes when the keyboard opens instead of being panned.
     */
    override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    override val glideSupport = GlideSupport(this)

    private val networkService: NetworkService by inject { networkService }
    private val db: StorIOSQLite by inject { db }

    // The args are only set after construction, so everything seeded from them is lazy.
    private val prayer by lazy(LazyThreadSafetyMode.NONE) { BehaviorRelay.createDefault(initialPrayer) }
    /**
     * Holds the text being typed. `isDirty` compares it with `prayer.current`, and the done menu
     * needs it to be non-blank.
     */
    private val editedTitle by lazy(LazyThreadSafetyMode.NONE) { BehaviorRelay.createDefault(initialPrayer.title) }
    private val editedDescription by lazy(LazyThreadSafetyMode.NONE) { BehaviorRelay.createDefault(initialPrayer.description) }
    /**
     * Shared with the image-picking base class, which adds and removes images through it.
     */
    override val prayerImages: BehaviorRelay<List<String>> by lazy(LazyThreadSafetyMode.NONE) { BehaviorRelay.createDefault(initialPrayer.images) }
    /**
     * Null until `onContextAvailable` copies the prayer's value. `isDirty` and `buildComponents`
     * treat null as `NONE`.
     */
    private var editedPrayerFor: PrayerFor? = null
    /**
     * The edited users for a group prayer. `prayerForUsers` below holds the stored ones, and
     * `isDirty` compares the two by email.
     */
    private var editedPrayerForUsers: List<User> = listOf()
    private var prayerForUsers: List<User> = listOf()

    /**
     * Seeded from the arguments and then from each load. A load that finds nothing keeps the
     * earlier value.
     */
    private var group: Group? = null
    private var feed: Feed? = null
    /**
     * Set only for feed prayers. It drives `isEditable`, `canComment` and `canModerateComments`,
     * and null means none of them is allowed.
     */
    private var subscription: Subscription? = null
    /**
     * Who shared a received prayer or added a group prayer; null for other types or when the user
     * is not stored.
     */
    private var sharer: User? = null
    /**
     * Loaded only for the user's own prayers. The banner appears only when this is non-empty.
     */
    private var sharedWith: List<User> = listOf()
    private var reminders: List<Reminder> = listOf()
    /**
     * Tells a prayer not yet found apart from one that disappeared, so only the second closes the
     * screen.
     */
    private var prayerWasLoaded = false
    /**
     * Guards `close` so that a delete result and the database losing the prayer do not pop the
     * controller twice.
     */
    private var closing = false

    // Comments, oldest first
    private var comments: List<Comment> = listOf()
    /**
     * Makes the first comment load happen once, even though `loadCommentsIfNeeded` is called on
     * every prayer load.
     */
    private var commentsRequested = false
    /**
     * True only while the first page loads; the comments section then shows a spinner in place of
     * everything else.
     */
    private var commentsLoading = false
    private var commentLoadError = false
    /**
     * True while an older page loads. It blocks a second request for older comments meanwhile.
     */
    private var loadingPreviousComments = false
    private var hasMoreComments = false
    /**
     * The cursor for the next older page. Null requests the newest page.
     */
    private var nextCommentsTimestamp: Date? = null
    /**
     * The top-level comment being replied to; its row is marked and the input dialog's wording
     * changes.
     */
    private var replyingTo: Comment? = null
    // When the user last saw this prayer's comments before opening it; later comments are new.
    private var lastCommentView: Date? = null
    // Users looked up by remote id; null when the user is not stored on this device.
    private val commentUsers = mutableMapOf<Long, User?>()

    // Comment requests keep the comment state, so they are not dropped when the view detaches.
    private val commentRequestScope = ControllerScopeProvider.from(this, ControllerEvent.DESTROY)

    /**
     * The adapter reads this list. `refresh` replaces it as a whole each time.
     */
    private val components = BehaviorRelay.createDefault<List<PrayerComponent>>(listOf())
    private var prayerAdapter: PrayerAdapter? = null
    /**
     * The field the adapter last reported as being edited. After a save its focus is cleared.
     */
    private var editingText: EditText? = null
    private var likersPopup: PopupWindow? = null
    /**
     * The actions last shown as buttons. Null forces the next `configureBottomButtons` to rebuild
     * them.
     */
    private var bottomActions: List<BottomAction>? = null
    /**
     * The menu last passed to `setMenu`, so that unchanged states skip rebuilding it.
     */
    private var requestedMenuResId: Int? = null

    /**
     * Every flow started here lives only as long as `scopeProvider` allows. The group and feed are
     * seeded only while null, so values that have already been loaded are kept.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        theme.current = Theme.DarkGreen(true)

        if (group == null) group = initialGroup
        if (feed == null) feed = initialFeed

        // The adapter receives, as a stream, whether the prayer has a remote id yet. The stream
        // updates whenever the prayer relay changes.
        prayerAdapter = PrayerAdapter(theme, ControllerRequestManager.with(this), components,
                prayer.map { it.id != null }, this) { onAction(it) }

        // Queries by either id, so the prayer is found whether it has only a local `_id` or also a
        // remote id.
        val current = initialPrayer
        if (editedPrayerFor == null) editedPrayerFor = current.prayerFor
        // `loadDetails` runs in the map, before `observeOn`. Its blocking lookups therefore stay
        // off the main thread. Optional carries the missing case, because the stream cannot emit
        // null.
        db.getAsFlowable(Prayer::class.java, PrayerTable.eitherIdQuery(current._id, current.id))
                .map { stored -> Optional.of(stored.orNull()?.let { loadDetails(it) }) }
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe { details ->
                    val loaded = details.orNull()
                    if (loaded == null) {
                        // A prayer that was shown and is now gone was deleted or removed.
                        if (prayerWasLoaded) close()
                    } else {
                        prayerWasLoaded = true
                        onPrayerLoaded(loaded)
                    }
                }

        // Shared-with users of the user's own prayers, for the banner
        if (current.type == PrayerType.MINE) {
            // Compares only the ids, so edits to the title or images do not restart the
            // shared-with query. `switchMap` drops the query for the old ids.
            prayer.toFlowable(BackpressureStrategy.LATEST)
                    .distinctUntilChanged { a, b -> a._id == b._id && a.id == b.id }
                    .switchMap { it.loadSharedWithAsFlowable(db) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(scopeProvider)
                    .subscribe {
                        sharedWith = it
                        refresh()
                    }
        }

        // Reminders are kept by the prayer's remote id, so there are none before it has one.
        prayer.toFlowable(BackpressureStrategy.LATEST)
                .map { Optional.of(it.id) }
                .distinctUntilChanged()
                .switchMap { id ->
                    id.orNull()?.let { db.getListAsFlowable(Reminder::class.java, ReminderTable.prayerQuery(it)) }
                            ?: Flowable.just(listOf<Reminder>())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe {
                    // Until the prayer has a remote id this stays an empty list. The reminder
                    // query restarts only when that id first appears or changes.
                    reminders = it
                    refresh()
                }

        // The user's subscription decides what may be done with a feed prayer.
        if (current.type == PrayerType.FEED) {
            (initialFeed?.id ?: current.ownerId)?.let { feedId ->
                db.getAsFlowable(Subscription::class.java, SubscriptionTable.userFeedQuery(accountManager.accountId(), feedId))
                        .observeOn(AndroidSchedulers.mainThread())
                        .autoDispose(scopeProvider)
                        .subscribe {
                            // A null subscription means the user is not subscribed. Editing and
                            // the done menu depend on it, so the menu is recomputed too.
                            subscription = it.orNull()
                            refresh()
                            updateMenu()
                        }
            }
        }

        // Every keystroke or image change re-evaluates the done menu. Only the menu is updated
        // here, because the rows are bound to these same relays.
        Observable.merge(editedTitle.map { Unit }, editedDescription.map { Unit }, prayerImages.map { Unit })
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe { updateMenu() }

        // Does nothing yet for a prayer without a remote id. `onPrayerLoaded` calls it again once
        // the stored prayer has one.
        loadCommentsIfNeeded()
    }

    /**
     * Runs on the database thread, so the lookups here may block.
     */
    private fun loadDetails(prayer: Prayer): PrayerDetails {
        // A group already known is reused; otherwise it is looked up by the prayer's local or
        // remote owner id.
        val group = if (prayer.type == PrayerType.GROUP) {
            group ?: db.getBlocking(Group::class.java, GroupTable.eitherIdQuery(prayer.ownerLocalId, prayer.ownerId))
        } else null
        val feed = if (prayer.type == PrayerType.FEED) {
            feed ?: db.getBlocking(Feed::class.java, FeedTable.eitherIdQuery(prayer.ownerLocalId, prayer.ownerId))
        } else null
        // A received prayer's owner is the user who shared it; a group prayer's author is its user.
        val sharerId = when (prayer.type) {
            PrayerType.RECEIVED -> prayer.ownerId
            PrayerType.GROUP -> prayer.userId
            else -> null
        }
        // Looked up by remote user id. The result is null when that user is not stored on this
        // device.
        val sharer = sharerId?.let { db.getBlocking(User::class.java, UserTable.externalIdQuery(it)) }
        // Only group prayers for some members list users. Both local and remote ids are used, and
        // a missing id list counts as empty.
        val prayerForUsers = if (prayer.type == PrayerType.GROUP && prayer.prayerFor == PrayerFor.SOME) {
            db.getListBlocking(User::class.java, UserTable.eitherIdsQuery(prayer.prayerForLocalIds ?: listOf(),
                    prayer.prayerForIds ?: listOf()))
        } else listOf()
        return PrayerDetails(prayer, group, feed, sharer, prayerForUsers)
    }

    private fun onPrayerLoaded(details: PrayerDetails) {
        // Measured against the previous `prayer.current`, before anything is replaced. For
        // example, a title typed but not saved survives a database update that changes only the
        // description.
        val wasDirty = isDirty()
        // A null group or feed from this load keeps the earlier value, so the title rows and
        // permissions do not blank out.
        group = details.group ?: group
        feed = details.feed ?: feed
        sharer = details.sharer
        prayerForUsers = details.prayerForUsers
        val loaded = details.prayer
        // Unsaved edits are kept; otherwise the fields follow the stored prayer.
        if (!wasDirty) {
            // Each relay is set only when its value differs, so unchanged values are not pushed to
            // their subscribers again.
            if (editedTitle.current != loaded.title) editedTitle.current = loaded.title
            if (editedDescription.current != loaded.description) editedDescription.current = loaded.description
            if (prayerImages.current != loaded.images) prayerImages.current = loaded.images
            editedPrayerFor = loaded.prayerFor
            editedPrayerForUsers = prayerForUsers
        }
        // Set after the dirty check and the field updates. This emission reaches the shared-with
        // and reminder flows, which react only to id changes.
        prayer.current = loaded
        refresh()
        updateMenu()
        // The first load with a remote id is the first point at which comments can be fetched.
        loadCommentsIfNeeded()
    }

    override fun onViewCreated(view: View, views: ControllerPrayerBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        views.recyclerView.apply {
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(context, theme.current))
            adapter = prayerAdapter
        }

        // The new view has no buttons yet. Forgetting the last actions makes `refresh` build them
        // again, even if the actions did not change.
        bottomActions = null
        refresh()
        // Does nothing while the first comment page loads. The load's success handler calls it
        // again.
        scrollToRequestedPosition()
    }

    override fun onViewDestroyed(view: View) {
        super.onViewDestroyed(view)
        // The field belonged to the destroyed view and must not be kept past it.
        editingText = null
        // The popup is anchored to a view that is going away.
        likersPopup?.dismiss()
        likersPopup = null
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Cleared before the status check, so a prayer that is no longer active also drops the
        // request. Reattaching therefore never asks again.
        if (markAsAnswered) {
            markAsAnswered = false
            if (prayer.current.status == PrayerStatus.ACTIVE) markAnswered()
        }
    }

    override fun willBecomeForeground() {
        super.willBecomeForeground()
        // Runs each time the screen comes to the front, so notifications that arrived meanwhile
        // are marked too.
        markNotificationsViewed()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        view.hideKeyboard()
    }

    // region State

    private val isEditable: Boolean
        get() = when (prayer.current.type) {
            // The user's own and group prayers are always editable. Feed prayers are editable only
            // with the subscription's manage permission, and received prayers never.
            PrayerType.MINE, PrayerType.GROUP -> true
            PrayerType.FEED -> subscription?.canManagePrayers == true
            else -> false
        }

    /**
     * Whether the user may answer, pray again for or delete the prayer.
     */
    private val canManage: Boolean
        get() = isEditable

    /**
     * Null means the prayer type has no comments at all.
     */
    private val commentOwnerType: ObjectType?
        get() = when (prayer.current.type) {
            PrayerType.GROUP -> ObjectType.GROUP
            PrayerType.FEED -> ObjectType.FEED
            else -> null
        }

    /**
     * Comment requests need the prayer's remote id and owner id. A group prayer not yet synced,
     * for example, shows no comments section.
     */
    private val hasComments: Boolean
        get() = commentOwnerType != null && prayer.current.id != null && prayer.current.ownerId != null

    private val isSubscribedToFeed: Boolean
        get() = subscription?.status == SubscriptionStatus.SUBSCRIBED

    /**
     * Group members may always comment; on a feed the feed's comment permission decides.
     */
    private val canComment: Boolean
        get() = when (prayer.current.type) {
            // For a feed set to `ADMINS`, a subscribed non-admin may not comment. A feed with no
            // permission value, or no loaded feed, allows no one.
            PrayerType.GROUP -> true
            PrayerType.FEED -> when (feed?.commentPermission) {
                FeedCommentPermission.ALL -> isSubscribedToFeed
                FeedCommentPermission.ADMINS -> isSubscribedToFeed && subscription?.isAdmin == true
                else -> false
            }
            else -> false
        }

    /**
     * The group's owner and the feed's prayer managers may delete anyone's comments.
     */
    private val canModerateComments: Boolean
        get() = when (prayer.current.type) {
            // False when the group or its owner is unknown.
            PrayerType.GROUP -> group?.owner?.remoteId == accountManager.accountId()
            PrayerType.FEED -> isSubscribedToFeed && subscription?.isAdmin == true &&
                    (subscription?.hasFullPermissions == true || subscription?.canManagePrayers == true)
            else -> false
        }

    /**
     * Who the prayer is for counts only for group prayers, with null equal to `NONE` on both
     * sides. The users are compared as ordered email lists, so the same users in a new order count
     * as a change.
     */
    private fun isDirty(): Boolean {
        val current = prayer.current
        return editedTitle.current != current.title ||
                editedDescription.current != current.description ||
                prayerImages.current != current.images ||
                (current.type == PrayerType.GROUP && ((editedPrayerFor ?: PrayerFor.NONE) != (current.prayerFor ?: PrayerFor.NONE) ||
                        editedPrayerForUsers.map { it.email } != prayerForUsers.map { it.email }))
    }

    private fun updateMenu() {
        // The done menu needs an editable prayer, an unsaved change and a title that is not blank.
        // Clearing the title to spaces hides it even though the prayer is dirty.
        val menuResId = if (isEditable && isDirty() && editedTitle.current.isNotBlank()) R.menu.done else null
        // Typing calls this for every change; the menu is only rebuilt when it changes.
        if (menuResId == requestedMenuResId) return
        requestedMenuResId = menuResId
        // Null passes no menu.
        setMenu(menuResId)
    }

    /**
     * Called after every state change. Both the rows and the buttons are derived from the fields,
     * not updated piece by piece.
     */
    private fun refresh() {
        components.accept(buildComponents())
        configureBottomButtons()
    }

    private fun buildComponents(): List<PrayerComponent> {
        val current = prayer.current
        val editable = isEditable
        val list = mutableListOf<PrayerComponent>()
        // With no settings loaded, no one counts as muted.
        val mutedUserIds = accountManager.settings?.mutedUserIds ?: listOf()

        if (sharedWith.isNotEmpty()) {
            list += PrayerComponent.Banner(sharedWith.size, current.status == PrayerStatus.ANSWERED)
        }
        list += PrayerComponent.Title(editedTitle, editable)
        // An editable prayer always shows the image and description rows, so they can be filled
        // in. A read-only prayer omits them when empty.
        if (editable || prayerImages.current.isNotEmpty()) {
            list += PrayerComponent.Images(prayerImages, editable)
        }
        if (editable || editedDescription.current.isNotEmpty()) {
            list += PrayerComponent.Description(editedDescription, editable)
        }

        when (current.type) {
            // A received prayer's sharer row gets `true`. A group prayer's row gets `false` only
            // when the sharer is the current user.
            PrayerType.RECEIVED -> sharer?.let {
                list += PrayerComponent.Header("SHARED BY")
                list += PrayerComponent.Sharer(it, mutedUserIds.contains(it.id), true)
            }
            PrayerType.GROUP -> {
                sharer?.let {
                    list += PrayerComponent.Header("ADDED BY")
                    list += PrayerComponent.Sharer(it, mutedUserIds.contains(it.id), it.id != accountManager.accountId())
                }
                // Always present for group prayers, even when no one is chosen, so the selection
                // can be opened.
                list += PrayerComponent.Header("THIS PRAYER IS FOR")
                list += PrayerComponent.PrayerFor(editedPrayerFor ?: PrayerFor.NONE, editedPrayerForUsers)
            }
            PrayerType.FEED -> feed?.let {
                list += PrayerComponent.Header("FEED")
                list += PrayerComponent.Feed(it.title)
            }
            else -> Unit
        }

        // For an answered prayer without an answer date, no answer section appears. Reminders are
        // offered only while the prayer is not answered.
        if (current.status == PrayerStatus.ANSWERED) {
            current.answeredAt?.let {
                list += PrayerComponent.Header("ANSWERED")
                list += PrayerComponent.AnswerDate(it)
            }
        } else {
            list += PrayerComponent.Header("REMINDERS")
            reminders.forEach { list += PrayerComponent.Reminder(it) }
            list += PrayerComponent.AddReminder()
        }

        // Only one of spinner, error row or the comment rows appears. The button for older
        // comments sits above the comments because the list is oldest first.
        if (hasComments) {
            list += PrayerComponent.CommentsSeparator()
            when {
                commentsLoading -> list += PrayerComponent.Spinner()
                commentLoadError -> list += PrayerComponent.CommentLoadError()
                else -> {
                    if (hasMoreComments) list += PrayerComponent.PreviousComments(loadingPreviousComments)
                    addCommentComponents(list, mutedUserIds)
                    if (canComment) {
                        // The empty-state text is passed only when no comments are loaded.
                        list += PrayerComponent.AddComment(if (comments.isEmpty()) "No comments yet." else null)
                    }
                }
            }
        }
        return list
    }

    /**
     * Each top-level comment is followed by its replies and then by the row to reply to it. A reply
     * whose comment is not loaded yet stands in its own place.
     */
    private fun addCommentComponents(list: MutableList<PrayerComponent>, mutedUserIds: List<Long>) {
        // Threads are top-level comments plus replies whose parent is not loaded. For example,
        // with A (id 1), B (id 2, parent 1) and C (id 3, parent 9), the threads are A and C, and B
        // is listed under A.
        val loadedIds = comments.mapNotNull { it.id }.toSet()
        val threads = comments.filter { it.parentCommentId == null || !loadedIds.contains(it.parentCommentId) }
        // Likes follow the same rule as commenting.
        val allowLike = canComment
        // True only for the very first comment row, across all threads, because each built row
        // clears it.
        var isFirst = true

        // A comment counts as new when it is later than the last view and written by someone else.
        // Likers not stored on the device are left out, and deleted comments get `false` for the
        // flag that also needs `canComment`.
        fun commentComponent(comment: Comment, hasChild: Boolean) = PrayerComponent.Comment(
                comment,
                commentUser(comment.userId),
                isFirst,
                hasChild,
                replyingTo?.id != null && replyingTo?.id == comment.id,
                lastCommentView?.let { comment.createdAt.after(it) && comment.userId != accountManager.accountId() } ?: false,
                mutedUserIds.contains(comment.userId),
                comment.commentLikeUsers?.mapNotNull { commentUser(it.id) },
                canComment && !comment.isDeleted,
                allowLike
        ).also { isFirst = false }

        threads.forEach { thread ->
            val replies = if (thread.parentCommentId == null) comments.filter { it.parentCommentId != null && it.parentCommentId == thread.id } else listOf()
            list += commentComponent(thread, replies.isNotEmpty())
            replies.forEach { list += commentComponent(it, false) }
            // Reply rows follow top-level threads only. While this thread is being replied to, the
            // row carries no comment. Otherwise it appears only for a thread that has replies,
            // allows commenting and is not deleted.
            if (thread.parentCommentId == null) {
                if (replyingTo?.id != null && replyingTo?.id == thread.id) {
                    list += PrayerComponent.Reply(null)
                } else if (replies.isNotEmpty() && canComment && !thread.isDeleted) {
                    list += PrayerComponent.Reply(thread)
                }
            }
        }
    }

    /**
     * The cache also keeps null results via `containsKey`, so a user missing from the device is
     * queried once. The first lookup of each id blocks on the database.
     */
    private fun commentUser(userId: Long): User? {
        if (!commentUsers.containsKey(userId)) {
            commentUsers[userId] = db.getBlocking(User::class.java, UserTable.externalIdQuery(userId))
        }
        return commentUsers[userId]
    }

    /**
     * An active prayer gets share for the user's own prayers, then answer and delete when
     * manageable. Otherwise it gets pray-again and delete. For example, an active own prayer
     * yields share, answer and delete as left, centre and right; an active received prayer yields
     * none.
     */
    private fun configureBottomButtons() {
        val views = views ?: return
        val current = prayer.current
        val actions = mutableListOf<BottomAction>()
        if (current.status == PrayerStatus.ACTIVE) {
            if (current.type == PrayerType.MINE) actions += BottomAction.SHARE
            if (canManage) actions += listOf(BottomAction.MARK_ANSWERED, BottomAction.DELETE)
        } else if (canManage) {
            actions += listOf(BottomAction.PRAY_AGAIN, BottomAction.DELETE)
        }
        // Rebuilding only on a changed list keeps the buttons stable across the frequent `refresh`
        // calls.
        if (actions == bottomActions) return
        bottomActions = actions

        val context = views.context
        val buttons = actions.mapIndexed { index, action ->
            val position = when {
                actions.size == 1 -> BottomButton.Position.ALONE
                index == 0 -> BottomButton.Position.LEFT
                index == actions.size - 1 -> BottomButton.Position.RIGHT
                else -> BottomButton.Position.CENTER
            }
            when (action) {
                BottomAction.SHARE -> BottomButton(context, position, R.drawable.ic_cell_swipe_share, R.string.share, true) { sharePrayer() }
                BottomAction.MARK_ANSWERED -> BottomButton(context, position, R.drawable.ic_cell_swipe_answer, R.string.mark_answered, true) { markAnswered() }
                BottomAction.PRAY_AGAIN -> BottomButton(context, position, R.drawable.ic_cell_swipe_pray_again, R.string.pray_again, true) { markActive() }
                BottomAction.DELETE -> BottomButton(context, position, R.drawable.ic_cell_swipe_delete, R.string.delete, true) { deletePrayer() }
            }
        }
        views.bottomButtonLayout.setButtons(BottomButtonContainer.Distribution.FILL_EQUALLY, 38, *buttons.toTypedArray())
        // With no actions the whole button bar is hidden.
        views.bottomButtonLayout.gone = buttons.isEmpty()
    }

    /**
     * Only the first call pops the controller.
     */
    private fun close() {
        if (closing) return
        closing = true
        view?.hideKeyboard()
        router.popController(this)
    }

    // endregion

    // region Actions

    private fun onAction(action: PrayerAction) {
        // Each action from the adapter is handled against the prayer as it is now.
        val current = prayer.current
        when (action) {
            is PrayerAction.ViewSharedWith -> navigatorFactory.sharedWithNavigator(current).push(PushHandler())
            is PrayerAction.ViewPrayerFor -> group?.let {
                // The selection screen gets this controller as listener and reports back through
                // `onPrayerForSelected`. Read-only prayers ignore the tap.
                if (isEditable) {
                    view?.hideKeyboard()
                    navigatorFactory.prayerForSelectionNavigator(this, it, editedPrayerFor ?: PrayerFor.NONE,
                            editedPrayerForUsers).push(PushHandler())
                }
            }
            is PrayerAction.ViewSharer -> viewUser(action.user)
            is PrayerAction.ViewUser -> (action.user ?: action.userId?.let { commentUser(it) })?.let { viewUser(it) }
            is PrayerAction.ViewReminder -> current.id?.let {
                navigatorFactory.reminderNavigator(it, action.reminder.id, theme.current.style).push(PushHandler())
            }
            is PrayerAction.AddReminder -> {
                // Reminders are keyed by the remote id, so a prayer that is not yet synced shows
                // the offline alert instead.
                val prayerId = current.id
                if (prayerId == null) {
                    PopupAlertController.presentSyncingOfflineAlert(popupRouter)
                } else {
                    navigatorFactory.reminderNavigator(prayerId, null, theme.current.style).push(PushHandler())
                }
            }
            is PrayerAction.LoadPreviousComments -> loadComments(true)
            is PrayerAction.BeginEditing -> editingText = action.editText
            is PrayerAction.ToggleCommentLike -> toggleLike(action.comment)
            is PrayerAction.ToggleShowCommentLikeUsers -> showLikers(action.show, action.users, action.fromHeartButton)
            is PrayerAction.CommentLongClicked -> showCommentOptions(action.comment)
            is PrayerAction.ReplyToComment -> replyToComment(action.comment)
            is PrayerAction.AddComment -> showCommentInput(null, null) { postComment(it, null) }
            is PrayerAction.AddImage -> addImage()
            is PrayerAction.ViewImage -> viewImage(action.url)
            is PrayerAction.DeleteImage -> deleteImage(action.url)
            // The images relay already holds the new order.
            is PrayerAction.ImagesReordered -> updateMenu()
        }
    }

    private fun viewUser(user: User) {
        // Tapping the current user does nothing.
        if (user.id == accountManager.accountId()) return
        navigatorFactory.userNavigator(prayer.current.status == PrayerStatus.ACTIVE, user, group).push(PushHandler())
    }

    /**
     * Only the edits change here; nothing is saved until done is tapped. The menu is recomputed
     * because the prayer may now be dirty.
     */
    override fun onPrayerForSelected(prayerFor: PrayerFor, prayerForUsers: List<User>) {
        editedPrayerFor = prayerFor
        editedPrayerForUsers = prayerForUsers
        refresh()
        updateMenu()
    }

    /**
     * The relay already holds the change, so only the done menu needs checking.
     */
    override fun onPrayerImageAdded() = updateMenu()

    override fun onPrayerImageDeleted() = updateMenu()

    /**
     * Only the done item is handled here; every other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.done -> {
            savePrayer()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Takes the edits as they are when done is tapped. Who the prayer is for is sent only for
     * group prayers, and null otherwise.
     */
    private fun savePrayer() {
        view?.hideKeyboard()
        val current = prayer.current
        val isGroupPrayer = current.type == PrayerType.GROUP
        val title = editedTitle.current
        val description = editedDescription.current
        val images = prayerImages.current
        val prayerFor = if (isGroupPrayer) editedPrayerFor ?: PrayerFor.NONE else null
        val users = if (isGroupPrayer) editedPrayerForUsers else null

        // A modal progress display stays up until the request ends.
        val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        // Offline, the edit is queued and still counts as saved.
        networkService.updatePrayer(current, title, description, images, prayerFor, users)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe({
                    hud.dismiss()
                    // When not closing, the screen takes the saved values right away instead of
                    // waiting for the database.
                    if (dismissOnEdit) {
                        close()
                    } else {
                        editingText?.clearFocus()
                        // Storing the saved users and the copied prayer makes `isDirty` false
                        // again, so the done menu disappears. Users without a remote or local id
                        // are left out of the matching id list.
                        prayerForUsers = users ?: prayerForUsers
                        prayer.current = current.copy(title = title, description = description, images = images,
                                prayerFor = prayerFor ?: current.prayerFor,
                                prayerForIds = users?.mapNotNull { it.id } ?: current.prayerForIds,
                                prayerForLocalIds = users?.mapNotNull { it._id } ?: current.prayerForLocalIds)
                        refresh()
                        updateMenu()
                    }
                }, { hud.setError(activity, it).transform() })
    }

    /**
     * Opens the share screen for the prayer as it is now.
     */
    private fun sharePrayer() {
        navigatorFactory.sharePrayerNavigator(prayer.current).push(PushHandler())
    }

    /**
     * As in the prayer list: when others are told of the answer, the user confirms first.
     */
    private fun markAnswered() {
        // The confirmation's fonts need the view's context, so nothing happens without a view.
        val views = views ?: return
        val current = prayer.current

        // Captures the prayer as it was when the button was tapped.
        val answeredAction: () -> Unit = {
            val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            networkService.markPrayerAnswered(current)
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(scopeProvider)
                    .subscribe({
                        // On success the progress display turns into an answered notice that
                        // closes by itself.
                        hud.setIcon(theme.current.getPrayerAnsweredIcon())
                                .setTitle("THIS PRAYER WAS ANSWERED!")
                                .setAutoDismissing(true)
                                .transform()
                    }, { hud.setError(activity, it).transform() })
        }

        // Needs a confirmation whenever others will be told: group and feed prayers always, and
        // the user's own prayers when shared with anyone. The shared-with lookup blocks on the
        // calling thread.
        if (current.type == PrayerType.GROUP || current.type == PrayerType.FEED || current.loadSharedWithBlocking(db).isNotEmpty()) {
            val message = when (current.type) {
                PrayerType.GROUP -> "Everyone in your group will be notified that this prayer has been answered."
                PrayerType.FEED -> "Everyone following your feed will be notified that this prayer has been answered."
                else -> "Everyone you have shared this prayer with will be notified that this prayer has been answered."
            }
            PopupAlertController().setIcon(theme.current.getHeadsUpIcon())
                    .setTitle(Spans("HEADS UP!",
                            Span.Font(views.context, R.font.brandon_text_medium_italic),
                            Span.TextSize(views.context, 20.5f)))
                    .setDetail(Spans(message,
                            Span.Font(views.context, R.font.brandon_text_regular_italic),
                            Span.TextSize(views.context, 16.5f)))
                    .setButtons(
                            PopupAlertController.Button("MARK AS ANSWERED", true, onClick = { answeredAction() }),
                            PopupAlertController.Button("or, NEVER MIND", false))
                    .setOpaque(true).present(popupRouter)
        } else {
            // A private prayer is answered at once, with no confirmation.
            answeredAction()
        }
    }

    /**
     * Nothing here changes `prayer.current`. The screen changes only when the stored prayer emits
     * a new value.
     */
    private fun markActive() {
        val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        networkService.markPrayerActive(prayer.current)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe({ hud.dismiss() }, { hud.setError(activity, it).transform() })
    }

    /**
     * As in the prayer list: group, feed and shared prayers need a confirmation naming who is
     * affected; others get a bottom sheet. The screen closes once the prayer is deleted.
     */
    private fun deletePrayer() {
        // The confirmation's fonts need the view's context.
        val views = views ?: return
        val current = prayer.current

        val deleteAction: () -> Unit = {
            val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            networkService.deletePrayer(current)
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(scopeProvider)
                    .subscribe({
                        // The database flow may also report the prayer gone and call `close`; the
                        // closing guard makes the second call do nothing.
                        hud.dismiss()
                        close()
                    }, { hud.setError(activity, it).transform() })
        }

        // Uses the same rule as answering: group, feed and shared prayers need a confirmation that
        // names who is affected.
        if (current.type == PrayerType.GROUP || current.type == PrayerType.FEED || current.loadSharedWithBlocking(db).isNotEmpty()) {
            val message = when (current.type) {
                PrayerType.GROUP -> "Deleting this prayer will remove it for everyone in this group."
                PrayerType.FEED -> "Deleting this prayer will remove it for everyone following this feed."
                else -> "Deleting this prayer will also remove it for people you’ve shared it with."
            }
            PopupAlertController().setIcon(R.drawable.ic_warning)
                    .setTitle(Spans(message,
                            Span.Font(views.context, R.font.brandon_text_medium_italic),
                            Span.TextSize(views.context, 20.5f)))
                    .setDetail(Spans("Are you sure you want to delete this prayer?",
                            Span.Font(views.context, R.font.brandon_text_regular_italic),
                            Span.TextSize(views.context, 16.5f)))
                    .setButtons(
                            PopupAlertController.Button("YES, DELETE THIS PRAYER", true, onClick = { deleteAction() }),
                            PopupAlertController.Button("or, NEVER MIND", false))
                    .setOpaque(true).present(popupRouter)
        } else {
            // A private prayer gets a bottom sheet, in which the cancel button has no action.
            BottomSheetDialog(views.context).show(R.string.delete_prayer_cap,
                    BottomSheetDialogButton(views.context.getString(R.string.delete), R.drawable.ic_delete_black_24dp) { deleteAction() },
                    BottomSheetDialogButton(views.context.getString(R.string.cancel), R.drawable.ic_cancel_black_24dp, null))
        }
    }

    /**
     * Needs the remote id. The unviewed notifications for this prayer are sent as one request, and
     * a failure is ignored.
     */
    private fun markNotificationsViewed() {
        val prayerId = prayer.current.id ?: return
        db.getListAsSingle(Notification::class.java, NotificationTable.unviewed(prayerId, ObjectType.PRAYER))
                .flatMap { networkService.markNotificationsViewed(it.map { notification -> notification.id }) }
                .subscribeIgnoringErrors()
    }

    // endregion

    // region Comments

    private fun loadCommentsIfNeeded() {
        // Runs at most once, and only for prayers that can have comments.
        if (commentsRequested || !hasComments) return
        commentsRequested = true
        // Read before the first page arrives, so later comments are marked new. `hasComments` has
        // already required the id, which makes `!!` hold.
        lastCommentView = db.getBlocking(CommentView::class.java, CommentViewTable.forPrayer(prayer.current.id!!))?.updatedAt
        loadComments(false)
    }

    /**
     * The server sends comments newest first, a page at a time; previous pages are older.
     */
    private fun loadComments(previous: Boolean) {
        // Each of the three values is required by the request, so a prayer missing one loads
        // nothing.
        val current = prayer.current
        val prayerId = current.id ?: return
        val ownerId = current.ownerId ?: return
        val ownerType = commentOwnerType ?: return
        // Requests for older comments are dropped while one is in flight or when no older page is
        // left.
        if (previous && (loadingPreviousComments || !hasMoreComments)) return

        if (previous) {
            loadingPreviousComments = true
        } else {
            commentsLoading = true
            commentLoadError = false
        }
        // Shows the spinner or the loading state of the older-comments row before the request goes
        // out.
        refresh()

        // The first page is requested with no timestamp, so the newest comments arrive first.
        networkService.getPrayerComments(prayerId, ownerId, ownerType, if (previous) nextCommentsTimestamp else null)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(commentRequestScope)
                .subscribe({ response ->
                    if (previous) loadingPreviousComments = false else commentsLoading = false
                    mergeComments(response.comments)
                    // Only the first page or an older one moves the cut-off for older pages.
                    if (previous || nextCommentsTimestamp == null) {
                        hasMoreComments = response.hasMore
                        nextCommentsTimestamp = response.nextTimestamp
                    }
                    refresh()
                    // After each page, a comment still being sought triggers the next older page
                    // from here.
                    scrollToRequestedPosition()
                }, {
                    // A failed older page only stops its loading state. A failed first page
                    // replaces the comments with the error row.
                    if (previous) loadingPreviousComments = false else {
                        commentsLoading = false
                        commentLoadError = true
                    }
                    refresh()
                })
    }

    /**
     * Comments already shown are replaced by the version given; the list stays oldest first.
     */
    private fun mergeComments(newComments: List<Comment>) {
        // For example, with [1 at t1, 2 at t2] held and [2' at t2, 3 at t3] arriving, the result
        // is [1, 2', 3]. Comments without an id are never replaced. Ties in time are ordered by
        // id.
        val newIds = newComments.mapNotNull { it.id }.toSet()
        comments = (comments.filter { !newIds.contains(it.id) } + newComments)
                .sortedWith(compareBy<Comment>({ it.createdAt }, { it.id }))
    }

    private fun replaceComment(comment: Comment) {
        // The comment keeps its position; only its content changes.
        comments = comments.map { if (it.id == comment.id) comment else it }
        refresh()
    }

    /**
     * If the thread's top comment is not loaded, the reply goes to the comment tapped.
     */
    private fun replyToComment(comment: Comment) {
        // Replies always go to the top-level comment of the thread.
        val thread = comment.parentCommentId?.let { parentId -> comments.firstOrNull { it.id == parentId } } ?: comment
        replyingTo = thread
        refresh()
        // Cancelling clears the reply mark. Posting clears it in `postComment` instead.
        showCommentInput(null, {
            replyingTo = null
            refresh()
        }) { postComment(it, thread.id) }
    }

    /**
     * Does nothing without an activity. The `false` argument disallows empty input, so an empty
     * comment cannot be posted.
     */
    private fun showCommentInput(prefill: String?, onCancel: (() -> Unit)?, onEntered: (String) -> Unit) {
        val activity = activity ?: return
        // Set on submit, so dismissing the dialog after posting does not also run the cancel
        // callback.
        var entered = false
        MaterialDialog.Builder(activity)
                .title(if (prefill != null) "Edit comment" else if (replyingTo != null) "Your reply" else "Add a comment")
                .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input(if (replyingTo != null) "Your reply…" else "Your comment…", prefill ?: "", false) { _, input ->
                    entered = true
                    onEntered(input.toString())
                }
                .positiveText(if (prefill != null) "SAVE" else "POST")
                .negativeText(R.string.cancel)
                .dismissListener { if (!entered) onCancel?.invoke() }
                .show()
    }

    /**
     * The new comment is merged in place and scrolled to without a highlight. The reply mark is
     * cleared whether the post succeeds or fails.
     */
    private fun postComment(text: String, parentCommentId: Long?) {
        val current = prayer.current
        val prayerId = current.id ?: return
        val ownerId = current.ownerId ?: return
        val ownerType = commentOwnerType ?: return

        val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        networkService.postPrayerComment(prayerId, ownerId, ownerType, text, parentCommentId)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(commentRequestScope)
                .subscribe({ response ->
                    hud.dismiss()
                    replyingTo = null
                    mergeComments(listOf(response.comment))
                    refresh()
                    scrollToComment(response.comment.id, false)
                }, {
                    hud.setError(activity, it).transform()
                    replyingTo = null
                    refresh()
                })
    }

    /**
     * Deleted comments offer nothing. Authors may edit and delete their own comments, moderators
     * may delete any, and with neither no sheet opens.
     */
    private fun showCommentOptions(comment: Comment) {
        val context = views?.context ?: return
        if (comment.isDeleted) return
        val isOwn = comment.userId == accountManager.accountId()
        val buttons = mutableListOf<BottomSheetDialogButton>()
        if (isOwn) {
            buttons += BottomSheetDialogButton("Edit comment", R.drawable.ic_feed_header_edit) { editComment(comment) }
        }
        if (isOwn || canModerateComments) {
            buttons += BottomSheetDialogButton("Delete comment", R.drawable.ic_delete_black_24dp) { deleteComment(comment) }
        }
        if (buttons.isEmpty()) return
        buttons += BottomSheetDialogButton(context.getString(R.string.cancel), R.drawable.ic_cancel_black_24dp, null)
        BottomSheetDialog(context).show("COMMENT", *buttons.toTypedArray())
    }

    /**
     * The dialog opens with the current text. Submitting the same text sends no request.
     */
    private fun editComment(comment: Comment) {
        val commentId = comment.id ?: return
        val current = prayer.current
        val prayerId = current.id ?: return
        val ownerId = current.ownerId ?: return
        val ownerType = commentOwnerType ?: return

        showCommentInput(comment.text, null) { text ->
            if (text == comment.text) return@showCommentInput
            val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            networkService.editPrayerComment(commentId, prayerId, ownerId, ownerType, text)
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(commentRequestScope)
                    .subscribe({ response ->
                        hud.dismiss()
                        // The response is given the owner type before it replaces the old comment.
                        replaceComment(response.comment.copy(ownerType = ownerType))
                    }, { hud.setError(activity, it).transform() })
        }
    }

    /**
     * The comment is marked deleted instead of removed, so its replies keep their thread.
     */
    private fun deleteComment(comment: Comment) {
        val current = prayer.current
        val prayerId = current.id ?: return
        val ownerId = current.ownerId ?: return
        val ownerType = commentOwnerType ?: return

        val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        networkService.deletePrayerComment(comment, prayerId, ownerId, ownerType)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(commentRequestScope)
                .subscribe({
                    hud.dismiss()
                    // Only after the server accepts the delete is the comment marked locally.
                    replaceComment(comment.copy(isDeleted = true))
                }, { hud.setError(activity, it).transform() })
    }

    /**
     * A null liked state counts as not liked, so the first tap likes.
     */
    private fun toggleLike(comment: Comment) {
        val commentId = comment.id ?: return
        val current = prayer.current
        val prayerId = current.id ?: return
        val ownerId = current.ownerId ?: return
        val ownerType = commentOwnerType ?: return
        val like = comment.likedByCurrentUser != true
        val accountId = accountManager.accountId()

        (if (like) networkService.likePrayerComment(commentId, prayerId, ownerId, ownerType)
        else networkService.unlikePrayerComment(commentId, prayerId, ownerId, ownerType))
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(commentRequestScope)
                .subscribe({
                    // The user is removed from the likers, then added back only when liking, so
                    // the list never holds them twice. The count cannot go below zero: an unlike
                    // with no count gives 0, and an unlike of 3 gives 2.
                    val likers = (comment.commentLikeUsers ?: listOf()).filter { it.id != accountId }
                    replaceComment(comment.copy(
                            commentLikeUsers = if (like) likers + CommentLikeUser(accountId) else likers,
                            likedByCurrentUser = like,
                            likeCount = maxOf(0, (comment.likeCount ?: 0) + if (like) 1 else -1)))
                }, { PopupAlertController().setError(activity, it).present(popupRouter) })
    }

    /**
     * Lists who loved a comment beside its heart while the heart is held.
     */
    private fun showLikers(show: Boolean, users: List<User>, anchor: View) {
        // Any open list is closed first, so releasing the heart, or holding another one, never
        // leaves two.
        likersPopup?.dismiss()
        likersPopup = null
        if (!show) return
        // The text is padded by 8 dp on every side.
        val padding = anchor.context.dpToPx(8f).toInt()
        val textView = TextView(anchor.context).apply {
            text = users.joinToString("\n") { it.displayName() }
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#CC000000"))
            setPadding(padding, padding, padding, padding)
        }
        likersPopup = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .also { it.showAsDropDown(anchor) }
    }

    /**
     * Scrolls to the comment asked for when the screen was opened, loading older pages until it is
     * found, or else to the comments when they were asked for.
     */
    private fun scrollToRequestedPosition() {
        // Waits for a view and the first comment page.
        if (views == null || commentsLoading || !hasComments) return
        val commentId = commentIdForScroll
        if (commentId != null) {
            // Once found, both requests are cleared and the comment is highlighted.
            if (comments.any { it.id == commentId }) {
                commentIdForScroll = null
                scrollToComments = false
                scrollToComment(commentId, true)
            } else if (hasMoreComments) {
                // The success handler of `loadComments` calls this again, so older pages keep
                // loading until the comment appears or none are left.
                loadComments(true)
            } else {
                // When the comment is in no page, the request is dropped, and the plain scroll to
                // the comments below may still apply.
                commentIdForScroll = null
            }
        }
        if (commentIdForScroll == null && scrollToComments) {
            scrollToComments = false
            // Scrolls to the separator that starts the comments section.
            val index = components.current.indexOfFirst { it is PrayerComponent.CommentsSeparator }
            if (index >= 0) scrollTo(index, false)
        }
    }

    private fun scrollToComment(commentId: Long?, highlight: Boolean) {
        // Does nothing when the comment has no row, such as before it is merged.
        val index = components.current.indexOfFirst { it is PrayerComponent.Comment && it.comment.id == commentId }
        if (index >= 0) scrollTo(index, highlight)
    }

    private fun scrollTo(index: Int, highlight: Boolean) {
        val recyclerView = views?.recyclerView ?: return
        // Posted so that it runs after the current main-thread work, such as the `refresh` just
        // made.
        recyclerView.post {
            (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(index, 0)
            if (highlight) {
                // The row's view may not be laid out yet, in which case `highlightRow` gets null.
                prayerAdapter?.highlightRow(index, recyclerView.findViewHolderForAdapterPosition(index)?.itemView)
            }
        }
    }

    // endregion
}
