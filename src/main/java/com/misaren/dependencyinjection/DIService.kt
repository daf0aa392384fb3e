/*
 * Holds at most one registered context each for app, activity and settings; registering replaces
 * the slot, and getters return null until then.
 */
package com.misaren.dependencyinjection

object DIService {
    private var appContext: AppContext? = null
    private var activityContext: ActivityContext? = null
    private var settingsContext: SettingsContext? = null

    fun registerContext(context: DIContext) {
        // The first matching branch wins, so a context implementing several of these types fills
        // only the earliest listed slot.
        when (context) {
            is SettingsContext -> settingsContext = context
            is ActivityContext -> activityContext = context
            is AppContext -> appContext = context
            else -> throw RuntimeException("Can't register unknown context: $context")
        }
    }

    fun unregisterContext(context: DIContext?) {
        if (context == null) return;

        // Clears the slot by type without checking that it holds this same instance.
        when (context) {
            is SettingsContext -> settingsContext = null
            is ActivityContext -> activityContext = null
            is AppContext -> appContext = null
            else -> throw RuntimeException("Can't unregister unknown context: $context")
        }
    }

    fun appContext(): AppContext? {
        return appContext
    }

    fun activityContext(): ActivityContext? {
        return activityContext
    }

    fun settingsContext(): SettingsContext? {
        return settingsContext
    }
}
