/*
 * Navigator whose factory builds a FeedSearchController for the captured category, passing a null
 * category through unchanged.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.FeedSearchController
import com.misaren.datamodel.FeedCategory

class FeedSearchNavigator(router: Router, category: FeedCategory?): Navigator<FeedSearchController>(router) {
    override val controllerFactory: () -> FeedSearchController = { FeedSearchController.instance(category) }
}
