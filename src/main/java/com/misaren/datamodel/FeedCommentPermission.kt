/*
 * Defines who may comment on a feed, along with each setting's stored string value.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

enum class FeedCommentPermission(val dbValue: String) {
    @SerializedName("followers")
    ALL("followers"),
    @SerializedName("admins")
    ADMINS("admins"),
    @SerializedName("no one")
    NONE("no_one");

    companion object {
        /**
         * Null or unknown strings fall back to NONE, whose stored value "no_one" differs from its
         * JSON name "no one".
         */
        fun fromDbValue(dbValue: String?): FeedCommentPermission {
            for (e in FeedCommentPermission.values()) {
                if (e.dbValue == dbValue) {
                    return e
                }
            }

            return NONE
        }
    }
}
