/*
 * Counts of users, group prayers and feed prayers since a date, with Gson mapping the snake_case
 * JSON keys to the fields.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

import java.util.Date

data class PrayerForOthersStats(
    val users: Int,
    @SerializedName("group_prayers")
    val groupPrayers: Int,
    @SerializedName("feed_prayers")
    val feedPrayers: Int,
    val since: Date
)
