/*
 * Gives each subscription state one string that Gson uses in JSON and that is also stored as its
 * database value.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

enum class SubscriptionStatus(val dbValue: String) {
    @SerializedName("subscribed") SUBSCRIBED("subscribed"),
    @SerializedName("invited") INVITED("invited"),
    @SerializedName("requested") REQUESTED("requested"),
    @SerializedName("ignored") IGNORED("ignored");

    /**
     * Returns dbValue, so string templates give the stored form, e.g. "subscribed".
     */
    override fun toString() = dbValue

    companion object {
        // Unknown or missing values fall back to IGNORED
        fun fromDbValue(dbValue: String?) = values().firstOrNull { it.dbValue == dbValue } ?: IGNORED
    }
}
