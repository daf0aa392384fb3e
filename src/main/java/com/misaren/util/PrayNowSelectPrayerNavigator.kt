/*
 * Ties the generic Navigator to PrayNowSelectPrayerController, where T must be a Controller that
 * also implements SelectPrayerListener.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.misaren.controller.PrayNowSelectPrayerController
import com.misaren.controller.SelectPrayerListener
import com.misaren.controller.SelectPrayerSelection

class PrayNowSelectPrayerNavigator<T>(
  router: Router,
  target: T,
  initialSelection: List<SelectPrayerSelection>
) : Navigator<PrayNowSelectPrayerController>(router)
    where T : Controller, T : SelectPrayerListener {

  /**
   * Each call builds the controller from the captured target and initial selection list, so every
   * controller it creates starts from the same selection.
   */
  override val controllerFactory =
      { PrayNowSelectPrayerController.instance(target, initialSelection) }
}
