/*
 * Supplies a Navigator whose factory builds a CreateGroupController by calling its no-argument
 * constructor directly.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.CreateGroupController

class CreateGroupNavigator(
    router: Router
) : Navigator<CreateGroupController>(router) {

  override val controllerFactory: () -> CreateGroupController
  = {
    CreateGroupController()
  }
}
