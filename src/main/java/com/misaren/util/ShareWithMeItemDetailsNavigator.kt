/*
 * Builds SharedWithMeItemDetailsController through its instance helper; the factory captures the
 * title, batch id and sharer name and forwards them unchanged, in that order, on each call.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SharedWithMeItemDetailsController

class ShareWithMeItemDetailsNavigator(
    router: Router,
    title: String,
    batchId: Int,
    sharedBy: String
) : Navigator<SharedWithMeItemDetailsController>(router) {

    override val controllerFactory: () -> SharedWithMeItemDetailsController = {
        SharedWithMeItemDetailsController.instance(title, batchId, sharedBy)
    }
}
