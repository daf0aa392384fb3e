/*
 * Supplies the Navigator base with a factory that calls DesktopAppController.instance() each time
 * it runs.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.DesktopAppController

class DesktopAppNavigator(router: Router) : Navigator<DesktopAppController>(router) {
    override val controllerFactory: () -> DesktopAppController = { DesktopAppController.instance() }
}
