/*
 * Gives the base Navigator a factory that yields a new SettingsLegalController on each call.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SettingsLegalController

class SettingsLegalNavigator(router: Router) : Navigator<SettingsLegalController>(router) {

    override val controllerFactory: () -> SettingsLegalController = { SettingsLegalController() }
}
