/*
 * Supplies the Navigator base with a factory for the prayer timer screen. It uses a duration in
 * seconds and a target that is both a Controller and a PrayerTimerSetListener.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.misaren.controller.PrayerTimerController
import com.misaren.controller.PrayerTimerSetListener

/**
 * Navigator to show the Prayer Timer Controller
 */
class PrayerTimerNavigator<T>(router: Router, target: T, timeInSeconds: Int)
    : Navigator<PrayerTimerController>(router)
    where T: Controller, T: PrayerTimerSetListener {

    /**
     * The time comes before the target here.
     */
    override val controllerFactory = {
        PrayerTimerController.instance(timeInSeconds, target)
    }
}
