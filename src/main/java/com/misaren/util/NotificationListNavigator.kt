/*
 * Ties the generic Navigator to NotificationListController through a factory that builds a new
 * controller on every call.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.NotificationListController

class NotificationListNavigator(
  router: Router
) : Navigator<NotificationListController>(router) {

  override val controllerFactory = { NotificationListController() }
}
