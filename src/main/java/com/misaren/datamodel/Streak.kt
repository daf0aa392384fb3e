/*
 * Gson fills these streak counters from JSON, each SerializedName binding a snake_case key to an
 * Int property.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

data class Streak(
    @SerializedName("current_streak")
    val currentStreak: Int ,
    @SerializedName("longest_streak")
    val longestStreak: Int ,
    @SerializedName("perfect_weeks")
    val perfectWeeks: Int ,
)
