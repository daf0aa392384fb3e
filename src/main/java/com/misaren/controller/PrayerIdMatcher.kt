/*
 * Predicate matching prayers whose id equals the given id; a prayer with a null id never matches.
 */
package com.misaren.controller

import com.misaren.datamodel.Prayer

private class PrayerIdMatcher(private val prayerId: Long) : (Prayer) -> Boolean {

    override fun invoke(prayer: Prayer) = prayer.id == prayerId
}
