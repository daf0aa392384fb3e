/*
 * Navigator whose factory calls FeedRequestsController.instance() with no arguments each time it
 * is invoked.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.FeedRequestsController

class FeedRequestsNavigator(router: Router): Navigator<FeedRequestsController>(router) {
    override val controllerFactory: () -> FeedRequestsController = { FeedRequestsController.instance()}
}
