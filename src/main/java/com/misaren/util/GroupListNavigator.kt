/*
 * Navigator whose factory calls GroupListController.instance with the captured forActive flag each
 * time it is invoked.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.GroupListController

class GroupListNavigator(router: Router, forActive: Boolean): Navigator<GroupListController>(router) {
    override val controllerFactory: () -> GroupListController = { GroupListController.instance(forActive) }
}
