/*
 * Gives the base Navigator a factory that constructs a new, argument-free
 * SettingsPrayerStreakController on each call.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SettingsPrayerStreakController

class SettingsPrayerStreakNavigator(router: Router) :
    Navigator<SettingsPrayerStreakController>(router) {

    override val controllerFactory: () -> SettingsPrayerStreakController = {
        SettingsPrayerStreakController()
    }
}
