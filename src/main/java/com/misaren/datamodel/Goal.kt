/*
 * Carries a user's weekly prayer goal and progress counts, read from the JSON keys shown.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

/**
 * weeklyGoal is the only nullable and reassignable field, so an unset goal is null while the
 * counts are plain integers.
 */
data class Goal(
        @SerializedName("weekly_goal")
        var weeklyGoal: Int?,
        @SerializedName("current_week_minutes_prayed")
        val currentWeekMinutesPrayed: Int,
        @SerializedName("current_week_prayer_sessions")
        val currentWeekPrayerSessions: Int,
        @SerializedName("current_week_prayer_count")
        val currentWeekPrayerCount: Int,
        @SerializedName("weeks_completed")
        val weeksCompleted: Int,
        @SerializedName("total_minutes_prayed")
        val totalMinutesPrayed: Int
)
