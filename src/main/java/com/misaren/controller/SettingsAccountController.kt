/*
 * Shows the account settings screen: editable rows for first name, last name and email, plus a row
 * that starts account deletion. Each edit opens a text dialog. A changed value is sent through
 * updateAccount, and on success the rows are rebuilt from the account manager. Deletion passes
 * through one or two popups, depending on whether the user holds a subscription. It ends in
 * destroyAccount and a switch to the login navigator. Both network calls show a progress HUD that
 * is dismissed on success or turned into an error popup.
 */
package com.misaren.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import com.afollestad.materialdialogs.MaterialDialog
import com.cloversites.echo.R
import com.misaren.adapters.SettingsComponent
import com.misaren.datamodel.Account
import com.misaren.datamodel.Settings
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.SettingsContext
import com.misaren.dependencyinjection.inject
import com.misaren.extensions.current
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.FcmTokenManager
import com.misaren.networking.NetworkService
import com.misaren.util.FadeHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

class SettingsAccountController : SettingsController<SettingsContext>() {

    override val title: String? = "Account"
    private val networkService: NetworkService by inject { networkService }
    private val fcmTokenManager: FcmTokenManager by inject { fcmTokenManager }
    private val settings: Settings by inject { settings }

    override fun injectionContext(): SettingsContext? = DIService.settingsContext()

    override fun initComponents(context: Context) {
        // With no signed-in account this returns without assigning settingsComponents, so the list
        // keeps whatever it held before.
        val account = accountManager.account ?: return

        // Each call creates fresh relays seeded from the current account. A rebuild after an
        // update therefore shows the new values.
        val firstName = BehaviorRelay.createDefault(account.firstName)
        val lastName = BehaviorRelay.createDefault(account.lastName)
        val email = BehaviorRelay.createDefault(account.email)

        settingsComponents.current = listOf(
                SettingsComponent.TextValue("First Name", firstName) {
                    // The updater copies the account captured when the rows were built and
                    // replaces one field. For example, input "Anna" produces
                    // account.copy(firstName = "Anna").
                    displayEditTextDialog("First Name", firstName, false, { account.copy(firstName = it) })
                },
                SettingsComponent.TextValue("Last Name", lastName) {
                    displayEditTextDialog("Last Name", lastName, false, { account.copy(lastName = it) })
                },
                SettingsComponent.TextValue("Email Address", email) {
                    displayEditTextDialog("Email Address", email, true, { account.copy(email = it) }) {
                        // Reset a failed emailStatus once the account update succeeded
                        if (settings.emailStatus == "failed") {
                            settings.emailStatus = "active"
                            // The settings change is sent and its errors are ignored, so the email
                            // edit still counts as done even if this request fails.
                            networkService.updateSettings(settings).subscribeIgnoringErrors()
                        }
                    }
                },
                SettingsComponent.TitleOnly("Cancel Account") { onCancelAccountClicked() }
        )
    }

    private fun onCancelAccountClicked() {
        // Users without a subscription go straight to the deletion confirmation. Subscribers first
        // see a warning whose buttons lead either to the store page or on to the same
        // confirmation.
        if (!accountManager.isEchoPlusSubscriber()) {
            presentCancelAccountConfirmation()
        } else {
            // Without an attached activity the fonts and sizes cannot be resolved, so nothing is
            // shown.
            val activity = activity ?: return

            PopupAlertController()
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(Spans("Echo+ Subscription will not automatically be canceled. You should do this before canceling your account.", Span.Font(activity, R.font.brandon_text_medium_italic), Span.TextSize(activity, 20.5f)))
                    .setButtons(
                            PopupAlertController.Button("MANAGE SUBSCRIPTION", true) { presentSubscriptionManagement() },
                            PopupAlertController.Button("or, CONTINUE", false) { presentCancelAccountConfirmation() }
                    )
                    .setOpaque(true)
                    .present(popupRouter)
        }
    }

    private fun presentSubscriptionManagement() {
        // Any exception thrown while building or launching the intent is caught and discarded, so
        // the button then does nothing visible.
        try {
            val url = "https://play.google.com/store/account/subscriptions?sku=" + accountManager.getEchoPlusSubscribedSku() + "&package=com.cloversites.echo"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    private fun presentCancelAccountConfirmation() {
        val activity = activity ?: return
        PopupAlertController()
                .setIcon(R.drawable.ic_warning)
                .setTitle(Spans("Canceling your account will permanently delete all of the content you've created.", Span.Font(activity, R.font.brandon_text_medium_italic), Span.TextSize(activity, 20.5f)))
                .setDetail(Spans()
                        .appendSpans("This includes prayers you've shared with others, groups you've created, and even prayers you've added to groups.\n", Span.Font(activity, R.font.brandon_text_regular_italic), Span.TextSize(activity, 16.5f))
                        .appendSpans("\nThis action cannot be undone.\n", Span.Font(activity, R.font.brandon_text_medium_italic), Span.TextSize(activity, 18.5f))
                )
                .setButtons(
                        PopupAlertController.Button("YES, CANCEL MY ACCOUNT", true) { cancelAccount() },
                        PopupAlertController.Button("or, NEVER MIND", false)
                )
                .setOpaque(true)
                .present(popupRouter)
    }

    private fun cancelAccount() {
        // The HUD is presented before the request starts, so the user cannot interact while the
        // deletion runs.
        val controller = PopupAlertController()
                .setIsProgressHud(true)
                .present(popupRouter)

        // The FCM token manager is passed along with the deletion request. Results are observed on
        // the main thread because both callbacks touch UI. AutoDispose ends the subscription when
        // the controller's scope ends.
        networkService.destroyAccount(fcmTokenManager)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    controller.dismiss()
                    // The login navigator becomes the root with a fade, replacing the settings
                    // stack after the account is gone.
                    navigatorFactory.loginNavigator().setRoot(FadeHandler())
                }, {
                    // On failure the same HUD is transformed into an error popup instead of being
                    // dismissed.
                    controller.setError(activity, it).transform()
                })
    }

    private fun updateAccount(account: Account, onUpdateSuccess: (() -> Unit)?) {
        val controller = PopupAlertController()
                .setIsProgressHud(true)
                .present(popupRouter)

        networkService.updateAccount(account)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    // The caller's success hook runs first, then the rows are rebuilt from the
                    // account manager, and only then is the HUD dismissed.
                    onUpdateSuccess?.let { it() }
                    activity?.let { initComponents(it) }
                    controller.dismiss()
                }, {
                    controller.setError(activity, it).transform()
                })
    }

    /**
     * autoDismiss(false) means neither button closes the dialog on its own, so the input callback
     * and onNegative each dismiss it explicitly. Passing false to input() disallows empty input.
     */
    private fun displayEditTextDialog(hint: String, value: BehaviorRelay<String>, isEmail: Boolean, updater: (String) -> Account, onUpdateSuccess: (() -> Unit)? = null) {
        val activity = activity ?: return
        // The starting value is read once. If the submitted text equals it, for example "Ann"
        // unchanged, no request is made.
        val current = value.current

        MaterialDialog.Builder(activity)
                .title(hint)
                .inputType((if (isEmail) InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS else InputType.TYPE_TEXT_VARIATION_PERSON_NAME) or InputType.TYPE_CLASS_TEXT)
                .input(hint, current, false) { dialog, input ->
                    dialog.dismiss()
                    if (input.toString() != current) {
                        updateAccount(updater(input.toString()), onUpdateSuccess)
                    }
                }
                .autoDismiss(false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onNegative { dialog, _ -> dialog.dismiss() }
                .show()
    }

}
