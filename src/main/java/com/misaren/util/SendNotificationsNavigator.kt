/*
 * Supplies a SendNotificationsController built from the given users, shared prayers and group
 * prayers.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SendNotificationsController
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.User

/**
 * A [Navigator] that supplies an instance of [SendNotificationsController].
 */
class SendNotificationsNavigator(
        router: Router,
        users: List<User>,
        sharedPrayers: List<Prayer>,
        groupPrayers: List<Prayer>
) : Navigator<SendNotificationsController>(router) {

    /**
     * Each invocation builds a new controller from the same captured lists.
     */
    override val controllerFactory: () -> SendNotificationsController =
            { SendNotificationsController.instance(users, sharedPrayers, groupPrayers) }

}
