/*
 * Navigator whose controller factory creates a TransferOwnershipController from the group and
 * owner id given at construction, each time the factory is invoked.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.TransferOwnershipController
import com.misaren.datamodel.Group

class TransferOwnershipNavigator(
    router: Router,
    group: Group,
    ownerId: Long
) : Navigator<TransferOwnershipController>(router) {
    override val controllerFactory: () -> TransferOwnershipController = {
        TransferOwnershipController.instance(
            group,
            ownerId
        )
    }
}
