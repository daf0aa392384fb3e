/*
 * Supplies the Navigator base with a factory for the prayer list screen, built from a title,
 * active flag, prayer type and two owner ids.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.PrayerListController
import com.misaren.datamodel.PrayerType

/**
 * Navigates to the [PrayerListController]
 */
class PrayerListNavigator(router: Router, title: String, forActive: Boolean, type: PrayerType, localOwnerId: Long?, remoteOwnerId: Long?)
    : Navigator<PrayerListController>(router) {

    /**
     * Either owner id may be null and is passed on unchanged.
     */
    override val controllerFactory = {
        PrayerListController.instance( title, forActive, type, localOwnerId, remoteOwnerId )
    }
}
