/*
 * Exposes the settings object taken from a SettingsTopLevelController once, when Impl is
 * constructed.
 */
package com.misaren.dependencyinjection

import com.misaren.controller.SettingsTopLevelController
import com.misaren.datamodel.Settings

interface SettingsModule {
    val settings: Settings

    class Impl(settingsController: SettingsTopLevelController) : SettingsModule {
        override val settings = settingsController.settings
    }
}
