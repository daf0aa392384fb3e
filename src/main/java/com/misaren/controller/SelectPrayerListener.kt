/*
 * Callback through which a selection screen hands the chosen selections to its target controller.
 */
package com.misaren.controller

interface SelectPrayerListener {
  fun onPrayersSelected(selectedObjects: List<SelectPrayerSelection>)
}
