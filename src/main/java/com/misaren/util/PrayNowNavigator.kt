/*
 * Ties the generic Navigator to PrayNowController, where T must be a Controller that also
 * implements PrayNowListener and may be null.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.misaren.controller.PrayNowController
import com.misaren.controller.PrayNowListener

class PrayNowNavigator<T>(
  router: Router,
  target: T?,
  contentType: PrayNowController.Content,
  localContentId: Any?,
  remoteContentId: Any?
) : Navigator<PrayNowController>(router)
    where T : Controller, T : PrayNowListener {

  /**
   * Each call passes the captured target, content type and both content ids to
   * PrayNowController.instance.
   */
  override val controllerFactory =
      { PrayNowController.instance(target, contentType, localContentId, remoteContentId) }
}
