/*
 * Holds week, month and all-time counts together with a since date.
 */
package com.misaren.datamodel

import java.util.Date

data class PrayerSessionStats(
    val week: Int,
    val month: Int,
    val all: Int,
    val since: Date
)
