/*
 * Prayer status whose lowercase string serves both as the Gson name and as the stored database
 * value.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

enum class PrayerStatus(val dbValue: String) {
    @SerializedName("active")
    ACTIVE("active"),
    @SerializedName("answered")
    ANSWERED("answered");

    companion object {
        /**
         * Only the exact "active" string yields ACTIVE; any other input, such as "archived" or
         * "Active", falls through to ANSWERED instead of failing.
         */
        fun fromDbValue(title: String): PrayerStatus = when (title) {
            ACTIVE.dbValue -> ACTIVE
            else -> ANSWERED
        }
    }
}
