/*
 * Navigator whose factory builds a FeedController from the captured feed, walkthrough flag and
 * nullable follow auth key on each invocation.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.FeedController
import com.misaren.datamodel.Feed

class FeedNavigator(router: Router, feed: Feed, showWalkthrough: Boolean, followFeedWithAuthKey: String?):
    Navigator<FeedController>(router) {
    override val controllerFactory: () -> FeedController = { FeedController.instance(feed, showWalkthrough, followFeedWithAuthKey) }
}
