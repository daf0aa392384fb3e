/*
 * Defines a navigator whose factory builds a GuidedPrayNowController from a Guided item, a content
 * type, optional content ids and an optional prayer id and position.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.GuidedPrayNowController
import com.misaren.datamodel.Guided

class GuidedPrayNowNavigator(router: Router,
                             guided: Guided,
                             contentType: GuidedPrayNowController.Content,
                             localContentId: Any?,
                             remoteContentId: Any?,
                             prayerId: Long?,
                             prayerPos: Int?):
        Navigator<GuidedPrayNowController>(router) {

    /**
     * The arguments are reordered for instance(): contentType comes first, then guided. The
     * nullable ids, prayer id and position are forwarded unchanged, including when they are null.
     */
    override val controllerFactory = {
        GuidedPrayNowController.instance(contentType, guided, localContentId, remoteContentId, prayerId, prayerPos)
    }
}
