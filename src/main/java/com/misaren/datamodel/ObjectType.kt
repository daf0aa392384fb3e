/*
 * Enumerates the kinds of object that notifications and offline actions refer to. Gson maps JSON
 * strings through SerializedName, while dbValue, toString and fromDbValue handle the stored string
 * form.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

enum class ObjectType(val dbValue: String) {
    @SerializedName("Prayer")
    PRAYER("Prayer"),

    @SerializedName("User")
    USER("User"),

    @SerializedName("Tag")
    TAG("Tag"),

    @SerializedName("Group")
    GROUP("Group"),

    @SerializedName("Feed")
    FEED("Feed"),

    @SerializedName("Comment")
    COMMENT("Comment"),

    @SerializedName("Reminder")
    REMINDER("Reminder");

    override fun toString(): String =
        this.dbValue

    companion object {
        /**
         * Returns null for any string that is not exactly a dbValue, for example lower-case
         * "prayer".
         */
        fun fromDbValue(dbValue: String): ObjectType? =
            values().find { it.dbValue == dbValue }
    }
}
