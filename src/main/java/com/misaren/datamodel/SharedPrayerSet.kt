/*
 * Wraps a list of shared prayers held in one data field.
 */
package com.misaren.datamodel

data class SharedPrayerSet(
    val data: List<SharedPrayerData>
)
