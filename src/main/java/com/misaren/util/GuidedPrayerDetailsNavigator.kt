/*
 * Defines a navigator whose factory builds a GuidedPrayersDetailsController for one Guided item.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.GuidedPrayersDetailsController
import com.misaren.datamodel.Guided

class GuidedPrayerDetailsNavigator(router: Router,
                                   guided: Guided):
        Navigator<GuidedPrayersDetailsController>(router) {

    /**
     * The guided argument is captured, so every invocation of the factory builds a controller for
     * that same item.
     */
    override val controllerFactory = {
        GuidedPrayersDetailsController.instance(guided)
    }
}
