/*
 * Holds session counts for day, week, month and all time, with no reference date.
 */
package com.misaren.datamodel

data class PrayerSessions(
    val day: Int,
    val week: Int,
    val month: Int,
    val all: Int
)
