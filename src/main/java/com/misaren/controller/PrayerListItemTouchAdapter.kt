/*
 * Connects item-touch drag callbacks to the prayer list. A drag puts the controller into edit
 * mode, and each move writes new positions into the shared sorting map.
 */
package com.misaren.controller

import com.misaren.echoprayer.databinding.ControllerPrayerListBinding
import com.misaren.extensions.current
import com.misaren.util.ItemTouchHelperAdapter

class PrayerListItemTouchAdapter(private val controller: PrayerListController, private val views: ControllerPrayerListBinding): ItemTouchHelperAdapter {
    override fun onStartDrag() {
        // Runs only on the first drag, which also turns off pull-to-refresh while editing.
        if(!controller.isInEditMode.current) {
            controller.isInEditMode.current = true
            views.swipeRefreshLayout.isEnabled = false
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        controller.prayerAdapter.notifyItemMoved(fromPosition, toPosition)

        // Renumber the current order, then swap the positions of the two moved prayers
        val sorting = controller.sorting.current
        val prayers =  controller.prayers.current.sortedBy { sorting[it.id] }
        // Example: sorting values 5, 9, 12 become 0, 1, 2, and a move from 0 to 1 then stores 1
        // and 0 for the first two prayers, so the order stays dense and exactly two entries swap.
        prayers.forEachIndexed { index, prayer -> prayer.id?.apply { sorting[this] = index.toLong() }}

        val prayerFrom = prayers[fromPosition]
        val prayerTo = prayers[toPosition]

        sorting[prayerFrom.id ?: -1L] = toPosition.toLong()
        sorting[prayerTo.id?: -1L] = fromPosition.toLong()
    }


}
