/*
 * Creates SharedWithMePrayNowController through its instance helper, passing seven values that the
 * factory lambda captures from the constructor.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SharedWithMePrayNowController
import com.misaren.datamodel.Prayer

class SharedPrayNowNavigator (
    router: Router,
    contentType: SharedWithMePrayNowController.Content,
    batchName: String,
    prayersData: List<Prayer>,
    localContentId: Any?,
    remoteContentId: Any?,
    prayerId: Long?,
    prayerPos: Int?
) : Navigator<SharedWithMePrayNowController>(router) {

    /**
     * Keep the local id before the remote id: both are Any?, so swapping them would still compile.
     */
    override val controllerFactory: () -> SharedWithMePrayNowController = {
        SharedWithMePrayNowController.instance(contentType, batchName, prayersData,
            localContentId, remoteContentId, prayerId, prayerPos)
    }
}
