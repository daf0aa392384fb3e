/*
 * Lets a group owner pick another member and hand group ownership to that member. When the context
 * becomes available, the group's members are read from the local database into a relay that feeds
 * a diffing list adapter. When the view is created, each row bind draws the member's name with an
 * owner badge or a selection check, and wires a tap that records the selection and shows the done
 * menu. Done opens a confirmation dialog, and confirming calls the network service behind a
 * progress popup. onContextAvailable must run before onViewCreated, because the adapter is built
 * there.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.cloversites.echo.R
import com.misaren.adapters.RxDiffRecyclerViewAdapter
import com.misaren.datamodel.Group
import com.misaren.datamodel.User
import com.misaren.db.GroupUserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerTransferOwnershipBinding
import com.misaren.echoprayer.databinding.RowGroupMemberBinding
import com.misaren.extensions.bindTo
import com.misaren.extensions.current
import com.misaren.extensions.getListAsFlowable
import com.misaren.networking.NetworkService
import com.misaren.util.ControllerArg
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.util.placeholderList
import com.misaren.util.setCompoundDrawablesPngCompat
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

class TransferOwnershipController : BaseInjectedController<ControllerTransferOwnershipBinding>() {

    override val title: String
        get() = "Transfer Ownership"

    companion object {
        fun instance(group: Group, ownerId: Long): TransferOwnershipController {
            return TransferOwnershipController().apply {
                this.group = group
                this.ownerId = ownerId
            }
        }
    }

    /**
     * Set only through instance(); the member query, the owner badge and the transfer request all
     * read these two values.
     */
    private var group: Group by ControllerArg(ObjectArgSerializer(Group::class.java))
    private var ownerId: Long by ControllerArg()
    /**
     * Stays null until a non-owner row is tapped, and confirmTransfer does nothing while it is
     * null.
     */
    private var selectedUser: User? = null

    /**
     * Starts with placeholderList() so the adapter has a list before the first query result
     * arrives; the relay replays the latest list to each new subscriber.
     */
    private val users = BehaviorRelay.createDefault<List<User>>(placeholderList())
    private var userAdapter: RxDiffRecyclerViewAdapter<RxDataBindingViewHolder<RowGroupMemberBinding>, User>? = null

    private val networkService: NetworkService by inject { networkService }
    private val db: StorIOSQLite by inject { db }

    override val layoutResId: Int = R.layout.controller_transfer_ownership

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        theme.current = Theme.DarkGreen(true)

        // Results are moved to the main thread before they reach the relay, and the subscription
        // ends with scopeProvider.
        db.getListAsFlowable(User::class.java,
                GroupUserTable.userQuery(group._id, group.id)
        )
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .bindTo(users)

        userAdapter = RxDiffRecyclerViewAdapter(users, this,
                RxDataBindingViewHolder.factory(R.layout.row_group_member))
    }

    override fun onViewCreated(view: View, views: ControllerTransferOwnershipBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // Without an adapter from onContextAvailable, no row binding or list setup takes place.
        val adapter = userAdapter ?: return
        adapter.viewBindingSubject
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe { data ->
                    val (viewHolder, _, user) = data
                    viewHolder.views.tvGroupMember.text = user.displayName()
                    // The owner gets a badge, the picked member a check mark
                    when {
                        // The owner test runs first, so the owner row shows the badge even if it
                        // matches the selection; the else branch clears drawables left on recycled
                        // rows.
                        user.id == ownerId -> viewHolder.views.tvGroupMember.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_badge_group_owner_purple, 0)
                        // Selection is matched on _id, not id. Example: with ownerId 7 and a
                        // selected user whose _id is 12, the row with id 7 gets the badge, the row
                        // with _id 12 gets the tinted check, and every other row is cleared.
                        user._id == selectedUser?._id -> viewHolder.views.tvGroupMember.setCompoundDrawablesPngCompat(ContextCompat.getColor(view.context, theme.current.accentColorResId), 0, 0, R.drawable.ic_check_tintable, 0)
                        else -> viewHolder.views.tvGroupMember.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    // Taps on the owner row are ignored; notifyDataSetChanged rebinds every row so
                    // the previous check mark is removed.
                    viewHolder.views.root.setOnClickListener {
                        if (user.id != ownerId) {
                            setMenu(R.menu.done)
                            selectedUser = user
                            adapter.notifyDataSetChanged()
                        }
                    }
                }

        with(views.recyclerView) {
            setHasFixedSize(true)
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(context, theme.current))
            this.adapter = adapter
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the done item is handled here; every other item goes to the base class.
            R.id.done -> {
                confirmTransfer()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun transferOwnership(user: User) {
        val connectingPopup = PopupAlertController()
                .setIsProgressHud(true)
                .present(popupRouter)

        // Sends both the selected member's _id and id. On success the popup closes and this
        // controller is popped; on failure the same popup shows the error.
        networkService.transferGroupOwnership(group, user._id, user.id)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    connectingPopup.dismiss()
                    router.popController(this@TransferOwnershipController)
                }, { throwable ->
                    connectingPopup.setError(activity, throwable).transform()
                })
    }

    private fun confirmTransfer() {
        // Returns without a dialog when there is no activity or no member has been selected.
        val currentActivity = activity ?: return
        val user = selectedUser ?: return

        MaterialDialog.Builder(currentActivity)
                .title("Are you sure you want to transfer ownership of the group \"${group.name}\" to ${user.displayName()}?")
                .content("Once transferred, ownership assignment will no longer be yours.")
                .negativeText(R.string.cancel)
                .positiveText(R.string.transfer)
                .onPositive { _, _ -> transferOwnership(user) }
                .show()
    }
}
