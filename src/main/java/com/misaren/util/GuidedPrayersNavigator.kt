/*
 * Defines a navigator whose factory creates a GuidedPrayersController, which takes no arguments.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.GuidedPrayersController

class GuidedPrayersNavigator(router: Router) : Navigator<GuidedPrayersController>(router) {

    /**
     * Every invocation creates a new controller instance.
     */
    override val controllerFactory = {
        GuidedPrayersController()
    }
}
