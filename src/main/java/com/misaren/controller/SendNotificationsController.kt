/*
 * Shows a list of users, each with a check mark, and sends them notifications that the shared and
 * group prayers were prayed for. The companion `instance` stores the prayer ids and the users,
 * sorted by display name, as controller args. `onViewCreated` builds one row per user and selects
 * every user that has an id. Tapping a row updates `selectedUsers`, the button's alpha and its
 * singular or plural text. The send button calls `markPrayersPrayedFor` behind a progress popup.
 * Going back bumps a saved counter that decides when to ask about future prompts.
 */
package com.misaren.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import com.afollestad.materialdialogs.MaterialDialog
import com.cloversites.echo.R
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.User
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerSendNotificationsBinding
import com.misaren.echoprayer.databinding.RowSendNotificationUserBinding
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.util.ControllerArg
import com.misaren.util.IntPref
import com.misaren.util.ParcelableArrayListArgSerializer
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.Context

class SendNotificationsController() : BaseInjectedController<ControllerSendNotificationsBinding>() {

    override val layoutResId = R.layout.controller_send_notifications

    override val locksDrawer = true

    override val hasToolbar = false

    /**
     * Filled only by `instance`, which drops prayers whose id is null.
     */
    private var sharedPrayerIds by ControllerArg<List<Long>>()

    private var groupPrayerIds by ControllerArg<List<Long>>()

    private var users by ControllerArg<List<User>>(ParcelableArrayListArgSerializer())

    /**
     * Holds the ids of the checked users; a user with a null id can never be added.
     */
    private val selectedUsers = mutableListOf<Long>()

    private val networkService by inject { networkService }

    private val accountManager by inject { accountManager }

    /**
     * Stored as a preference, so the count carries over between screens and app runs.
     */
    private var timesAskedToSendNotifications by IntPref("timesAskedToSendNotifications", 0)

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.PrayNow()
    }

    override fun onViewCreated(view: View, views: ControllerSendNotificationsBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        for (user in users) {
            addUserRow(views.layoutPrayerFor, user)
        }
        // The list is cleared before refilling so that calling `onViewCreated` again for a new
        // view does not add duplicate ids; all rows start checked, matching this full selection.
        selectedUsers.clear()
        selectedUsers.addAll(users.filter { it.id != null }.map { it.id!! })

        views.btnSendNotification.setOnClickListener {
            // With nothing selected the tap does nothing; the dimmed alpha is only a visual hint.
            if (selectedUsers.isNotEmpty()) {
                // The progress popup is shown first and later turned in place into a success or
                // error popup by `transform()`.
                val controller = PopupAlertController()
                        .setIsProgressHud(true)
                        .present(popupRouter)

                networkService.markPrayersPrayedFor(selectedUsers, sharedPrayerIds, groupPrayerIds)
                        .observeOn(AndroidSchedulers.mainThread())
                        .autoDispose(scopeProvider)
                        .subscribe({
                            // The label uses the selection size at the time the response arrives.
                            val subtitle = if (selectedUsers.size > 1) "NOTIFICATIONS SENT" else "NOTIFICATION SENT"
                            controller.setIcon(R.drawable.ic_notification_sent)
                                    .setTitle(subtitle)
                                    .setAutoDismissing(true)
                                    .setDismissBlock {
                                        // Closing the success popup also removes this screen.
                                        router.popController(this@SendNotificationsController)
                                    }
                                    .transform()
                        }, {
                            controller.setError(activity, it).transform()
                        })
            }
        }

        // The close button's label joins two spans, each with its own italic font.
        views.btnClose.text = Spans(
                "or",
                Span.Font(views.context, R.font.brandon_text_regular_italic)
        ).appendSpans(
                Spans(
                        ", NOT THIS TIME",
                        Span.Font(views.context, R.font.brandon_text_medium_italic)
                )
        )

        views.btnClose.setOnClickListener {
            router.handleBack()
        }

        // Sets the first label to match the preselected count.
        setNotificationButtonText()
    }

    private fun addUserRow(layout: LinearLayout, user: User) {
        val binding = DataBindingUtil.inflate<RowSendNotificationUserBinding>(LayoutInflater.from(layout.context), R.layout.row_send_notification_user, layout, true)
        binding.tvTitle.text = user.displayName()
        binding.imgSelected.setImageResource(R.drawable.ic_check_pray_now)
        binding.root.setOnClickListener {
            // Rows for users without an id ignore taps.
            val userId = user.id ?: return@setOnClickListener
            if (selectedUsers.contains(userId)) {
                selectedUsers.remove(userId)
                binding.imgSelected.setImageResource(R.drawable.ic_check_pray_now_empty_dark)
                if (selectedUsers.isEmpty()) {
                    // The button is dimmed only when the last user is unchecked, and it returns to
                    // full opacity on the next check.
                    views?.btnSendNotification?.alpha = 0.5f
                }
            } else {
                selectedUsers.add(userId)
                binding.imgSelected.setImageResource(R.drawable.ic_check_pray_now)
                views?.btnSendNotification?.alpha = 1f
            }
            setNotificationButtonText()
        }
    }

    override fun handleBack(): Boolean {
        val settings = accountManager.settings
        val activity = this.activity

        // The counter goes up before the test, so the dialog appears on back presses 1, 6, 11 and
        // so on; for example, 6 % 5 == 1.
        timesAskedToSendNotifications++
        if (timesAskedToSendNotifications % 5 == 1 && settings != null && activity != null) {
            MaterialDialog.Builder(activity)
                    .title("Would you like to keep being asked to send notifications?")
                    .content("You can adjust this in Echo\u2019s Settings any time you want.")
                    .negativeText("Stop Asking")
                    .onNegative { _, _ ->
                        settings.askToSendPrayedForNotifications = false
                        // The local flag is set first, and the server update runs in the
                        // background with its errors ignored.
                        networkService.updateSettings(settings).subscribeIgnoringErrors()
                        router.popController(this)
                    }
                    .positiveText("Keep Asking")
                    .onPositive { _, _ ->
                        router.popController(this)
                    }
                    .show()
            // Returning true consumes the back press; each dialog button pops the screen itself.
            return true
        } else {
            return super.handleBack()
        }
    }

    private fun setNotificationButtonText() {
        // More than one user gives the plural text; zero or one gives the singular.
        if (selectedUsers.size > 1) {
            views?.btnSendNotification?.setText(R.string.send_notifications_cap)
        } else {
            views?.btnSendNotification?.setText(R.string.send_notification_cap)
        }
    }

    companion object {
        fun instance(users: List<User>, sharedPrayers: List<Prayer>, groupPrayers: List<Prayer>): SendNotificationsController {
            val controller = SendNotificationsController()
            controller.sharedPrayerIds = sharedPrayers.filter { it.id != null }.map { it.id!! }
            controller.groupPrayerIds = groupPrayers.filter { it.id != null }.map { it.id!! }
            // Sorting here sets the top-to-bottom order of the rows.
            controller.users = users.sortedBy { it.displayName() }.toMutableList()
            return controller
        }
    }

}
