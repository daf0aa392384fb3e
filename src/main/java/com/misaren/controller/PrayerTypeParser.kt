/*
 * Turns a string into a PrayerType by exact constant name; valueOf throws IllegalArgumentException
 * for any other text.
 */
package com.misaren.controller

import com.misaren.datamodel.PrayerType

internal object PrayerTypeParser: (String) -> PrayerType {
    override fun invoke(prayerType: String): PrayerType = PrayerType.valueOf(prayerType)
}
