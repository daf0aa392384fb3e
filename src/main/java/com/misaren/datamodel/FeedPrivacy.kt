/*
 * Defines a feed's visibility level and its stored string form.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

enum class FeedPrivacy(val dbValue: String) {
    @SerializedName("public")
    PUBLIC("public"),
    @SerializedName("public_with_approval")
    PUBLIC_WITH_APPROVAL("public_with_approval"),
    @SerializedName("private")
    PRIVATE("private");

    companion object {
        /**
         * Null or unknown strings fall back to PRIVATE instead of returning null or throwing.
         */
        fun fromDbValue(dbValue: String?): FeedPrivacy {
            for (e in FeedPrivacy.values()) {
                if (e.dbValue == dbValue) {
                    return e
                }
            }

            return PRIVATE
        }
    }
}
