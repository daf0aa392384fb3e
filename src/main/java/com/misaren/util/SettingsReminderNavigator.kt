/*
 * Connects the router to a factory that builds a new SettingsReminderController, with no
 * arguments, whenever the base Navigator invokes it.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SettingsReminderController

class SettingsReminderNavigator(router: Router) :
    Navigator<SettingsReminderController>(router) {

    override val controllerFactory: () -> SettingsReminderController = {
        SettingsReminderController()
    }
}
