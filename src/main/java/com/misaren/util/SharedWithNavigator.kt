/*
 * Navigator to the SharedWithController for one prayer. The prayer is captured at construction and
 * used by the factory.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SharedWithController
import com.misaren.datamodel.Prayer

/**
 * Navigator implementation for navigating to [SharedWithController].
 */
class SharedWithNavigator(router: Router, prayer: Prayer) : Navigator<SharedWithController>(router) {

    /**
     * Each call passes the constructor's prayer to SharedWithController.instance.
     */
    override val controllerFactory = {
        SharedWithController.instance(prayer)
    }
}
