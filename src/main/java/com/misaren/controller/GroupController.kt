/*
 * Shows one group's name and members and offers the actions that fit the current account's role,
 * kept in step with the local database. onContextAvailable seeds the list, creates the adapter and
 * subscribes to a combined stream of the stored group, its members and the mute flag. Each
 * emission rebuilds the list components and bottom buttons. onViewCreated wires that adapter into
 * the layout and attaches its click and edit listeners. While isEditing is true, the toolbar shows
 * cancel/done, and database updates no longer overwrite the name being typed. Rename, mute, leave
 * and delete calls each show a progress HUD and are bound to the controller's lifecycle through
 * AutoDispose.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.cloversites.echo.R
import com.misaren.adapters.GroupAdapter
import com.misaren.adapters.GroupComponent
import com.misaren.datamodel.Group
import com.misaren.datamodel.User
import com.misaren.db.GroupTable
import com.misaren.db.GroupUserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerGroupBinding
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.errorOnNull
import com.misaren.extensions.getAsFlowable
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.dpToPx
import com.misaren.extensions.resources
import com.misaren.extensions.show
import com.misaren.extensions.showKeyboard
import com.misaren.util.AccountManager
import com.misaren.util.ControllerArg
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.widget.BottomButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose.autoDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class GroupController : BaseInjectedController<ControllerGroupBinding>() {
    companion object {
        /**
         * Builds a new controller and sets both arguments through their ControllerArg delegates.
         */
        fun instance(forActive: Boolean, group: Group): GroupController {
            return GroupController().apply {
                isForActive = forActive
                this.group = group
            }
        }
    }


    private var isForActive by ControllerArg<Boolean>()
    /**
     * The group is replaced with the latest stored copy on every successful emission of the
     * combined stream, so later reads of group see database changes.
     */
    private var group by ControllerArg<Group>(ObjectArgSerializer(Group::class.java))

    /**
     * The name shown in the Title row and edited there. It is seeded on first access from the
     * group's name. Database emissions overwrite it only while not editing, and onDoneEditing
     * compares it with group.name to decide whether a rename request is needed.
     */
    private val groupName by lazy(LazyThreadSafetyMode.NONE) { BehaviorRelay.createDefault(group.name) }

    private var groupAdapter: GroupAdapter? = null

    /**
     * Set by the adapter's editing listener and cleared by done or cancel; it picks the toolbar
     * menu and stops the stream from overwriting groupName.
     */
    private var isEditing = false


    /**
     * Cleared after the first edit, so the heads-up popup appears at most once per controller
     * instance.
     */
    private var needsGroupHeadsUp = true

    private val networkService by inject { networkService }
    private val connectivityHandler by inject { connectivityHandler }
    private val accountManager by inject { accountManager }
    private val db by inject { db }

    /**
     * Created without a value. It is filled in onContextAvailable before the combined stream
     * subscribes, and flipped only after a mute or unmute request succeeds.
     */
    private val isGroupMuted = BehaviorRelay.create<Boolean>()



    override val title = "Group"
    override val layoutResId = R.layout.controller_group
    override val menuResId = R.menu.settings

    override fun onViewCreated(view: View, views: ControllerGroupBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // The adapter is created in onContextAvailable; without it, no listeners, layout or
        // buttons are set up.
        val groupAdapter = groupAdapter ?: return
        groupAdapter.editingListener = { editText: EditText ->
            isEditing = true

            if(needsGroupHeadsUp) {
                // The keyboard is hidden and focus is moved off the field, so the popup is not
                // covered while the user reads it.
                view.hideKeyboard()
                view.requestFocus()
                needsGroupHeadsUp = false
                PopupAlertController()
                    .setIcon(R.drawable.ic_heads_up_light_purple)
                    .setTitle(view.context.getString(R.string.heads_up_cap))
                    .setDetail(view.context.getString(R.string.edit_group_heads_up))
                    .setButtons(PopupAlertController.Button(view.context.getString(R.string.got_it_cap), roundRect = true))
                    .setDismissBlock {
                        // After the popup is dismissed, focus and the keyboard return to the same
                        // field, and the toolbar switches to cancel/done.
                        editText.requestFocus()
                        editText.showKeyboard()
                        configureToolbar()
                    }
                    .present(popupRouter)
            } else {
                configureToolbar()
            }
        }
        // Member rows open that user's screen. The add-member row opens the user picker in
        // ADD_TO_GROUP mode, passing both the local and the remote group id.
        groupAdapter.clickListener = { component ->

            if (component is GroupComponent.Member) {
                views.root.hideKeyboard()
                navigatorFactory.userNavigator(isForActive, component.user, group).push(PushHandler())
            } else if (component is GroupComponent.AddMember) {
                views.root.hideKeyboard()
                navigatorFactory.selectUserNavigator(SelectUserController.ViewType.ADD_TO_GROUP, group._id, group.id).push(PushHandler())
            }
        }

        views.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(context, theme.current))
            adapter = groupAdapter
        }

        // Sets the buttons from the group argument; they are rebuilt again on each stream
        // emission.
        configureBottomButtons()
    }

    /**
     * Holds the list the adapter shows and is seeded before the database answers. For example, a
     * non-owner seed is Header, Title, MembersHeader(0), AddMember, OnlyOwnerPermission.
     */
    private val groupComponents = BehaviorRelay.create<List<GroupComponent>>()

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        groupComponents.current = groupComponents(accountManager, group, emptyList(), false)
        theme.current = Theme.DarkGreen(true)

        // The group counts as muted only if the stored settings list contains its remote id;
        // missing settings give false.
        isGroupMuted.current = accountManager.settings?.mutedGroupIds?.contains(group.id) ?: false

        // combineLatest emits only after all three sources have produced a value. It then re-emits
        // whenever the group row, its member list or the mute flag changes. The group query uses
        // the local _id, which must be non-null here.
        Flowable.combineLatest(
            db.getAsFlowable(Group::class.java,
                GroupTable.idQuery(group._id!!)
            ).errorOnNull(),
            db.getListAsFlowable(User::class.java,
                GroupUserTable.userQuery(
                    group._id,
                    group.id
                )
            ),
            isGroupMuted.toFlowable(BackpressureStrategy.LATEST),
            CombineTriple()
        ).doOnNext { (group) ->
            if (!isEditing) {
                // Skipped while editing, so a database update does not replace text the user is
                // typing.
                groupName.current = group.name
            }
        }.map { (group, members, isGroupMuted) ->
            Pair(group, groupComponents(accountManager, group, members, isGroupMuted))
        }
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(autoDisposable(scopeProvider))
        .subscribe({ (group, components) ->
            this.group = group
            groupComponents.current = components
            configureBottomButtons()
        }, {
            // An error from the combined stream closes this screen.
            router.popController(this)
        })

        // The adapter reads from the groupComponents relay, so it follows each list published
        // above.
        groupAdapter = GroupAdapter(theme, groupComponents, this)
    }


    // Host methods

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.done -> {
                onDoneEditing()
                true
            }
            R.id.cancel -> {
                onCancelEditing()
                true
            }
            R.id.settings -> {
                onSettingsClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun handleBack(): Boolean {
        // The keyboard is hidden before the default back handling runs.
        views?.root?.hideKeyboard()
        return super.handleBack()
    }


    /**
     * The editing state and toolbar are reset before the view check, so the menu switches back
     * even without a view.
     */
    private fun onDoneEditing() {
        isEditing = false
        configureToolbar()
        val view = view ?: return
        view.hideKeyboard()
        view.requestFocus()

        val name = groupName.current

        // If the name is unchanged, a completed Single skips the network call. For example, text
        // "Choir" on group "Choir" sends nothing, while "Choir 2" sends a copy of the group with
        // the new name.
        val updateGroupSingle = if (name == group.name) {
            Single.just(Unit)
        } else {
            networkService.updateGroupName(group.copy(name = name))
        }

        // The HUD is dismissed on success. On failure it turns into an error display.
        val hudController = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        updateGroupSingle
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(scopeProvider))
            .subscribe({
                hudController.dismiss()
            }) { error ->
                hudController.setError(activity, error).transform()
            }
    }

    private fun onCancelEditing() {
        isEditing = false
        configureToolbar()
        val view = view ?: return
        view.hideKeyboard()
        view.requestFocus()
        // Editing changes are discarded by restoring the relay to the group's last stored name.
        groupName.current = group.name
    }

    private fun onSettingsClicked() {
        // Check for internet connectivity
        if (!connectivityHandler.isNetworkConnected.current) {
            PopupAlertController.handleConnectionRequired(popupRouter)
            return
        }

        // If there is no group id it has not synced so we can't do anything yet just show an alert that we are working on syncing
        if (group.id == null) {
            PopupAlertController.presentSyncingOfflineAlert(popupRouter)
            return
        }

        val views = views ?: return

        // The icon and label show the action that will happen, which is the opposite of the
        // current state. A muted group offers unmute.
        val muteNotificationDrawable = if (isGroupMuted.current) {
             R.drawable.ic_notifications_black_24dp
        }  else {
            R.drawable.ic_notifications_off_black_24dp
        }

        val muteNotificationText = if (isGroupMuted.current) {
            R.string.unmute_all_notifications
        }  else {
            R.string.mute_all_notifications
        }


        // If the current User is the owner show owner buttons
        if (accountManager.account?.id == group.owner.remoteId) {
            BottomSheetDialog(views.context).show(
                R.string.settings_cap,
                BottomSheetDialogButton(
                    views.context.getString(R.string.link_gorup),
                    R.drawable.ic_pin
                ) {
                    navigatorFactory.linkToOrganizationNavigator(false, group.id!!)
                        .push(PushHandler())
                },
                BottomSheetDialogButton(
                    views.context.getString(muteNotificationText),
                    muteNotificationDrawable
                ) {

                    val hudController =
                        PopupAlertController().setIsProgressHud(true).present(popupRouter)
                    // The request is chosen from the state at click time. The flag flips only
                    // after success, so a failure leaves it unchanged. The flip re-emits through
                    // combineLatest and rebuilds the Title row with the new muted value.
                    val singleBlock = if (isGroupMuted.current) {
                        networkService.unmuteGroup(group.id)
                    } else {
                        networkService.muteGroup(group.id)
                    }
                    singleBlock
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(autoDisposable(scopeProvider))
                        .subscribe({
                            isGroupMuted.current = !isGroupMuted.current
                            hudController.dismiss()
                        }) { error ->
                            error.printStackTrace()
                            hudController.setError(activity, error).transform()
                        }
                },
                BottomSheetDialogButton(
                    views.context.getString(R.string.cancel),
                    R.drawable.ic_cancel_black_24dp,
                    null
                )
            )
        }
        // If the current login account is not the owner show only the mute and cancel buttons
        else {
            // Same mute logic as the owner's sheet, without the link button.
            BottomSheetDialog(views.context).show(
                R.string.settings_cap,
                BottomSheetDialogButton(
                    views.context.getString(muteNotificationText),
                    muteNotificationDrawable
                ) {

                    val hudController =
                        PopupAlertController().setIsProgressHud(true).present(popupRouter)
                    val singleBlock = if (isGroupMuted.current) {
                        networkService.unmuteGroup(group.id)
                    } else {
                        networkService.muteGroup(group.id)
                    }
                    singleBlock
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(autoDisposable(scopeProvider))
                        .subscribe({
                            isGroupMuted.current = !isGroupMuted.current
                            hudController.dismiss()
                        }) { error ->
                            error.printStackTrace()
                            hudController.setError(activity, error).transform()
                        }
                },
                BottomSheetDialogButton(
                    views.context.getString(R.string.cancel),
                    R.drawable.ic_cancel_black_24dp,
                    null
                )
            )
        }
    }

    /**
     * The menu follows isEditing: cancel/done while editing, settings otherwise.
     */
    private fun configureToolbar() {
        if (isEditing) {
            setMenu(R.menu.cancel_done)
        } else {
            setMenu(R.menu.settings)
        }
    }



    // Members

    private fun leaveGroup() {
        // Asks for confirmation first. After removal succeeds, the HUD is dismissed and this
        // screen is popped.
        val activity = activity ?: return
        MaterialDialog.Builder(activity)
            .title("Are you sure you want to leave the group \"${group.name}\"?")
            .positiveText(R.string.leave_group)
            .onPositive { _, _ ->
                val controller = PopupAlertController().setIsProgressHud(true).present(popupRouter)

                networkService.removeCurrentUserFromGroup(group._id, group.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(autoDisposable(scopeProvider))
                    .subscribe({
                        controller.dismiss()
                        router.popController(this)
                    }) {
                        it.printStackTrace()
                        controller.setError(activity, it).transform()
                    }
            }
            .negativeText(R.string.cancel)
            .show()
    }


    // View

    private fun configureBottomButtons() {
        val views = views ?: return

        // Cleared first because this runs on every stream emission; otherwise buttons would pile
        // up.
        views.bottomButtonLayout.removeAllViews()

        // Owners get transfer and delete buttons; everyone else gets a single leave button.
        if (group.owner.remoteId == accountManager.account?.id) {

            views.bottomButtonLayout.addView(BottomButton(
                views.context,
                BottomButton.Position.ALONE_LARGE,
                null,
                textResId = R.string.transfer_ownership
            ) {
                transferGroup(group.owner.remoteId!!)
            })

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // An 8dp top margin separates the delete button from the transfer button above it.
            layoutParams.topMargin = views.resources.dpToPx(8f).toInt()

            views.bottomButtonLayout.addView(
                BottomButton(
                    views.context,
                    BottomButton.Position.ALONE_LARGE,
                    null,
                    textResId = R.string.delete_group
                ) {
                    deleteGroup(group.owner.remoteId!!)
                }, layoutParams
            )
        } else {
            views.bottomButtonLayout.addView(
                BottomButton(
                    views.context,
                    BottomButton.Position.ALONE_LARGE,
                    null,
                    textResId = R.string.leave_group
                ) {
                    leaveGroup()
                }
            )
        }

    }

    private fun transferGroup(ownerId: Long) {
        views?.root?.hideKeyboard()
        navigatorFactory.transferOwnershipNavigator(
            group,
            ownerId
        ).push(
            PushHandler()
        )
    }

    /**
     * Opens an opaque warning that offers transfer as an alternative. Choosing delete sends the
     * request and pops this screen on success.
     */
    private fun deleteGroup(ownerId: Long) {
        val activity = activity ?: return
        PopupAlertController()
            .setIcon(R.drawable.ic_warning)
            .setTitle(
                Spans(
                    "Deleting this group will remove this group and all prayers in it for every member.",
                    Span.Font(activity, R.font.brandon_text_medium_italic),
                    Span.TextSize(activity, 20.5f)
                )
            )
            .setDetail(
                Spans(
                    "(You can also transfer ownership and maintain the group and prayers for the rest of the members.)",
                    Span.Font(activity, R.font.brandon_text_regular_italic),
                    Span.TextSize(activity, 16.5f)
                )
            )
            .setOpaque(true)
            .setButtons(
                PopupAlertController.Button(
                    "TRANSFER OWNERSHIP",
                    roundRect = true,
                    onClick = { transferGroup(ownerId) }
                ),
                PopupAlertController.Button(
                    "DELETE THIS GROUP",
                    roundRect = true,
                    onClick = {
                        val controller =
                            PopupAlertController().setIsProgressHud(true).present(popupRouter)
                        networkService.deleteGroup(group._id, group.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(autoDisposable(scopeProvider))
                            .subscribe({
                                controller.dismiss()
                                router.popController(this)
                            }, {
                                it.printStackTrace()
                                controller.setError(activity, it).transform()
                            })
                    }
                ),
                PopupAlertController.Button("or, CANCEL", roundRect = false)
            ).present(popupRouter)
    }



    // Group Components

    fun groupComponents(
        accountManager: AccountManager,
        group: Group,
        users: List<User>,
        isMuted: Boolean
    ): List<GroupComponent> {
        // The order of the rows here is the order the adapter shows them. For example, an owner
        // with two members gets OwnerBanner, Header, Title, MembersHeader(2), Member, Member,
        // AddMember.
        val components = mutableListOf<GroupComponent>()

        val isOwner = accountManager.account?.id == group.owner.remoteId
        if (isOwner) {
            components.add(GroupComponent.OwnerBanner())
        }

        components.add(GroupComponent.Header("GROUP NAME"))
        // The Title row gets the shared groupName relay, not group.name, so edits and database
        // updates reach it through that relay.
        components.add(GroupComponent.Title(groupName, isOwner, isMuted))
        components.add(GroupComponent.MembersHeader(users.size))

        for (user in users) {
            // Missing ids count as -1 so that two missing ids never match
            val isOwnerMember = group.owner.remoteId == (user.id ?: -1L) || group.owner.localId == (user._id ?: -1L)
            // Each member is flagged if it matches the owner by remote or local id.
            components.add(GroupComponent.Member(user, isOwnerMember))
        }

        // Members are capped at 100. At 100 or more, the add row is replaced by a limit notice.
        if (users.size < 100) {
            // For example, 99 members still get the add row, while 100 get LimitReached instead.
            components.add(GroupComponent.AddMember())
        } else {
            components.add(GroupComponent.LimitReached())
        }

        if (!isOwner) {
            // Non-owners get a closing row about permissions that only the owner has.
            components.add(GroupComponent.OnlyOwnerPermission())
        }

        return components
    }
}
