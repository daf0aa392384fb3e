/*
 * Shows the user's linked email addresses as a settings list driven by a database query, followed
 * by a fixed explanatory footer, and lets each address be unlinked. initComponents subscribes to
 * the alias table and maps each Alias to a tappable row, then on the main thread either replaces
 * settingsComponents.current or leaves the screen. Tapping a row opens removeAlias's confirmation
 * sheet, which calls networkService.unlinkAccount behind a progress popup. removeAlias never edits
 * settingsComponents itself, so the list changes only when the subscribed query emits again.
 */
package com.misaren.controller

import android.content.Context
import com.cloversites.echo.R
import com.misaren.adapters.SettingsComponent
import com.misaren.datamodel.Alias
import com.misaren.db.AliasTable
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.SettingsContext
import com.misaren.dependencyinjection.inject
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.context
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.current
import com.misaren.extensions.show
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SettingsAliasesController : SettingsController<SettingsContext>() {
    override val title = "Linked Email Addresses"

    override fun injectionContext() = DIService.settingsContext()
    private val networkService by inject { networkService }
    private val db by inject { db }

    override fun initComponents(context: Context) {
        // Rows start empty until the first emission from the database query arrives.
        settingsComponents.current = listOf()

        val footer = "Any shared prayer or group invitation sent to these email addresses will automatically show up in your Echo account." +
                "\n\nDisconnecting any of these addresses will keep all your existing content, but no longer allow you " +
                "to receive new shared prayers or group invitations through the disconnected address."

        // Each emission rebuilds the whole list, with the footer Label always last; for example,
        // two aliases give three components: two TitleOnly rows and one Label.
        db.getListAsFlowable(Alias::class.java, AliasTable.ALL_QUERY).map { list ->
            list.map { alias ->
                SettingsComponent.TitleOnly(alias.email) {
                    removeAlias(alias.email)
                }
            } + SettingsComponent.Label(Observable.just(footer))
        }.observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { list ->
            // Leave the screen once no linked addresses remain
            if (list.count { it is SettingsComponent.TitleOnly } == 0)
                // Rows are counted by type rather than by list size because the footer Label keeps
                // the list non-empty even when there are no aliases.
                router.popController(this)
            else
                settingsComponents.current = list
        }
    }

    fun removeAlias(email: String) {
        // Without attached views there is no context for the dialog, so the tap does nothing.
        val views = views ?: return
        val context = views.context

        val bottomSheet = BottomSheetDialog(context)
        val message = "Unlinking \"" + email + "\" will no longer send shared prayers or groups from this email to your account."
        val buttons: MutableList<BottomSheetDialogButton> = ArrayList()
        buttons.add(BottomSheetDialogButton(views.context.getString(R.string.unlink_this_address), R.drawable.ic_delete_black_24dp) {
            // The progress popup is dismissed on success or turned into an error display on
            // failure.
            val alert = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            // AutoDispose binds the request to scopeProvider, so its result is not delivered once
            // that scope has ended.
            networkService.unlinkAccount(email).observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe({
                alert.dismiss()
            }, {
                alert.setError(activity, it).transform()
            })
        })
        // Cancel is given no action.
        buttons.add(BottomSheetDialogButton(views.context.getString(R.string.cancel), R.drawable.ic_cancel_black_24dp, null))

        bottomSheet.show(message, *buttons.toTypedArray())
    }
}
