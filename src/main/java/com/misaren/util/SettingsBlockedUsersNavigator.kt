/*
 * Binds the base Navigator to SettingsBlockedUsersController through a factory lambda that
 * constructs a new, argument-free controller on every invocation.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SettingsBlockedUsersController

class SettingsBlockedUsersNavigator(router: Router) :
    Navigator<SettingsBlockedUsersController>(router) {

    override val controllerFactory: () -> SettingsBlockedUsersController = {
        SettingsBlockedUsersController()
    }
}
