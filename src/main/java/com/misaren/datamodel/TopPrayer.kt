/*
 * Pairs a prayer title with its prayed-for count, which Gson reads from snake_case keys.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

data class TopPrayer(
    @SerializedName("prayer_title")
    val title: String,
    @SerializedName("times_prayed_for")
    val timesPrayedFor: Int
)
