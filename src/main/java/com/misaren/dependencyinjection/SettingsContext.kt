/*
 * Combines an ActivityContext and a SettingsModule into one context by delegating each interface
 * to the supplied instance.
 */
package com.misaren.dependencyinjection

interface SettingsContext : DIContext, ActivityContext, SettingsModule {
    class Impl(
        activityContext: ActivityContext,
        settingsModule: SettingsModule
    ) : SettingsContext,
        ActivityContext by activityContext,
        SettingsModule by settingsModule
}
