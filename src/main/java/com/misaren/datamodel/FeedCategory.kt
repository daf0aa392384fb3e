/*
 * Maps feed categories to their JSON names and stored database strings, which are identical for
 * every constant.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

enum class FeedCategory(val dbValue: String) {
    @SerializedName("echo")
    ECHO("echo"),
    @SerializedName("church")
    CHURCH("church"),
    @SerializedName("organization")
    ORGANIZATION("organization"),
    @SerializedName("missionary")
    MISSIONARY("missionary"),
    @SerializedName("business")
    BUSINESS("business"),
    @SerializedName("group")
    GROUP("group"),
    @SerializedName("other")
    OTHER("other");


    companion object {
        /**
         * Linear scan over the constants; a null or unknown string yields null rather than a
         * default.
         */
        fun fromDbValue(dbValue: String?): FeedCategory? {
            for (e in FeedCategory.values()) {
                if (e.dbValue == dbValue) {
                    return e
                }
            }

            return null
        }
    }
}
