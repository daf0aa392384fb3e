/*
 * Callback through which a timer screen reports the chosen duration in seconds.
 */
package com.misaren.controller

interface PrayerTimerSetListener {
    fun onTimerSet(value: Int)
}
