/*
 * Defines a navigator whose controller factory builds a GroupController from the active flag and
 * group it was constructed with.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.GroupController
import com.misaren.datamodel.Group

class GroupNavigator(router: Router,
                     forActive: Boolean,
                     group: Group):
        Navigator<GroupController>(router) {

    /**
     * The lambda captures the constructor arguments, so the controller is only created when the
     * factory is invoked.
     */
    override val controllerFactory = {
        GroupController.instance(forActive, group)
    }
}
