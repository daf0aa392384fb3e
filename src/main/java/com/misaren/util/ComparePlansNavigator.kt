/*
 * Gives Navigator a factory that gets a ComparePlansController from
 * ComparePlansController.instance() on every call.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.ComparePlansController

/**
 * Navigator implementation for navigating to [ComparePlansController].
 */
class ComparePlansNavigator(router: Router) : Navigator<ComparePlansController>(router) {
    override val controllerFactory: () -> ComparePlansController = { ComparePlansController.instance() }
}
