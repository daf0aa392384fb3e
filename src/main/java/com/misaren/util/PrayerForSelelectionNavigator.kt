/*
 * Describes how to open the prayer-for selection screen. It captures the target, group, prayer-for
 * entry and its users for the factory. The target must be both a Controller and a
 * SelectPrayerForListener.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.misaren.controller.PrayerForSelectionController
import com.misaren.controller.SelectPrayerForListener
import com.misaren.datamodel.Group
import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.User

/**
 * Navigates to the [PrayerForSelectionController]
 */
class PrayerForSelelectionNavigator<T>(router: Router, target: T, group: Group, prayerFor: PrayerFor, prayerForUsers: List<User>)
    : Navigator<PrayerForSelectionController>(router)
    where T: Controller, T: SelectPrayerForListener {

    /**
     * This is a lambda, so a new controller is built from the captured values each time it is
     * invoked.
     */
    override val controllerFactory = {
        PrayerForSelectionController.instance( target, group, prayerFor, prayerForUsers )
    }
}
