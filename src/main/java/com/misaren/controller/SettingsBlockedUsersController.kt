/*
 * Lists the blocked users held in the injected settings as tappable rows and unblocks one after a
 * bottom-sheet confirmation. Unlike a database-backed list, the rows are a snapshot built from
 * settings.blockedUsers each time initComponents runs. After a successful unblock request, the
 * subscriber copies the blocked list from accountManager.settings into settings, then either
 * rebuilds the rows by calling initComponents again or pops the screen when no one is left.
 */
package com.misaren.controller

import android.content.Context
import com.cloversites.echo.R
import com.misaren.adapters.SettingsComponent
import com.misaren.datamodel.User
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.SettingsContext
import com.misaren.dependencyinjection.inject
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.show
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

class SettingsBlockedUsersController : SettingsController<SettingsContext>() {
    override val title = "Blocked Users"
    override fun injectionContext() = DIService.settingsContext()

    private val networkService by inject { networkService }
    private val settings by inject { settings }

    override fun initComponents(context: Context) {
        // An empty blocked list yields no rows, and this method does not leave the screen.
        settingsComponents.current = settings.blockedUsers.map { user ->
            SettingsComponent.TitleOnly(user.displayName()) {
                unblockUser(user)
            }
        }
    }

    private fun unblockUser(user: User) {
        val views = views ?: return
        val context = views.context

        val bottomSheet = BottomSheetDialog(context)
        val buttons: MutableList<BottomSheetDialogButton> = ArrayList()
        buttons.add(BottomSheetDialogButton(views.context.getString(R.string.unblock_this_user), R.drawable.ic_sentiment_satisfied_black_24dp) {
            val alert = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            networkService.unblockUser(user).observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe({
                // If accountManager.settings is null, settings.blockedUsers is left unchanged, so
                // the rebuilt list can still contain the user.
                accountManager.settings?.let {
                    settings.blockedUsers = it.blockedUsers
                }
                alert.dismiss()

                // With three users blocked and one unblocked, two remain and the rows are rebuilt;
                // when the last user is unblocked, zero remain and the screen is popped.
                if(settings.blockedUsers.isNotEmpty()) {
                    initComponents(views.context)
                } else {
                    router.popController(this)
                }
            }, {
                alert.setError(activity, it).transform()
            })
        })
        buttons.add(BottomSheetDialogButton(views.context.getString(R.string.cancel), R.drawable.ic_cancel_black_24dp, null))

        // Unlike the alias sheet, this one shows a string resource rather than a composed message.
        bottomSheet.show(R.string.user_settings_cap, *buttons.toTypedArray())
    }
}
