/*
 * Two calendars count as the same day when their year and day-of-year fields agree.
 */
package com.misaren.extensions

import java.util.Calendar

public fun Calendar.isSameDay(other: Calendar) = year == other.year && dayOfYear == other.dayOfYear
