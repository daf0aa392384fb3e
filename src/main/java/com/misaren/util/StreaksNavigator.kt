/*
 * Navigator whose factory builds a StreaksController through StreaksController.instance.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.StreaksController

/**
 * Navigator implementation for navigating to [StreaksController].
 */
class StreaksNavigator(router: Router) : Navigator<StreaksController>(router) {

    override val controllerFactory = {
        StreaksController.instance()
    }
}
