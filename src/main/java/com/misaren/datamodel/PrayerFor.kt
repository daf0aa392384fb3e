/*
 * Maps who a prayer is for to JSON names and stored strings; a null or unknown stored value
 * becomes NONE.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

enum class PrayerFor(val dbValue: String) {
    @SerializedName("all")
    ALL("all"),
    @SerializedName("some")
    SOME("some"),
    @SerializedName("none")
    NONE("none");

    companion object {
        fun fromDbValue(dbValue: String?) =
                values().find { it.dbValue == dbValue } ?: NONE
    }
}
