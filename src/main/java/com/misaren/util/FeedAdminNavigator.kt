/*
 * Supplies the Navigator base with a factory that builds a FeedAdminController from the feed,
 * optional subscription, name and email given at construction.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.FeedAdminController
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Subscription

class FeedAdminNavigator(
        router: Router,
        feed: Feed,
        subscription: Subscription?,
        name: String?,
        email: String?
) : Navigator<FeedAdminController>(router) {
    override val controllerFactory: () -> FeedAdminController = {
        FeedAdminController.instance(feed, subscription, name, email)
    }
}
