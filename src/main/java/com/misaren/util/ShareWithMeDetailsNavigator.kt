/*
 * Opens SharedWithMeDetailsController through its instance helper, forwarding the title and feed
 * id captured from the constructor on every factory call.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SharedWithMeDetailsController

class ShareWithMeDetailsNavigator(
    router: Router,
    title: String,
    feedId: Int
) : Navigator<SharedWithMeDetailsController>(router) {

    override val controllerFactory: () -> SharedWithMeDetailsController = {
        SharedWithMeDetailsController.instance(title, feedId)
    }
}
