/*
 * Supplies a Navigator whose factory gets a CreateFeedTourController from its no-argument
 * instance() call; only the router is needed.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.CreateFeedTourController

class CreateFeedTourNavigator(
    router: Router
): Navigator<CreateFeedTourController>(router) {

  override val controllerFactory: () -> CreateFeedTourController = {
    CreateFeedTourController.instance()
  }
}
