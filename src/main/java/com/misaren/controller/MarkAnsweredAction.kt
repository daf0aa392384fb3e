/*
 * Marks a prayer answered through the network service behind a progress popup, then turns that
 * popup into a self-dismissing success notice or an error alert, with the returned subscription
 * tied to the controller's scope.
 */
package com.misaren.controller

import com.misaren.datamodel.Prayer
import com.misaren.extensions.current
import com.misaren.extensions.getPrayerAnsweredIcon
import com.uber.autodispose.autoDispose

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

private class MarkAnsweredAction(private val controller: PrayerListController, private val prayer: Prayer) : () -> Disposable {

    override fun invoke(): Disposable {
        val alert = PopupAlertController().setIsProgressHud(true).present(controller.popupRouter)
        return controller.networkService
                .markPrayerAnswered(prayer)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(controller.scopeProvider)
                .subscribe({
                    // The same popup is reused on success: the theme's answered icon and title
                    // replace the spinner, and auto-dismiss closes it.
                    alert.setIcon(controller.theme.current.getPrayerAnsweredIcon())
                            .setTitle("THIS PRAYER WAS ANSWERED!")
                            .setAutoDismissing(true)
                            .transform()
                }, { e -> alert.setError(controller.activity, e).transform() })
    }
}
