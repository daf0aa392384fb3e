/*
 * Navigator whose factory builds a FeedDashboardController for the given feed and subscription.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.FeedDashboardController
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Subscription

class FeedDashboardNavigator(router: Router,
                             feed: Feed,
                             subscription: Subscription):
    Navigator<FeedDashboardController>(router) {
    /**
     * Captures the constructor arguments and calls instance with them each time it is invoked.
     */
    override val controllerFactory: () -> FeedDashboardController = { FeedDashboardController.instance(feed, subscription) }
}
