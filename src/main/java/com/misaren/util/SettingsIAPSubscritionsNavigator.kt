/*
 * Supplies the base Navigator with the router and a factory that produces a new
 * SettingsIAPSubscriptionController, built without arguments, on every invocation.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SettingsIAPSubscriptionController

class SettingsIAPSubscritionsNavigator(router: Router) :
    Navigator<SettingsIAPSubscriptionController>(router) {

    override val controllerFactory: () -> SettingsIAPSubscriptionController = {
        SettingsIAPSubscriptionController()
    }
}
