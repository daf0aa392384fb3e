/*
 * Deletes a prayer through the controller's network service while a progress popup is shown, and
 * returns the subscription so the caller can dispose it.
 */
package com.misaren.controller

import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerType
import com.misaren.extensions.Quadruple
import com.uber.autodispose.autoDispose

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

private class DeleteAction(private val prayer: Prayer, private val controller: PrayerListController) : () -> Disposable {

    override fun invoke(): Disposable {
        // Feed prayers send their owner ids as the user pair; every other type sends them as the
        // group pair, and the unused pair stays null.
        val (localGroupId, groupId, localUserId, userId) = if (prayer.type == PrayerType.FEED) {
            Quadruple<Long?, Long?, Long?, Long?>(null, null, prayer.ownerLocalId, prayer.ownerId)
        } else {
            Quadruple<Long?, Long?, Long?, Long?>(prayer.ownerLocalId, prayer.ownerId, null, null)
        }
        val deleteObservable = controller.networkService
                .deletePrayer(prayer._id, prayer.id, localGroupId, groupId, localUserId, userId)
        val alert = PopupAlertController().setIsProgressHud(true).present(controller.popupRouter)
        // Results move to the main thread before the popup is touched, and autoDispose ends the
        // subscription with the controller's scope.
        return deleteObservable
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(controller.scopeProvider)
                .subscribe({
                    // Success closes the progress popup; an error turns that same popup into an
                    // error alert.
                    alert.dismiss()
                }, { e -> alert.setError(controller.activity, e).transform() })
    }
}
