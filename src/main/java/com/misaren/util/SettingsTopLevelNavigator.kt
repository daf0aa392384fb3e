/*
 * Gives the base Navigator a factory that constructs a new SettingsTopLevelController each time it
 * runs.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SettingsTopLevelController

class SettingsTopLevelNavigator(router: Router) : Navigator<SettingsTopLevelController>(router) {

    override val controllerFactory: () -> SettingsTopLevelController = {
        SettingsTopLevelController()
    }
}
