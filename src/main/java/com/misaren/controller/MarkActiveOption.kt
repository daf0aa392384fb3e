package com.misaren.controller

import com.misaren.datamodel.Prayer

/**
 * Callback bound to one prayer that asks the list controller to mark it active.
 */
private class MarkActiveOption(private val controller: PrayerListController, private val prayer: Prayer) : () -> Unit {

    override fun invoke() {
        controller.markActive(prayer)
    }
}
