/*
 * Reusable navigator whose factory for new controllers builds a plain LoginController with no
 * arguments.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.LoginController

class LoginNavigator(router: Router) : ReusableNavigator<LoginController>(router) {
    override val newControllerFactory: () -> LoginController = {
        LoginController()
    }
}
