/*
 * Declares one tracking entry point per app event, covering prayers, pray-now mode, reminders,
 * deep links and groups; since every body is empty, arguments and the stored context go unused.
 */
package com.misaren.util

import android.content.Context
import com.misaren.datamodel.RepeatType

// Tracking calls are currently no-ops.
class AnalyticsManager(private val context: Context) {

    fun trackPrayerAdded(type: String) {
    }

    fun trackPrayNowModeStarted() {
    }

    fun trackPrayNowModeEnded() {
    }

    fun trackReminderCreated(repeatType: RepeatType) {
    }

    fun trackDeepLinkFollowed(entryPoint: String) {
    }

    // Group
    fun trackGroupMessagingViewed() {
    }

    fun trackGroupCreated() {
    }

    fun trackUsersAddedToGroup(userCount: Int) {
    }

    fun trackPrayerShared(userCount: Int) {
    }
}
