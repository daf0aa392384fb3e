/*
 * Gives the base Navigator a factory that returns a newly constructed SettingsSupportController on
 * every call.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SettingsSupportController

class SettingsSupportNavigator(router: Router) :
    Navigator<SettingsSupportController>(router) {

    override val controllerFactory: () -> SettingsSupportController = {
        SettingsSupportController()
    }
}
