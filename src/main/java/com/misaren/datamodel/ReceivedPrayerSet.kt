/*
 * Holds prayers received from one sender. Once gsonPostProcess runs, every prayer is marked
 * RECEIVED and owned by the sender.
 */
package com.misaren.datamodel

import com.misaren.util.PostProcessable

data class ReceivedPrayerSet(
        val sender: User,
        val prayers: List<Prayer>
): PostProcessable{
    override fun gsonPostProcess() {
        prayers.forEach {
            it.type = PrayerType.RECEIVED
            it.ownerId = sender.id
        }
    }
}
