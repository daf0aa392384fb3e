/*
 * Defines a navigator built on ReusableNavigator, supplying a factory that creates a
 * HomeController.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.HomeController

class HomeNavigator(router: Router) :
        ReusableNavigator<HomeController>(router) {

    /**
     * This overrides newControllerFactory, not controllerFactory, because the base class is
     * ReusableNavigator.
     */
    override val newControllerFactory: () -> HomeController = {
        HomeController()
    }
}
