/*
 * Navigator whose factory calls FeedListController.instance with the captured forActive flag each
 * time it is invoked.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.FeedListController

class FeedListNavigator(router: Router, forActive: Boolean): Navigator<FeedListController>(router) {
    override val controllerFactory: () -> FeedListController = { FeedListController.instance(forActive) }
}
