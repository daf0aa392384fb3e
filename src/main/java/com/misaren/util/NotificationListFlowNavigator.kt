/*
 * Ties the generic Navigator to NotificationListFlowController, with a factory lambda that builds
 * a new controller on every call.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.NotificationListFlowController

class NotificationListFlowNavigator(
  router: Router
) : Navigator<NotificationListFlowController>(router) {

  override val controllerFactory = { NotificationListFlowController() }
}
