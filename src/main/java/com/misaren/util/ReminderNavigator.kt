/*
 * Supplies the Navigator base with a factory for the reminder screen from an optional prayer id,
 * reminder id and style.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.ReminderController

/**
 * Navigates to ReminderController
 */
class ReminderNavigator(router: Router, prayerId: Long?, reminderId: Long?, style: Style?): Navigator<ReminderController>(router) {

    override val controllerFactory = {
        ReminderController.instance(prayerId, reminderId, style)
    }
}
