/*
 * Holds the user's preferences and maps them to and from JSON through Gson, with each property
 * tied to a snake_case key by @SerializedName. The show_prayer_streak_on_home_screen key is kept
 * in a private nullable field and read only through showPrayerStreak, which treats a missing value
 * as true.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

/**
 * Because the streak flag is a constructor parameter, equals, hashCode and copy use its raw
 * nullable value, so two instances holding null and true differ even though showPrayerStreak
 * returns true for both.
 */
data class Settings(
    @SerializedName("show_description")
    var showDescription: String,
    @SerializedName("advance_automatically")
    var advanceAutomatically: Boolean,
    @SerializedName("how_long_per_prayer")
    var howLongPerPrayer: Int,
    @SerializedName("next_prayer_notification_sound")
    var nextPrayerNotificationSound: String,
    @SerializedName("next_prayer_notification_vibration")
    var nextPrayerNotificationVibrate: Boolean,
    @SerializedName("finished_praying_notification_sound")
    var finishedPrayingNotificationSound: String,
    @SerializedName("finished_praying_notification_vibration")
    var finishedPrayingNotificationVibrate: Boolean,
    @SerializedName("prayer_list_sort_order")
    var prayerListSortOrder: PrayerSortOrder,
    @SerializedName("pray_now_sort_order")
    var prayNowSortOrder: PrayerSortOrder,
    @SerializedName("add_new_prayer_location")
    var addPrayerLocation: String,
    @SerializedName("observe_daylight_savings")
    var observeDaylightSavings: Boolean,
    @SerializedName("email_status")
    var emailStatus: String,
    @SerializedName("has_seen_app_walkthrough")
    var hasSeenAppWalkthrough: Boolean,
    @SerializedName("has_seen_feed_search_walkthrough")
    var hasSeenFeedSearchWalkthrough: Boolean,
    @SerializedName("has_seen_reminders_walkthrough")
    var hasSeenRemindersWalkthough: Boolean,
    @SerializedName("ask_to_send_prayed_for_notifications")
    var askToSendPrayedForNotifications: Boolean,
    @SerializedName("muted_users")
    var mutedUserIds: List<Long>,
    @SerializedName("muted_groups")
    var mutedGroupIds: List<Long>,
    @SerializedName("blocked_users")
    var blockedUsers: List<User>,
    @SerializedName("show_prayer_streak_on_home_screen")
    private var showPrayerStreakInternal: Boolean?,
    var notifications: NotificationSettings
) {

    /**
     * The prayer streak is shown unless it has been explicitly turned off
     */
    var showPrayerStreak: Boolean
        get() = showPrayerStreakInternal ?: true
        set(newValue) {
            // Any assignment stores a non-null value, so the default of true stops applying and
            // Gson then writes the key explicitly.
            showPrayerStreakInternal = newValue
        }
}
