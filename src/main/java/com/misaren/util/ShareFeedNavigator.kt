/*
 * Creates ShareFeedController through its instance helper; the factory lambda captures the feed
 * and the admin flag, so every invocation reuses those same values.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.ShareFeedController
import com.misaren.datamodel.Feed

class ShareFeedNavigator(
    router: Router,
    feed: Feed,
    isAdmin: Boolean
) : Navigator<ShareFeedController>(router) {

    override val controllerFactory: () -> ShareFeedController = {
        ShareFeedController.instance(feed, isAdmin)
    }
}
