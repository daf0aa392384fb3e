/*
 * Navigator whose factory builds a UserController from the active flag and the optional user,
 * group and subscription captured at construction; any of the three may be null.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.UserController
import com.misaren.datamodel.Group
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.User

class UserNavigator(
    router: Router,
    forActive: Boolean,
    user: User?,
    group: Group?,
    subscription: Subscription?
) : Navigator<UserController>(router) {
    override val controllerFactory: () -> UserController = {
        UserController.instance(
            forActive,
            user,
            group,
            subscription
        )
    }
}
