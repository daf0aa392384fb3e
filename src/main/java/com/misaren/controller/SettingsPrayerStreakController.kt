/*
 * Builds the prayer streak settings screen from three rows: a header, a toggle bound to the stored
 * showPrayerStreak setting through settingSubject, and a fixed explanatory label. The rows are
 * published by assigning the whole list to settingsComponents.current.
 */
package com.misaren.controller

import android.content.Context
import com.misaren.adapters.SettingsComponent
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.SettingsContext
import com.misaren.dependencyinjection.inject
import com.misaren.extensions.current
import io.reactivex.Observable

class SettingsPrayerStreakController : SettingsController<SettingsContext>() {

    override val title = "Prayer Streak"

    private val settings by inject { settings }

    override fun injectionContext() = DIService.settingsContext()

    override fun initComponents(context: Context) {
        // The whole list is replaced in one assignment, and the label text is wrapped in
        // Observable.just because it never changes.
        settingsComponents.current = listOf(
                SettingsComponent.Header("Prayer Streak", false),

                SettingsComponent.BooleanValue("Show Prayer Streak on Home Screen",
                        settingSubject(settings::showPrayerStreak), true),

                SettingsComponent.Label(Observable.just("The prayer streak is intended to be an encouragement to build a healthy prayer discipline. You may choose to hide it, however, if you would rather not see it."))
        )
    }

}
