/*
 * Merges the app-wide and activity-level dependencies into one context by delegating to both, and
 * adds a plus operator that layers a settings module on top.
 */
package com.misaren.dependencyinjection

interface ActivityContext : DIContext, AppContext, ActivityModule {

    operator fun plus(settingsModule: SettingsModule): SettingsContext

    class Impl(
            appContext: AppContext,
            activityModule: ActivityModule
    ) : ActivityContext,
            AppContext by appContext,
            ActivityModule by activityModule {

        /**
         * The new settings context keeps this whole activity context, so the settings layer can
         * still reach every app and activity dependency.
         */
        override fun plus(settingsModule: SettingsModule): SettingsContext.Impl = SettingsContext.Impl(
                activityContext = this,
                settingsModule = settingsModule
        )

    }
}
