/*
 * Shows the top-level settings screen as a list of rows and edits a working copy of the account's
 * settings, sending that copy to the server only when the user leaves. initComponents builds the
 * rows from that copy through relays returned by settingSubject, and the choice dialogs write the
 * picked value back into those relays. The list is rebuilt whenever the alias count crosses zero,
 * or when the blocked-users list has gained or lost all its entries by the time the screen returns
 * to the foreground. Done and back both go through popOnSave, which uploads the copy only if the
 * user is logged in and it differs from the stored settings. The dependency context registered in
 * onContextAvailable is removed in onContextUnavailable.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.WindowManager
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.cloversites.echo.R
import com.misaren.adapters.SettingsComponent
import com.misaren.datamodel.PrayerSortOrder
import com.misaren.datamodel.Settings
import com.misaren.db.AliasTable
import com.misaren.dependencyinjection.ActivityContext
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.SettingsModule
import com.misaren.dependencyinjection.inject
import com.misaren.extensions.countAsFlowable
import com.misaren.extensions.context
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.current
import com.misaren.extensions.showDialog
import com.misaren.networking.FcmTokenManager
import com.misaren.networking.NetworkService
import com.misaren.util.ApiException
import com.misaren.util.FadeHandler
import com.misaren.util.lazyIfNotSet
import com.misaren.util.PushHandler
import com.google.gson.Gson
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Settings screen whose rows link to the timer, notifications, account and other sub-screens, and
 * which owns the unsaved copy of the settings.
 */
class SettingsTopLevelController : SettingsController<ActivityContext>() {
    override fun injectionContext(): ActivityContext? = DIService.activityContext()

    /**
     * Screen title, plus the menu whose done item is handled in onOptionsItemSelected.
     */
    override val title = "Settings"
    override val menuResId = R.menu.done

    // Deep copy, so edits are not applied to the account manager's settings until saved
    var settings: Settings by lazyIfNotSet {
        accountManager.settings!!.run {
            copy(notifications = notifications.copy(notifications.push.copy(), notifications.email.copy()))
        }
    }

    private val networkService: NetworkService by inject { networkService }
    private val fcmTokenManager: FcmTokenManager by inject { fcmTokenManager }
    private val db: StorIOSQLite by inject { db }
    private val gson: Gson by inject { gson }

    /**
     * Pairs of stored value and shown label; the order of the pairs is the order of the dialog
     * items, so a dialog index maps straight back to a value.
     */
    private val listSortOrderTitles: List<Pair<PrayerSortOrder, String>> = listOf(
            PrayerSortOrder.MANUAL to "Manual",
            PrayerSortOrder.ALPHABETICAL to "Alphabetical",
            PrayerSortOrder.NEWEST_TO_OLDEST to "Newest first",
            PrayerSortOrder.OLDEST_TO_NEWEST to "Oldest first")

    /**
     * Same sort orders as the prayer list, but SHUFFLE is offered first, so index 0 here is
     * SHUFFLE while index 0 in the list dialog is MANUAL.
     */
    private val prayNowSortOrderTitles: List<Pair<PrayerSortOrder, String>> = listOf(
            PrayerSortOrder.SHUFFLE to "Shuffle",
            PrayerSortOrder.MANUAL to "Manual",
            PrayerSortOrder.ALPHABETICAL to "Alphabetical",
            PrayerSortOrder.NEWEST_TO_OLDEST to "Newest first",
            PrayerSortOrder.OLDEST_TO_NEWEST to "Oldest first")

    /**
     * true shows as "Ask me" and false as "Don't ask".
     */
    private val sendNotificationTitles: List<Pair<Boolean, String>> = listOf(
            true to "Ask me",
            false to "Don't ask"
    )

    /**
     * The strings on the left are the stored values of showDescription; only these three have a
     * label.
     */
    private val showDescriptionTitles: List<Pair<String, String>> = listOf(
            "always" to "Always",
            "never" to "Never",
            "ask" to "Ask"
    )

    /**
     * Results from the last decision on the optional rows; they are compared against fresh values
     * so that the rows are rebuilt only when one of them has changed.
     */
    private var hasAliases = false
    private var hasBlockedUsers = false

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // Adds a context made of the activity context plus a SettingsModule bound to this
        // controller, so settings sub-screens can resolve it; onContextUnavailable removes it
        // again.
        DIService.registerContext(DIService.activityContext()!! + SettingsModule.Impl(this))

        // Counts alias rows in the database and reduces the count to "any exist", so 0 gives false
        // and 3 gives true.
        db.countAsFlowable(AliasTable.ALL_QUERY).map { it > 0 }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    // Rebuilds only when the flag flips, not on every new count, and only while a
                    // view is attached to supply a Context.
                    if (it != hasAliases) {
                        hasAliases = it
                        view?.let { initComponents(it.context) }
                    }
                }
    }

    private fun popOnSave() {
        // Uploads only when logged in and the copy differs from the stored settings by equals;
        // otherwise the screen closes with no network call.
        if (accountManager.isLoggedIn() && settings != accountManager.settings) {
            val alert = PopupAlertController().setIsProgressHud(true).present(popupRouter)

            networkService.updateSettings(settings)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe({
                        // The screen closes only after the upload succeeds; on failure the popup
                        // shows the error and the user stays here with the edits kept.
                        alert.dismiss()
                        router.popController(this)
                    }, {
                        alert.setError(activity, it).transform()
                    })
        } else {
            router.popController(this)
        }
    }

    private fun updatePassword(currentPassword: String, newPassword: String) {
        // Requires a signed-in account; the result is reported only through dialogs and does not
        // change the settings copy.
        networkService.updatePassword(accountManager.account!!, currentPassword, newPassword)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    showDialog("Success", "Your password has been successfully changed.", "OK")
                }, {
                    // Uses the server's own message when the failure is an ApiException that
                    // carries one, and the generic text otherwise.
                    showDialog("Error", (it as? ApiException)?.errorMessage
                            ?: "Sorry, we couldn't update your account with this info.", "OK")
                })
    }

    override fun onContextUnavailable() {
        super.onContextUnavailable()

        // Counterpart of the registration in onContextAvailable.
        DIService.unregisterContext(DIService.settingsContext())
    }

    override fun willBecomeForeground() {
        super.willBecomeForeground()

        val context = views?.context
        // Rebuilds when the blocked list no longer matches the last build, for example 2 blocked
        // users then but 0 now, so the Blocked Users row is dropped.
        if (context != null && hasBlockedUsers != !settings.blockedUsers.isEmpty()) {
            initComponents(context)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.done -> {
                popOnSave()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Stores the edited copy as JSON so that unsaved changes survive the controller being
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("settings", gson.toJson(settings))
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Replaces the working copy with the saved edits rather than making a fresh copy from the
        // account manager.
        settings = gson.fromJson(savedInstanceState.getString("settings"), Settings::class.java)
    }

    /**
     * Back runs the same save-then-pop path as Done and always reports the event as handled.
     */
    override fun handleBack(): Boolean {
        popOnSave()
        return true
    }

    override fun initComponents(context: Context) {
        // Without an account no rows are published at all.
        val user = accountManager.account ?: return

        // Each relay is tied to one property of the copy; a dialog writes a new value into the
        // relay and the row shows it through its mapper.
        val showDescription = settingSubject(settings::showDescription)
        val sendNotifications = settingSubject(settings::askToSendPrayedForNotifications)
        val prayerListSortOrder = settingSubject(settings::prayerListSortOrder)
        val prayNowSortOrder = settingSubject(settings::prayNowSortOrder)

        // Recorded here so that willBecomeForeground can later detect a change.
        hasBlockedUsers = !settings.blockedUsers.isEmpty()

        settingsComponents.accept(mutableListOf(
                SettingsComponent.Header("Pray Now", false),
                SettingsComponent.MappedTextValue("Show Description", showDescription, {
                    // The row passes its value untyped, so it is cast back to the relay's type
                    // before the label lookup.
                    mapShowDescriptionTitle(it as String)
                }, { onShowDescriptionClicked(showDescription) }),
                SettingsComponent.TitleOnly("Prayer Timer") { onTimerClicked() },
                SettingsComponent.MappedTextValue("Send Notifications After Praying", sendNotifications, {
                    mapNotificationTitle(it as Boolean)
                }, { onSendNotificationsClicked(sendNotifications) }),
                SettingsComponent.MappedTextValue("Pray Now Sort Order", prayNowSortOrder, {
                    mapPrayNowSortOrderTitle(it as PrayerSortOrder)
                }, { onPrayNowSortOrderClicked(prayNowSortOrder) }),
                SettingsComponent.Header("Prayer List"),
                SettingsComponent.MappedTextValue("Prayer List Sort Order", prayerListSortOrder, {
                    mapListSortOrderTitle(it as PrayerSortOrder)
                }, { onListSortOrderClicked(prayerListSortOrder) }),
                SettingsComponent.Header("Notifications"),
                SettingsComponent.TitleOnly("Notifications") { onNotificationsClicked() },
                SettingsComponent.BooleanValue("Observe Daylight Savings", settingSubject(settings::observeDaylightSavings), true),
                SettingsComponent.Header("Miscellaneous"),
                SettingsComponent.TitleOnly("Prayer Streak") { onPrayerStreakClicked() },
                SettingsComponent.Header("My Account"),
                SettingsComponent.TitleOnly("${user.firstName} ${user.lastName}", if (accountManager.isEchoPlusSubscriber()) R.drawable.ic_echo_plus else 0) { onAccountClicked() },
                SettingsComponent.TitleOnly(if (accountManager.iapSubscription?.echoPlus?.productId == "echo_plus_for_ministries") "Echo+ for Ministries Membership" else "Echo+ Membership") { onPlusMembershipClicked() },
                SettingsComponent.TitleOnly("Change Password") { onChangePasswordClicked() }
        ).apply {
            // Optional rows are appended after Change Password and before Legal, Support and Log
            // Out, which are always last.
            if (hasAliases) {
                add(SettingsComponent.TitleOnly("Linked Email Addresses") { onAliasesClicked() })
            }

            if (hasBlockedUsers) {
                add(SettingsComponent.TitleOnly("Blocked Users") { onBlockedUsersClicked() })
            }

            add(SettingsComponent.TitleOnly("Legal") { onLegalClicked() })
            add(SettingsComponent.TitleOnly("Support") { onSupportClicked() })
            add(SettingsComponent.TitleOnly("Log Out") { onLogoutClicked() })
        })
    }

    /**
     * first throws NoSuchElementException when no pair matches, so each stored value must have an
     * entry in its list.
     */
    private fun mapShowDescriptionTitle(value: String): String =
            showDescriptionTitles.first { it.first == value }.second

    private fun mapNotificationTitle(value: Boolean): String =
            sendNotificationTitles.first { it.first == value }.second

    private fun mapListSortOrderTitle(value: PrayerSortOrder): String =
            listSortOrderTitles.first { it.first == value }.second

    private fun mapPrayNowSortOrderTitle(value: PrayerSortOrder): String =
            prayNowSortOrderTitles.first { it.first == value }.second

    private fun onShowDescriptionClicked(subject: BehaviorRelay<String>) {
        val activity = activity ?: return

        // indexOfFirst gives -1 when the stored value is not in the list, and that index is passed
        // on as the preselected item.
        val currentSelection = showDescriptionTitles.indexOfFirst { it.first == settings.showDescription }

        MaterialDialog.Builder(activity)
                .title("Show Description")
                .items(showDescriptionTitles.map { it.second })
                .itemsCallbackSingleChoice(currentSelection) { _, _, which, _ ->
                    subject.current = showDescriptionTitles[which].first
                    // Returning true accepts the chosen item; the value goes into the relay, not
                    // directly into settings here.
                    true
                }
                .negativeText("Cancel")
                .show()
    }

    private fun onSendNotificationsClicked(subject: BehaviorRelay<Boolean>) {
        val activity = activity ?: return

        // Preselects "Ask me" at index 0 when the flag is true and "Don't ask" at index 1 when it
        // is false.
        val currentSelection = sendNotificationTitles.indexOfFirst { it.first == settings.askToSendPrayedForNotifications }

        MaterialDialog.Builder(activity)
                .title("Send Notifications")
                .items(sendNotificationTitles.map { it.second })
                .itemsCallbackSingleChoice(currentSelection) { _, _, which, _ ->
                    subject.current = sendNotificationTitles[which].first
                    true
                }
                .negativeText("Cancel")
                .show()
    }

    private fun onListSortOrderClicked(subject: BehaviorRelay<PrayerSortOrder>) {
        val activity = activity ?: return

        // Looks up the current order in the four-item list, which has no SHUFFLE entry.
        val currentSelection = listSortOrderTitles.indexOfFirst { it.first == settings.prayerListSortOrder }

        MaterialDialog.Builder(activity)
                .title("Sort Order")
                .items(listSortOrderTitles.map { it.second })
                .itemsCallbackSingleChoice(currentSelection) { _, _, which, _ ->
                    subject.current = listSortOrderTitles[which].first
                    true
                }
                .negativeText("Cancel")
                .show()
    }

    private fun onPrayNowSortOrderClicked(subject: BehaviorRelay<PrayerSortOrder>) {
        val activity = activity ?: return

        // Looks up the current order in the five-item list, where SHUFFLE is at index 0.
        val currentSelection = prayNowSortOrderTitles.indexOfFirst { it.first == settings.prayNowSortOrder }

        MaterialDialog.Builder(activity)
                .title("Sort Order")
                .items(prayNowSortOrderTitles.map { it.second })
                .itemsCallbackSingleChoice(currentSelection) { _, _, which, _ ->
                    subject.current = prayNowSortOrderTitles[which].first
                    true
                }
                .negativeText("Cancel")
                .show()
    }

    private fun onTimerClicked() {
        // Pushes the timer sub-screen; the settings copy held here is not passed to it.
        navigatorFactory.settingsTimerNavigator().push(PushHandler())
    }

    private fun onPrayerStreakClicked() {
        navigatorFactory.settingsPrayerStreakNavigator().push(PushHandler())
    }

    private fun onNotificationsClicked() {
        navigatorFactory.settingsReminderNavigator().push(PushHandler())
    }

    private fun onAccountClicked() {
        navigatorFactory.settingsAccountNavigator().push(PushHandler())
    }

    private fun onBlockedUsersClicked() {
        navigatorFactory.settingsBlockedUsersNavigator().push(PushHandler())
    }

    private fun onAliasesClicked() {
        navigatorFactory.settingsAliasesNavigator().push(PushHandler())
    }

    private fun onPlusMembershipClicked() {
        navigatorFactory.settingsIAPSubscriptionsNavigator().push(PushHandler())
    }

    private fun onChangePasswordClicked() {
        val activity = activity ?: return

        // Inflated without a parent; the dialog hosts it as its custom view.
        val customView = LayoutInflater.from(activity).inflate(R.layout.dialog_change_password, null)

        MaterialDialog.Builder(activity)
                .title("Change Password")
                .customView(customView, true)
                .negativeText(android.R.string.cancel)
                .onNegative { _, _ ->
                    activity.window.decorView.hideKeyboard()
                }
                .positiveText(android.R.string.ok)
                .onPositive { _, _ ->
                    val etCurrentPassword = customView.findViewById<EditText>(R.id.etCurrentPassword)!!
                    val etNewPassword = customView.findViewById<EditText>(R.id.etNewPassword)!!

                    // Starts the request and returns at once; success or failure arrives later as
                    // a separate dialog.
                    updatePassword(etCurrentPassword.text.toString(), etNewPassword.text.toString())

                    // Hides the keyboard on both buttons, since the dialog forces it visible when
                    // it opens.
                    activity.window.decorView.hideKeyboard()
                }
                .show()
                .window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    private fun onLegalClicked() {
        navigatorFactory.settingsLegalNavigator().push(PushHandler())
    }

    private fun onSupportClicked() {
        navigatorFactory.settingsSupportNavigator().push(PushHandler())
    }

    private fun onLogoutClicked() {
        // Shows a progress popup during logout; on success the login screen replaces the whole
        // stack with a fade, and on failure the popup shows the error.
        val alert = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        networkService.logout(fcmTokenManager)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    alert.dismiss()
                    navigatorFactory.loginNavigator().setRoot(FadeHandler())
                }, {
                    alert.setError(activity, it).transform()
                })
    }
}
