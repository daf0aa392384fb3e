/*
 * Lists the reminder repeat rules, each with its stored string and a display title. The dbValue
 * strings match the Gson names, so JSON and database values are the same text.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

enum class RepeatType(
        val dbValue: String,
        val title: String) {

    @SerializedName("none") NONE("none", "Never"),
    @SerializedName("daily") DAILY("daily", "Every Day"),
    @SerializedName("weekday") WEEKDAY("weekday", "Every Weekday"),
    @SerializedName("weekly") WEEKLY("weekly", "Every Week"),
    @SerializedName("monthly on date") MONTHLY_ON_DATE("monthly on date", "Every Month"),
    @SerializedName("monthly on day") MONTHLY_ON_DAY("monthly on day", "Every Month"),
    @SerializedName("yearly") YEARLY("yearly", "Every Year");

    /**
     * Because of this override, string templates and concatenation yield dbValue, such as "monthly
     * on day", not the constant name.
     */
    override fun toString(): String {
        return dbValue
    }

    companion object{
        fun fromDbValue(dbValue: String): RepeatType{
            // An unknown or misspelled value such as "hourly" falls back to NONE instead of
            // throwing. Note that the two monthly rules share the title "Every Month", so only
            // dbValue tells them apart.
            return values().firstOrNull {it.dbValue == dbValue} ?: NONE
        }
    }
}
