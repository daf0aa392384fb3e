/*
 * Navigator whose factory builds a FollowerListController for the captured feed and subscription
 * status.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.FollowerListController
import com.misaren.datamodel.Feed
import com.misaren.datamodel.SubscriptionStatus

class FollowerListNavigator(router: Router,
                            feed: Feed,
                            status: SubscriptionStatus): Navigator<FollowerListController>(router) {
    /**
     * Both values are fixed at construction and reused on every invocation.
     */
    override val controllerFactory: () -> FollowerListController = { FollowerListController.instance(feed, status) }
}
