/*
 * Shows one group's chat, with the rows rebuilt from local database queries each time comments,
 * users, group members or the fetched-earliest flag change; the adapter, the empty and progress
 * views and the scroll listener all read the resulting components relay. Network fetches are
 * subscribed only for their side effects; their results are discarded here, and the
 * fetched-earliest preference is read again after each one. Newer fetches run one at a time, and
 * any requests made during a fetch collapse into a single follow-up. Older pages are fetched when
 * the spinner row at the top scrolls into view. While the screen is attached, new-message pushes
 * for this group trigger a newer fetch.
 */
package com.misaren.controller

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.cloversites.echo.R
import com.misaren.adapters.GroupMessagingAdapter
import com.misaren.adapters.GroupMessagingComponent
import com.misaren.datamodel.Comment
import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupedNotification
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.User
import com.misaren.db.CommentTable
import com.misaren.db.GroupUserTable
import com.misaren.db.GroupedPushNotificationTable
import com.misaren.db.NotificationTable
import com.misaren.db.UserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerGroupMessagingBinding
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.CombinePair
import com.misaren.extensions.CombineQuadruple
import com.misaren.extensions.compatTinted
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.getDrawableCompat
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.getListBlocking
import com.misaren.extensions.gone
import com.misaren.extensions.hasFetchedEarliestMessagesForGroup
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.isSameDay
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putListAsSingle
import com.misaren.extensions.show
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.receiver.FcmListenerService
import com.misaren.util.ControllerArg
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.autoDispose
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A group's messages, oldest at the top. Older pages load when the list is scrolled to its top;
 * newer ones on attach and when a new-message push for this group arrives while it is shown.
 */
class GroupMessagingController : BaseInjectedController<ControllerGroupMessagingBinding>() {

    companion object {
        fun instance(group: Group) = GroupMessagingController().apply { this.group = group }

        /**
         * Sent as a message on its own by the heart button, flagged as emoji-only.
         */
        private const val HEART = "\u2764\uFE0F"

        /**
         * A message from the same sender within this time of the one before it is shown without
         * the name and timestamp.
         */
        private const val USER_INFO_GAP_MILLIS = 5 * 60 * 1000L
    }

    /**
     * Required. The title and every query read it, and when it has no server id, fetching, sending
     * and marking notifications viewed all return early.
     */
    private var group by ControllerArg<Group>(ObjectArgSerializer(Group::class.java))

    override val title: String
        get() = group.name
    override val layoutResId = R.layout.controller_group_messaging
    override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    private val networkService by inject { networkService }
    private val accountManager by inject { accountManager }
    private val db by inject { db }
    private val sharedPreferences by inject { sharedPreferences }

    /**
     * Display rows, rebuilt in full on every database emission.
     */
    private val components = BehaviorRelay.createDefault(listOf<GroupMessagingComponent>())
    /**
     * The group's members from the local database; the banner count follows them.
     */
    private val members = BehaviorRelay.createDefault(listOf<User>())
    /**
     * Mirrors the per-group preference. While it is false, a spinner row heads the list, and
     * reaching that row fetches an older page.
     */
    private val hasFetchedEarliest = BehaviorRelay.createDefault(false)
    /**
     * A relay because the progress and empty views combine it with the rows. It is also the guard
     * that keeps newer fetches to one at a time.
     */
    private val isFetchingNewer = BehaviorRelay.createDefault(false)
    /**
     * The scroll listener fires on every scroll step while row 0 is visible, so this flag keeps
     * older fetches to one at a time.
     */
    private var isFetchingOlder = false
    /**
     * Set when a newer fetch is asked for while one is running. Exactly one follow-up runs after
     * that fetch ends, however many requests came in.
     */
    private var needsNewerFetch = false

    /**
     * Created in onContextAvailable, so the same adapter is set on each new RecyclerView when the
     * view is recreated.
     */
    private var messagingAdapter: GroupMessagingAdapter? = null

    /**
     * Runs on the push service's thread. A new message for this group is fetched instead of being
     * shown as a system notification.
     */
    private val notificationInterceptor: (String, String, String, Map<String, String>) -> Boolean = { action, _, relatedObjId, _ ->
        val isForThisGroup = action == NotificationAction.NEW_GROUP_COMMENT.value && relatedObjId == group.id?.toString()
        if (isForThisGroup) {
            // The interceptor returns at once. The fetch is posted to the main thread, where the
            // relays and flags are read and written.
            AndroidSchedulers.mainThread().scheduleDirect { fetchNewerMessages() }
        }
        isForThisGroup
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(true)

        // Without a server id, -1 is used for the preference and the comment query.
        val groupId = group.id ?: -1L
        hasFetchedEarliest.current = sharedPreferences.hasFetchedEarliestMessagesForGroup(groupId)

        // combineLatest emits once every source has emitted, then again on any change. Each
        // emission replaces both the members and the whole row list.
        Flowable.combineLatest(
            db.getListAsFlowable(Comment::class.java, CommentTable.forGroup(groupId)),
            db.getListAsFlowable(User::class.java, UserTable.ALL_QUERY),
            db.getListAsFlowable(User::class.java, GroupUserTable.userQuery(group._id, group.id)),
            hasFetchedEarliest.toFlowable(BackpressureStrategy.LATEST),
            CombineQuadruple()
        ).observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe { (comments, users, groupUsers, hasFetchedEarliest) ->
                members.current = groupUsers
                components.current = messagingComponents(comments, users, groupUsers, hasFetchedEarliest)
            }

        messagingAdapter = GroupMessagingAdapter(components, this).apply {
            setNameOnClickListener { user ->
                views?.root?.hideKeyboard()
                navigatorFactory.userNavigator(true, user, group).push(PushHandler())
            }
            // Only message rows can handle a long click. Returning false for other rows, and for
            // messages not sent by the user, leaves the click unconsumed.
            setLongClickListener { component ->
                (component as? GroupMessagingComponent.Message)?.let { onMessageLongClicked(it) } ?: false
            }
            setItemInsertedListener { lastIndex, _, intoMessageList ->
                // A few rows added at the end follow the conversation; a whole page jumps to it.
                if (intoMessageList) {
                    views?.recyclerView?.smoothScrollToPosition(lastIndex)
                } else {
                    views?.recyclerView?.scrollToPosition(lastIndex)
                }
            }
        }
    }

    override fun onViewCreated(view: View, views: ControllerGroupMessagingBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        views.recyclerView.apply {
            // Stacking from the end keeps the newest messages by the input bar and keeps the rows
            // on screen in place when an older page is added above them.
            val linearLayoutManager = LinearLayoutManager(activity).apply { stackFromEnd = true }
            layoutManager = linearLayoutManager
            adapter = messagingAdapter
            // This also fires during the programmatic scrolls that follow inserts.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Row 0 is the spinner only until the earliest page has been fetched, so after
                    // that, scrolling to the top fetches nothing.
                    if (linearLayoutManager.findFirstVisibleItemPosition() == 0 &&
                        components.current.firstOrNull() is GroupMessagingComponent.Spinner) {
                        fetchOlderMessages()
                    }
                }
            })
        }

        // The text is trimmed, so whitespace-only input sends nothing and leaves the box as it is.
        views.btnSend.setOnClickListener {
            val text = views.editText.text.toString().trim()
            if (text.isNotEmpty()) {
                views.editText.setText("")
                sendMessage(text, false)
            }
        }
        // The heart is sent without touching the typed text.
        views.btnHeart.setOnClickListener { sendMessage(HEART, true) }

        // Started with the view and stopped in onViewDestroyed.
        views.progressBar.startAnimation()
        // The progress bar shows only while there are no rows and a newer fetch is running; the
        // empty view shows only while there are no rows and nothing is fetching. An empty list
        // with a fetch running therefore shows the progress bar and hides the empty view.
        Observable.combineLatest(components, isFetchingNewer, CombinePair())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(viewDestroyedLifecycleScopeProvider())
            .subscribe { (components, isFetchingNewer) ->
                views.progressBar.gone = components.isNotEmpty() || !isFetchingNewer
                views.emptyView.gone = components.isNotEmpty() || isFetchingNewer
            }

        // Both view subscriptions end with the view, while the relays they read live on for the
        // next view.
        members.observeOn(AndroidSchedulers.mainThread())
            .autoDispose(viewDestroyedLifecycleScopeProvider())
            .subscribe { setupBanner(it) }
    }

    override fun onViewDestroyed(view: View) {
        super.onViewDestroyed(view)
        views?.progressBar?.stopAnimation()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Registered before the fetch, so a push that arrives during it queues a follow-up through
        // needsNewerFetch.
        FcmListenerService.registerNotificationInterceptor(notificationInterceptor)
        fetchNewerMessages()
        markNotificationsViewed()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Paired with onAttach, so pushes are intercepted only while the screen is attached.
        FcmListenerService.unregisterNotificationInterceptor(notificationInterceptor)
    }

    override fun handleBack(): Boolean {
        views?.root?.hideKeyboard()
        return super.handleBack()
    }

    // region Fetching

    private fun fetchNewerMessages() {
        val groupId = group.id ?: return
        // A second request during a running fetch only sets the flag; the running fetch starts the
        // follow-up when it ends.
        if (isFetchingNewer.current) {
            needsNewerFetch = true
            return
        }
        isFetchingNewer.current = true

        // Everything after the newest message the server already has; the newest page when there
        // is none.
        val newest = db.getListBlocking(Comment::class.java, CommentTable.forGroup(groupId)).lastOrNull { it.id != null }
        // Rows without a server id, such as messages still being sent, are skipped when picking
        // the newest message, so a local row is never used as the starting point.
        networkService.fetchGroupMessages(groupId, null, newest?.createdAt)
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                isFetchingNewer.current = false
                hasFetchedEarliest.current = sharedPreferences.hasFetchedEarliestMessagesForGroup(groupId)
                markNotificationsViewed()
                // The follow-up reads the database again, so it starts after whatever this fetch
                // added.
                if (needsNewerFetch) {
                    needsNewerFetch = false
                    fetchNewerMessages()
                }
            }
            .autoDispose(scopeProvider)
            .subscribeIgnoringErrors()
    }

    private fun fetchOlderMessages() {
        val groupId = group.id ?: return
        if (isFetchingOlder) return
        // Paging back needs the oldest row with a server id. With no comments, or only unsent
        // ones, nothing is fetched.
        val oldest = db.getListBlocking(Comment::class.java, CommentTable.forGroup(groupId)).firstOrNull { it.id != null } ?: return
        isFetchingOlder = true

        // The oldest date goes in the position the newer fetch leaves null, and the newer fetch's
        // date is null here.
        networkService.fetchGroupMessages(groupId, oldest.createdAt, null)
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                isFetchingOlder = false
                hasFetchedEarliest.current = sharedPreferences.hasFetchedEarliestMessagesForGroup(groupId)
            }
            .autoDispose(scopeProvider)
            .subscribeIgnoringErrors()
    }

    /**
     * Marks the group's new-message notifications viewed, on the server and in the push
     * notification shown for the group.
     */
    private fun markNotificationsViewed() {
        val groupId = group.id ?: return
        // Unviewed new-message notifications for this group are marked on the server, and then the
        // matching grouped push rows are saved with isUnviewed false. Each step runs only after
        // the one before it succeeds, and an error ends the chain silently. The chain is not tied
        // to this screen.
        db.getListAsSingle(Notification::class.java, NotificationTable.unviewedOfAction(NotificationAction.NEW_GROUP_COMMENT, relatedId = groupId))
            .flatMap { networkService.markNotificationsViewed(it.map { notification -> notification.id }) }
            .flatMap { db.getListAsSingle(GroupedNotification::class.java, GroupedPushNotificationTable.unviewedOfAction(GroupedNotification.ACTION_NEW_GROUP_COMMENT, groupId)) }
            .flatMap { db.putListAsSingle(it.map { notification -> notification.copy(isUnviewed = false) }) }
            .subscribeIgnoringErrors()
        // The shown push for this group is cancelled straight away, without waiting for the server
        // calls.
        applicationContext?.let {
            NotificationManagerCompat.from(it).cancel(FcmListenerService.groupMessageNotificationId(groupId))
        }
    }

    // endregion

    // region Sending, editing and deleting

    private fun sendMessage(text: String, isEmojiOnly: Boolean) {
        val groupId = group.id
        // Messages go to the server's group, so a group that has not synced yet can't take any.
        if (groupId == null) {
            PopupAlertController.presentSyncingOfflineAlert(popupRouter)
            return
        }
        // Both ids start null, and the sender is the current account.
        val comment = Comment(null, null, accountManager.accountId(), text, Date(), groupId, ObjectType.GROUP, isEmojiOnly)
        postMessage(comment)
    }

    /**
     * Saves the message as a pending row, then posts it. The row then gets the server's id, or is
     * marked as failed. Not tied to this screen, so leaving it does not cancel the send.
     */
    private fun postMessage(comment: Comment) {
        // If the local save fails, the post is never made.
        db.putAsSingle(comment)
            .flatMap { networkService.postGroupMessage(comment, group.id) }
            .subscribeIgnoringErrors()
    }

    private fun onMessageLongClicked(message: GroupMessagingComponent.Message): Boolean {
        // Only the user's own messages get the action sheet.
        if (!message.isFromSelf) return false
        val views = views ?: return false
        val comment = message.message

        // A message that failed to send offers retry and delete; a sent one offers edit and
        // delete.
        val buttons = if (comment.hadErrorSending) {
            listOf(
                BottomSheetDialogButton("Try again", R.drawable.ic_arrow_enter_text) {
                    // The retry goes through the same save-then-post path, with the error flag
                    // cleared on a copy.
                    postMessage(comment.copy(hadErrorSending = false))
                },
                BottomSheetDialogButton("Delete message", R.drawable.ic_delete_black_24dp) { deleteMessage(comment) }
            )
        } else {
            listOf(
                BottomSheetDialogButton("Edit message", R.drawable.ic_feed_header_edit) { editMessage(comment) },
                BottomSheetDialogButton("Delete message", R.drawable.ic_delete_black_24dp) { deleteMessage(comment) }
            )
        }
        // The title is empty, and a cancel button with no action always comes last.
        BottomSheetDialog(views.context).show(
            "",
            *(buttons + BottomSheetDialogButton(views.context.getString(R.string.cancel), R.drawable.ic_cancel_black_24dp, null)).toTypedArray()
        )
        return true
    }

    private fun editMessage(comment: Comment) {
        val activity = activity ?: return
        // With autoDismiss off, both the input and negative callbacks dismiss the dialog
        // themselves.
        MaterialDialog.Builder(activity)
            .title("Edit message")
            .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            .input("Message", comment.text, false) { dialog, input ->
                dialog.dismiss()
                val text = input.toString().trim()
                // Empty or unchanged text makes no request.
                if (text.isNotEmpty() && text != comment.text) {
                    runWithProgress(networkService.editGroupMessage(comment, text, group.id))
                }
            }
            .autoDismiss(false)
            .positiveText(android.R.string.ok)
            .negativeText(android.R.string.cancel)
            .onNegative { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun deleteMessage(comment: Comment) {
        runWithProgress(networkService.deleteGroupMessage(comment, group.id))
    }

    /**
     * The progress HUD stays up until the request ends. On error it turns into the error message
     * instead of closing.
     */
    private fun runWithProgress(single: Single<Unit>) {
        val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        single.observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe({
                hud.dismiss()
            }) {
                hud.setError(activity, it).transform()
            }
    }

    // endregion

    // region View

    private fun setupBanner(groupUsers: List<User>) {
        val bannerView = views?.bannerView ?: return
        val context = bannerView.context
        // 1 gives "THERE IS 1 PERSON IN THIS GROUP", 4 gives "THERE ARE 4 PEOPLE IN THIS GROUP".
        val text = if (groupUsers.size == 1) "THERE IS 1 PERSON IN THIS GROUP" else "THERE ARE ${groupUsers.size} PEOPLE IN THIS GROUP"
        bannerView.tvBanner.text = Spans(text, Span.TextSize(context, 12.5f), Span.Font(context, R.font.brandon_text_light), Span.Color(Color.WHITE))
        bannerView.tvBanner.setCompoundDrawablesWithIntrinsicBounds(context.getDrawableCompat(R.drawable.ic_banner_group).compatTinted(ContextCompat.getColor(context, R.color.white)), null, null, null)
        // The right-hand banner text is cleared, so only the member count shows.
        bannerView.tvBannerRight.text = null
        bannerView.root.setOnClickListener {
            views?.root?.hideKeyboard()
            navigatorFactory.groupNavigator(true, group).push(PushHandler())
        }
    }

    /**
     * Messages oldest first, each day headed by a divider. The spinner at the top stands for the
     * older messages not fetched yet.
     */
    private fun messagingComponents(
        comments: List<Comment>,
        users: List<User>,
        groupUsers: List<User>,
        hasFetchedEarliest: Boolean
    ): List<GroupMessagingComponent> {
        val components = mutableListOf<GroupMessagingComponent>()
        // No comments gives no rows at all, not even the spinner. The empty view then shows, and
        // no older fetch can start.
        if (comments.isEmpty()) return components

        if (!hasFetchedEarliest) {
            components.add(GroupMessagingComponent.Spinner())
        }

        val accountId = accountManager.account?.id
        // With no settings loaded, no one counts as muted.
        val mutedUserIds = accountManager.settings?.mutedUserIds ?: listOf()
        var previous: Comment? = null
        for (comment in comments) {
            // Info is hidden only for the same sender within five minutes of the previous message.
            // From one user, 10:00 then 10:04 hides it, but 10:00 then 10:06 shows it.
            val userInfoHidden = previous != null && previous.userId == comment.userId &&
                    comment.createdAt.time - previous.createdAt.time < USER_INFO_GAP_MILLIS
            // A divider goes before the first message and wherever the calendar day changes. It
            // sits over user info unless that info is hidden, and the first message never has it
            // hidden.
            if (previous == null || !calendar(previous.createdAt).isSameDay(calendar(comment.createdAt))) {
                val text = dayText(comment.createdAt)
                components.add(
                    if (userInfoHidden) GroupMessagingComponent.DividerOverMessage(text)
                    else GroupMessagingComponent.DividerOverUserInfo(text)
                )
            }
            // The sender is null when not in the local users. Membership is checked against the
            // group's members, and being the sender is checked against the account id.
            components.add(
                GroupMessagingComponent.Message(
                    comment,
                    users.firstOrNull { it.id == comment.userId },
                    userInfoHidden,
                    mutedUserIds.contains(comment.userId),
                    groupUsers.any { it.id == comment.userId },
                    comment.userId == accountId
                )
            )
            previous = comment
        }
        return components
    }

    /**
     * Calendars use the device's default time zone, so day boundaries follow local time.
     */
    private fun calendar(date: Date): Calendar = Calendar.getInstance().apply { time = date }

    private fun dayText(date: Date): String {
        val day = calendar(date)
        val today = Calendar.getInstance()
        // Calendar.add rolls back across the start of a month or year, so the first of January
        // still finds the right yesterday.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        return when {
            // Other days show the weekday, month name, day and year, upper-cased in US English.
            day.isSameDay(today) -> "TODAY"
            day.isSameDay(yesterday) -> "YESTERDAY"
            else -> SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(date).uppercase(Locale.US)
        }
    }

    // endregion
}
