/*
 * Supplies a Navigator for CreatePrayerController through a factory lambda that captures the
 * constructor's group, feed and dismissOnEdit.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.CreatePrayerController
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group

class CreatePrayerNavigator(
    router: Router,
    group: Group?,
    feed: Feed?,
    dismissOnEdit: Boolean
) : Navigator<CreatePrayerController>(router) {

  /**
   * The nullable group and feed are passed on unchanged, together with dismissOnEdit.
   */
  override val controllerFactory: (() -> CreatePrayerController)
  = {
    CreatePrayerController.instance(group, feed, dismissOnEdit)
  }
}
