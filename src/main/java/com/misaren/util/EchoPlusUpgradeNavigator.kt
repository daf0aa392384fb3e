/*
 * Supplies the Navigator base with a factory that calls EchoPlusUpgradeController.instance() each
 * time it runs.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.EchoPlusUpgradeController

class EchoPlusUpgradeNavigator(router: Router) : Navigator<EchoPlusUpgradeController>(router) {
    override val controllerFactory: () -> EchoPlusUpgradeController = { EchoPlusUpgradeController.instance() }
}
