/*
 * Answered-prayer counts for personal, group and feed prayers since a given date, read from
 * snake_case JSON keys.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName
import java.util.Date

data class AnsweredPrayersStats(
    @SerializedName("my_prayers")
    val myPrayers: Int,
    @SerializedName("group_prayers")
    val groupPrayers: Int,
    @SerializedName("feed_prayers")
    val feedPrayers: Int,
    val since: Date
)
