/*
 * Creates SettingsNotificationController through its instance helper; the factory lambda captures
 * the constructor flag, so each call forwards that same value.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SettingsNotificationController

class SettingsNotificationNavigator(
    router: Router,
    isForNextPrayerNotification: Boolean
) : Navigator<SettingsNotificationController>(router) {

    override val controllerFactory: () -> SettingsNotificationController = {
        SettingsNotificationController.instance(isForNextPrayerNotification)
    }
}
