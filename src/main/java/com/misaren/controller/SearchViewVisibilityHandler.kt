/*
 * Drops the controller's search view reference and turns item touch handling back on. When the
 * controller is in the foreground and attached, it shows the floating button for MINE prayers or
 * the bottom bar otherwise. A false argument also resets the search text to empty.
 */
package com.misaren.controller

import com.misaren.datamodel.PrayerType
import com.misaren.extensions.current
import com.misaren.extensions.gone

internal class SearchViewVisibilityHandler(private val controller: PrayerListController): (Boolean) -> Unit {
    override fun invoke(showPrayers: Boolean) {
        controller.searchView = null
        controller.itemTouchHelperCallback?.enabled = true

        if(controller.foreground.current) {
            with(controller) {
                if(isAttached) {
                    if(prayerType == PrayerType.MINE)
                        fab.show()
                    else
                        views?.bottomButtonLayout?.gone = false
                }
            }
        }

        if(!showPrayers) {
            controller.search.current = ""
        }

    }

}
