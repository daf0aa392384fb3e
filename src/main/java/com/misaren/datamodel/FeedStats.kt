/*
 * Holds a feed's prayer session figures and its top prayers as parsed from JSON.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

data class FeedStats(
        @SerializedName("prayer_sessions")
        val prayerSessions: PrayerSessions,
        @SerializedName("top_prayers")
        val topPrayers: List<TopPrayer>
)
