/*
 * Supplies the Navigator base with a factory that builds a FeedAdminListController for the given
 * feed.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.FeedAdminListController
import com.misaren.datamodel.Feed

class FeedAdminListNavigator(
        router: Router,
        feed: Feed
) : Navigator<FeedAdminListController>(router) {
    override val controllerFactory: () -> FeedAdminListController = { FeedAdminListController.instance(feed) }
}
