/*
 * Property-style Kotlin accessors over java.util.Calendar fields; each getter calls get and each
 * setter calls set with the matching field constant.
 */
package com.misaren.extensions

import java.util.Calendar

public fun Calendar.setMillisecond(value: Int) = set(Calendar.MILLISECOND, value)
public fun Calendar.setSecond(value: Int) = set(Calendar.SECOND, value)
public var Calendar.minute: Int
    get() = get(Calendar.MINUTE)
    set(value) = set(Calendar.MINUTE, value)
public var Calendar.hourOfDay: Int
    get() = get(Calendar.HOUR_OF_DAY)
    set(value) = set(Calendar.HOUR_OF_DAY, value)
public var Calendar.dayOfMonth: Int
    get() = get(Calendar.DAY_OF_MONTH)
    set(value) = set(Calendar.DAY_OF_MONTH, value)
public val Calendar.dayOfYear: Int
    get() = get(Calendar.DAY_OF_YEAR)
/**
 * DAY_OF_WEEK_IN_MONTH counts occurrences of the weekday: days 1–7 read 1, days 8–14 read 2, so
 * the 15th reads 3.
 */
public val Calendar.dayOfWeekOfMonth: Int
    get() = get(Calendar.DAY_OF_WEEK_IN_MONTH)
/**
 * Calendar.MONTH is zero-based, so January reads as 0 and December as 11.
 */
public var Calendar.month: Int
    get() = get(Calendar.MONTH)
    set(value) = set(Calendar.MONTH, value)
public var Calendar.year: Int
    get() = get(Calendar.YEAR)
    set(value) = set(Calendar.YEAR, value)
