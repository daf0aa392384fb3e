package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SettingsAccountController

/**
 * A [Navigator] that supplies an instance of [SettingsAccountController].
 */
class SettingsAccountNavigator(router: Router) : Navigator<SettingsAccountController>(router) {

    /**
     * Each call creates a new controller with no arguments.
     */
    override val controllerFactory: () -> SettingsAccountController = { SettingsAccountController() }

}
