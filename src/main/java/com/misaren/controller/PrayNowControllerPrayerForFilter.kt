package com.misaren.controller

import com.misaren.datamodel.User

private class PrayNowControllerPrayerForFilter(
        private val user: User
) : (PrayerData) -> Boolean {

    // Matches by server id first, then by local id
    override fun invoke(it: PrayerData): Boolean {
        return when {
            // A null id list counts as no match, so a prayer with both lists null is excluded.
            it.prayer.prayerForIds?.contains(user.id) == true -> true
            it.prayer.prayerForLocalIds?.contains(user._id) == true -> true
            else -> false
        }
    }
}
