package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.GroupListController
import com.misaren.datamodel.Prayer

/**
 * Navigator to [GroupListController] in its copy mode: a tap on a group copies the prayer into it.
 */
class CopyToGroupNavigator(router: Router, prayer: Prayer) : Navigator<GroupListController>(router) {
    override val controllerFactory: () -> GroupListController = { GroupListController.instance(prayer) }
}
