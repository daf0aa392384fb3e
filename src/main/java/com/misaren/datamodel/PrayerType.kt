/*
 * Prayer kinds, each with the string stored in the database, plus lookups from that string back to
 * the constant.
 */
package com.misaren.datamodel

enum class PrayerType(val dbValue: String) {
    MINE("mine"),
    RECEIVED("received"),
    GROUP("group"),
    FEED("feed"),
    GUIDED("guided"),
    SHARED("shared");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Mine" matches nothing and first throws
         * NoSuchElementException.
         */
        fun fromDbValue(dbValue: String): PrayerType = values().first { it.dbValue == dbValue }
        /**
         * The same lookup, but an unmatched string gives null instead of an exception.
         */
        fun fromDbValueOrNull(dbValue: String): PrayerType? = values().firstOrNull { it.dbValue == dbValue }
    }
}
