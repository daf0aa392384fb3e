/*
 * Navigator whose factory builds a FeedNotificationsController for the captured feed and
 * subscription.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.FeedNotificationsController
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Subscription

class FeedNotificationsNavigator(router: Router, feed: Feed, subscription: Subscription):
    Navigator<FeedNotificationsController>(router) {
    /**
     * The arguments are captured at construction and passed unchanged on every invocation.
     */
    override val controllerFactory: () -> FeedNotificationsController = { FeedNotificationsController.instance(feed, subscription) }
}
