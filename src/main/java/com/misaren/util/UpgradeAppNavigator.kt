/*
 * Navigator whose factory builds an UpgradeAppController, which needs no arguments.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.UpgradeAppController

class UpgradeAppNavigator(
    router: Router
) : Navigator<UpgradeAppController>(router) {
    override val controllerFactory: () -> UpgradeAppController = { UpgradeAppController.instance() }
}
