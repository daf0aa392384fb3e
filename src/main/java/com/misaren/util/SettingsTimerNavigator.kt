/*
 * Targets SettingsPrayerTimerController: the factory handed to the base Navigator constructs a new
 * one, without arguments, on each call.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SettingsPrayerTimerController

class SettingsTimerNavigator(router: Router) :
    Navigator<SettingsPrayerTimerController>(router) {

    override val controllerFactory: () -> SettingsPrayerTimerController = {
        SettingsPrayerTimerController()
    }
}
