/*
 * Shows who a prayer is shared with and lets the user revoke sharing, either for one person or for
 * everyone at once. onContextAvailable binds a database-backed stream of the prayer's shared users
 * into a relay, maps it into list components and builds the adapter. onViewCreated then attaches
 * that adapter to the recycler view, so it relies on onContextAvailable having run first. Both
 * unshare paths ask for confirmation in a bottom sheet and show a progress popup during the
 * network call. They pop the controller when the relay's current list is empty, and active prayers
 * also get a trailing entry that leads to user selection or an upgrade prompt.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cloversites.echo.R
import com.misaren.adapters.SharedWithAdapter
import com.misaren.adapters.SharedWithComponent
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.User
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerSharedWithBinding
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.bindTo
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.show
import com.misaren.networking.IAPManager
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.ControllerArg
import com.misaren.util.ModalHandler
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.placeholderList
import com.misaren.util.PushHandler
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.widget.BottomButton
import com.misaren.widget.BottomButtonContainer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

class SharedWithController : BaseInjectedController<ControllerSharedWithBinding>() {
    companion object {
        /**
         * Sets prayer through its ControllerArg delegate before returning; onContextAvailable
         * reads prayer, so the controller should be created here rather than with the bare
         * constructor.
         */
        fun instance(prayer: Prayer): SharedWithController {
            val controller = SharedWithController()
            controller.prayer = prayer
            return controller
        }
    }

    override val layoutResId = R.layout.controller_shared_with

    private var prayer: Prayer by ControllerArg(ObjectArgSerializer(Prayer::class.java))
    private var userAdapter: SharedWithAdapter? = null
    override lateinit var title: String

    /**
     * Seeded with placeholderList() so the adapter has content before the database stream first
     * emits; its current value is also what the unshare callbacks check to decide whether to
     * close.
     */
    private val users = BehaviorRelay.createDefault<List<User>>(placeholderList())

    private val networkService: NetworkService by inject { networkService }
    private val accountManager: AccountManager by inject { accountManager }
    private val iapManager: IAPManager by inject { iapManager }
    private val db: StorIOSQLite by inject { db }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        theme.current = Theme.DarkGreen(true)

        // Answered prayers describe their sharing in the past tense; every other status gets the
        // plain title.
        title = if (prayer.status == PrayerStatus.ANSWERED) "Previously Shared With" else "Shared With"

        // Delivers database emissions on the main thread into the relay, and autoDispose ends the
        // subscription with the controller's scope.
        prayer.loadSharedWithAsFlowable(db)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .bindTo(users)

        // Each user is cast to the SharedWithComponent base type so that a Share entry can be
        // appended to the same list type below.
        var content = users.map { it.map { SharedWithComponent.User(it) as SharedWithComponent } }
        // Only active prayers offer a trailing "share" entry
        if (prayer.status == PrayerStatus.ACTIVE) {
            // For example, two shared users on an active prayer produce three rows: two users,
            // then one share entry.
            content = content.map { it.plus(SharedWithComponent.Share()) }
        }
        // Tapping a user row asks whether to unshare that user; tapping the share row branches on
        // subscription status.
        userAdapter = SharedWithAdapter(content, this) { component ->
            when (component) {
                is SharedWithComponent.User -> unshareWithUser(component.user)
                is SharedWithComponent.Share -> {
                    if (accountManager.isEchoPlusSubscriber()) {
                        // Opens user selection in share-prayer mode, passing both the _id and the
                        // id of the prayer.
                        navigatorFactory.selectUserNavigator(
                            SelectUserController.ViewType.SHARE_PRAYER,
                            prayer._id,
                            prayer.id
                        ).push(PushHandler())
                    } else {
                        navigatorFactory.echoPlusUpgradeNavigator().push(ModalHandler())
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, views: ControllerSharedWithBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // A single large button fills the bottom bar and offers to unshare with everyone.
        views.bottomButtonLayout.setButtons(BottomButtonContainer.Distribution.FILL_LARGEST, null,
                BottomButton(view.context, BottomButton.Position.ALONE_LARGE, null, R.string.unshare_with_everyone_cap) {
                    unshareWithEveryone()
                })

        views.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(context, theme.current))
            adapter = userAdapter
        }
    }

    private fun unshareWithUser(user: User) {
        // Returns without doing anything when no view is bound, since the dialog needs the view's
        // context.
        val views = views ?: return
        BottomSheetDialog(views.context).show(R.string.unshare_confirmation,
            BottomSheetDialogButton(views.context.getString(R.string.unshare), R.drawable.ic_remove_user_black_24dp) {
                // The progress popup is presented on popupRouter before the request; it is
                // dismissed on success or turned into an error display on failure.
                val controller = PopupAlertController().setIsProgressHud(true).present(popupRouter)
                networkService.unsharePrayerWithUser(prayer, user.email)
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(scopeProvider)
                    .subscribe({
                        controller.dismiss()
                        // Reads the relay's value at completion time; if no users remain, the
                        // controller removes itself from the router.
                        if (users.current.isEmpty()) {
                            router.popController(this)
                        }
                    }) { e ->
                        controller.setError(activity, e).transform()
                    }
            },
            BottomSheetDialogButton(views.context.getString(R.string.cancel), R.drawable.ic_cancel_black_24dp, null)
        )
    }

    /**
     * Same confirm, progress and close flow as unshareWithUser, but revokes sharing for all users
     * with a single call keyed by the prayer's _id and id.
     */
    private fun unshareWithEveryone() {
        val views = views ?: return
        BottomSheetDialog(views.context).show(R.string.unshare_confirmation,
            BottomSheetDialogButton(views.context.getString(R.string.unshare), R.drawable.ic_block_black_24dp) {
                val controller = PopupAlertController().setIsProgressHud(true).present(popupRouter)
                networkService.unsharePrayerWithEveryone(prayer._id, prayer.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(scopeProvider)
                    .subscribe({
                        controller.dismiss()
                        if (users.current.isEmpty()) {
                            router.popController(this)
                        }
                    }) { e ->
                        controller.setError(activity, e).transform()
                    }
            },
            BottomSheetDialogButton(views.context.getString(R.string.cancel), R.drawable.ic_cancel_black_24dp, null)
        )
    }
}
