/*
 * Opens messaging for the controller's current group, or shows the offline-syncing alert when it
 * cannot.
 */
package com.misaren.controller

import com.misaren.extensions.current
import com.misaren.util.PushHandler

private class GroupMessagingAction(private val controller: PrayerListController) : () -> Unit {

    override fun invoke() {
        val group = controller.group.current.orNull()

        // Both a missing group and a group whose id is still null take the alert branch.
        if (group?.id == null) {
            PopupAlertController.presentSyncingOfflineAlert(controller.popupRouter)
        } else {
            controller.navigatorFactory.groupMessagingNavigator(group).push(PushHandler())
        }
    }
}
