/*
 * Callback for handing back a chosen prayer-for value together with its users.
 */
package com.misaren.controller

import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.User

interface SelectPrayerForListener {
  fun onPrayerForSelected(prayerFor: PrayerFor, prayerForUsers: List<User>)
}
