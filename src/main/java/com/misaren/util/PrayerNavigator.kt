/*
 * Supplies the Navigator base with a factory for the single-prayer screen. The prayer is required,
 * while the group, the feed and the comment id to scroll to may be null.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.PrayerController
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.Prayer

/**
 * Navigates to the [PrayerController]
 */
class PrayerNavigator(router: Router, prayer: Prayer, group: Group?, feed: Feed?,
                      markAsAnswered: Boolean, dismissOnEdit: Boolean,
                      scrollToComments: Boolean, commentIdForScroll: Long?)
    : Navigator<PrayerController>(router) {

    /**
     * All seven values besides the router are forwarded in constructor order.
     */
    override val controllerFactory = {
        PrayerController.instance(
                prayer, group, feed, markAsAnswered, dismissOnEdit, scrollToComments, commentIdForScroll)
    }
}
