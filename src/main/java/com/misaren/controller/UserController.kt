/*
 * Shows one person as a four-row list, with a name header, a name row, an email header and an
 * email row, and sends mute, unmute, block and remove requests to the network service. The isMuted
 * relay, seeded from account settings in onContextAvailable, rebuilds the rows into
 * userComponents, which the adapter reads. onViewCreated then attaches that adapter and the bottom
 * buttons. Each action runs through confirm or the settings sheet, then through runWithProgress.
 * On success it either flips isMuted or pops this controller.
 */
package com.misaren.controller

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cloversites.echo.R
import com.misaren.adapters.UserAdapter
import com.misaren.adapters.UserComponent
import com.misaren.controller.PopupAlertController.Button
import com.misaren.datamodel.Group
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.User
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerUserBinding
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.show
import com.misaren.util.ControllerArg
import com.misaren.util.OptionalObjectArgSerializer
import com.misaren.util.Span.Font
import com.misaren.util.Span.TextSize
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.widget.BottomButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.autoDispose
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * One person: a group member (with the group), a feed follower (with the subscription) or a
 * prayer's sharer. Shows the name and email, and offers muting, blocking and, to a group's owner
 * or a feed's moderator, removal.
 */
class UserController : BaseInjectedController<ControllerUserBinding>() {

    /**
     * Either user or subscription must be non-null, because person dereferences subscription when
     * user is null.
     */
    companion object {
        /**
         * forActive names the list the person was opened from; it does not change this screen.
         */
        @Suppress("UNUSED_PARAMETER")
        fun instance(forActive: Boolean, user: User?, group: Group?, subscription: Subscription?) =
            UserController().apply {
                this.user = user
                this.group = group
                this.subscription = subscription
            }
    }

    /**
     * Each argument goes through ControllerArg with an optional serializer, so any of the three
     * may be null.
     */
    private var user by ControllerArg<User?>(OptionalObjectArgSerializer(User::class.java))
    private var group by ControllerArg<Group?>(OptionalObjectArgSerializer(Group::class.java))
    private var subscription by ControllerArg<Subscription?>(OptionalObjectArgSerializer(Subscription::class.java))

    override val title = "User"
    override val layoutResId = R.layout.controller_user

    private val networkService by inject { networkService }
    private val connectivityHandler by inject { connectivityHandler }
    private val accountManager by inject { accountManager }

    /**
     * Starts as an empty list, but the subscription in onContextAvailable replaces it straight
     * away, since a BehaviorRelay replays its current value.
     */
    private val userComponents = BehaviorRelay.createDefault(listOf<UserComponent>())
    private val isMuted = BehaviorRelay.createDefault(false)
    /**
     * Stays null until onContextAvailable, and onViewCreated hands this value to the RecyclerView.
     */
    private var userAdapter: UserAdapter? = null

    /**
     * A follower has no User of its own, so one is made from the subscription.
     */
    private val person: User
        get() = user ?: subscription!!.let { User(null, it.userId, null, null, it.userEmail) }

    /**
     * Tries the user's display name first, then a non-empty subscription full name, then the
     * email. For example, a follower whose userFullName is "" shows their email.
     */
    private val name: String
        get() = user?.displayName() ?: subscription?.userFullName?.takeIf { it.isNotEmpty() } ?: person.email

    /**
     * Compares against the signed-in account, so both the menu and the bottom buttons are hidden
     * on one's own profile.
     */
    private val isSelf: Boolean
        get() = person.id == accountManager.account?.id

    override val menuResId: Int?
        get() = if (isSelf) null else R.menu.settings

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // Set before the adapter is built and before the divider decoration reads theme.current in
        // onViewCreated.
        theme.current = Theme.DarkGreen(forEditing = true)

        // If there are no settings, or the id is not in mutedUserIds, the person counts as
        // unmuted.
        isMuted.current = accountManager.settings?.mutedUserIds?.contains(person.id) ?: false
        // Every muted value, including the replayed first one, rebuilds all four rows so the name
        // row shows the current muted state.
        isMuted.autoDispose(scopeProvider).subscribe { userComponents.current = userComponents(it) }

        // The adapter watches the relay directly and calls copy with the text of a tapped row.
        userAdapter = UserAdapter(theme, userComponents, this) { copy(it) }
    }

    override fun onViewCreated(view: View, views: ControllerUserBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        views.recyclerView.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(context, theme.current))
            adapter = userAdapter
        }

        // Runs after the list is set up, because the buttons need the bound views.
        configureBottomButtons()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.settings -> {
                onSettingsClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The admin flag comes only from a subscription, so a group member's name row always passes
     * false.
     */
    private fun userComponents(isMuted: Boolean): List<UserComponent> = listOf(
        UserComponent.Header("NAME"),
        UserComponent.Name(name, isMuted, subscription?.isAdmin ?: false),
        UserComponent.Header("EMAIL"),
        UserComponent.SingleLine(person.email, true, true)
    )

    private fun copy(text: String) {
        // Without an activity or clipboard service it returns without copying and without showing
        // the popup.
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
        PopupAlertController().setIcon(R.drawable.ic_check_black_24dp)
            .setTitle("COPIED")
            .setAutoDismissing(true)
            .present(popupRouter)
    }

    // region Actions

    private fun onSettingsClicked() {
        // The connection check comes first, so offline users see the connection popup and never
        // the sheet.
        if (!connectivityHandler.isNetworkConnected.current) {
            PopupAlertController.handleConnectionRequired(popupRouter)
            return
        }
        val views = views ?: return

        // Only one of mute or unmute appears, chosen from the relay's current value. The cancel
        // button has a null action.
        BottomSheetDialog(views.context).show(
            R.string.user_settings_cap,
            if (isMuted.current) {
                BottomSheetDialogButton("Unmute this user", R.drawable.ic_notifications_black_24dp) {
                    // isMuted changes only after the server succeeds, which in turn rebuilds the
                    // rows through the subscription.
                    runWithProgress(networkService.unmuteUser(person.id)) { isMuted.current = false }
                }
            } else {
                BottomSheetDialogButton("Mute this user", R.drawable.ic_notifications_off_black_24dp) {
                    runWithProgress(networkService.muteUser(person.id)) { isMuted.current = true }
                }
            },
            BottomSheetDialogButton("Block this user", R.drawable.ic_block_black_24dp) { blockUser() },
            BottomSheetDialogButton(views.context.getString(R.string.cancel), R.drawable.ic_cancel_black_24dp, null)
        )
    }

    private fun blockUser() {
        confirm(
            "BLOCK ${name.uppercase()}",
            "You can unblock this person later in Settings.",
            "BLOCK USER"
        ) {
            // Blocking sends the whole person. On success this screen leaves the stack.
            runWithProgress(networkService.blockUser(person)) { router.popController(this) }
        }
    }

    private fun removeFromGroup(group: Group) {
        confirm(
            "REMOVE ${name.uppercase()} FROM THIS GROUP",
            "They will no longer see this group's prayers and messages.",
            "REMOVE FROM GROUP"
        ) {
            // Sends the person's _id, id and email together with the group.
            runWithProgress(networkService.removeUserFromGroup(person._id, person.id, person.email, group)) {
                router.popController(this)
            }
        }
    }

    private fun removeFromFeed(subscription: Subscription) {
        confirm(
            "REMOVE ${name.uppercase()} FROM THIS FEED",
            "They will no longer follow this feed.",
            "REMOVE FROM FEED"
        ) {
            // Uses the subscription's own userId and feedId rather than person.
            runWithProgress(networkService.removeUserFromFeed(subscription.userId, subscription.feedId)) {
                router.popController(this)
            }
        }
    }

    private fun confirm(title: String, detail: String, buttonTitle: String, action: () -> Unit) {
        // When the view is gone, no popup appears and the action never runs.
        val views = views ?: return
        PopupAlertController().setIcon(R.drawable.ic_warning)
            .setTitle(Spans(title, Font(views.context, R.font.brandon_text_medium_italic), TextSize(views.context, 20.5f)))
            .setDetail(Spans(detail, Font(views.context, R.font.brandon_text_regular_italic), TextSize(views.context, 16.5f)))
            .setButtons(
                Button(buttonTitle, true, onClick = action),
                Button("or, NEVER MIND", false)
            ).setOpaque(true).present(popupRouter)
    }

    /**
     * Shows a progress popup, then observes the request on the main thread, scoped to this
     * controller's lifetime.
     */
    private fun runWithProgress(single: Single<Unit>, onSuccess: () -> Unit) {
        val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        single.observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe({
                // The popup is dismissed before onSuccess runs, so a pop of the controller happens
                // with no popup left open.
                hud.dismiss()
                onSuccess()
            }) {
                // On failure the same popup is given the error and transformed rather than
                // dismissed, and onSuccess does not run.
                hud.setError(activity, it).transform()
            }
    }

    // endregion

    private fun configureBottomButtons() {
        val views = views ?: return
        // Clearing first keeps repeated calls from stacking buttons.
        views.bottomButtonLayout.removeAllViews()
        if (isSelf) return

        // Local copies let the click lambdas capture fixed non-null values.
        val group = group
        val subscription = subscription
        // The group owner's check comes first. If a group is given but the viewer is not its
        // owner, the code falls to the subscription branch, and with no subscription no button is
        // added.
        if (group != null && group.owner.remoteId == accountManager.account?.id) {
            views.bottomButtonLayout.addView(BottomButton(views.context, BottomButton.Position.ALONE_LARGE,
                R.drawable.ic_remove_delete_x, R.string.remove, clickListener = { removeFromGroup(group) }))
        } else if (subscription != null) {
            // A remove-from-feed button is added whenever a subscription is present.
            views.bottomButtonLayout.addView(BottomButton(views.context, BottomButton.Position.ALONE_LARGE,
                R.drawable.ic_remove_delete_x, R.string.remove, clickListener = { removeFromFeed(subscription) }))
        }
    }
}
