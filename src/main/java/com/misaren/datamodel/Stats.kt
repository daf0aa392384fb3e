/*
 * Gson deserializes a stats JSON object into this holder; SerializedName maps snake_case keys,
 * while other binds by its own name.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

data class Stats(
    @SerializedName("prayer_sessions")
    val prayerSessions: PrayerSessionStats,
    @SerializedName("prayers_for_others")
    val prayersForOthers: PrayerForOthersStats,
    @SerializedName("answered_prayers")
    val answeredPrayers: AnsweredPrayersStats,
    val other: OtherStats
)
