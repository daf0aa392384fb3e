/*
 * Callback that, when invoked, hands its fixed prayer to the controller's deletePrayer.
 */
package com.misaren.controller

import com.misaren.datamodel.Prayer

private class DeletePrayerOptionAlt(private val controller: PrayerListController, private val prayer: Prayer) : () -> Unit {

    override fun invoke() {
        controller.deletePrayer(prayer)
    }
}
