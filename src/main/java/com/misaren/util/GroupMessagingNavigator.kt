/*
 * Navigator whose factory builds a GroupMessagingController for the group captured at
 * construction, each time it is invoked.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.GroupMessagingController
import com.misaren.datamodel.Group

class GroupMessagingNavigator(router: Router, group: Group): Navigator<GroupMessagingController>(router) {
    override val controllerFactory: () -> GroupMessagingController = { GroupMessagingController.instance(group) }
}
