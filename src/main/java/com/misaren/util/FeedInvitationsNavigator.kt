/*
 * Navigator whose factory calls FeedInvitationsController.instance() with no arguments each time
 * it is invoked.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.FeedInvitationsController

class FeedInvitationsNavigator(router: Router) : Navigator<FeedInvitationsController>(router) {
    override val controllerFactory: () -> FeedInvitationsController = { FeedInvitationsController.instance()}
}
