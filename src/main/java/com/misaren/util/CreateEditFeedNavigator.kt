/*
 * Supplies a Navigator for CreateEditFeedController through a factory lambda that hands the
 * constructor's feed and subscription to CreateEditFeedController.instance.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.CreateEditFeedController
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Subscription

class CreateEditFeedNavigator(
    router: Router,
    feed: Feed?,
    subscription: Subscription?
) : Navigator<CreateEditFeedController>(router) {

  /**
   * Either argument may be null; both are passed on unchanged.
   */
  override val controllerFactory: () -> CreateEditFeedController = {
    CreateEditFeedController.instance(feed, subscription)
  }
}
