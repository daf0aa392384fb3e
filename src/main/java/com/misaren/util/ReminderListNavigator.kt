/*
 * Supplies the Navigator base with a factory that builds a reminder list screen with no arguments.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.ReminderListController

class ReminderListNavigator(router: Router): Navigator<ReminderListController>(router) {

    override val controllerFactory = { ReminderListController() }
}
