/*
 * Supplies the Navigator base with a factory for picking a prayer for a reminder. It passes the
 * screen a target to report to and an optional selection context.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.misaren.controller.ReminderSelectPrayerController
import com.misaren.controller.SelectPrayerListener
import com.misaren.controller.SelectPrayerSelection

/**
 * T must be both a Controller and a SelectPrayerListener.
 */
class ReminderSelectPrayerNavigator<T>(
        router: Router,
        target: T,
        context: SelectPrayerSelection?
): Navigator<ReminderSelectPrayerController>(router)
    where T: Controller, T: SelectPrayerListener {

    override val controllerFactory = {
        ReminderSelectPrayerController.instance(target, context)
    }
}
