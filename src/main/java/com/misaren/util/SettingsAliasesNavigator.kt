/*
 * Gives the base Navigator the router plus a factory that creates a new SettingsAliasesController
 * on each call.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SettingsAliasesController

class SettingsAliasesNavigator(router: Router) : Navigator<SettingsAliasesController>(router) {

    override val controllerFactory: () -> SettingsAliasesController = {
        SettingsAliasesController()
    }
}
