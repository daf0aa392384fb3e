/*
 * Opens the prayer navigator modally for the current group, or for none, after setting the
 * adapter's fullReloadOnNext flag.
 */
package com.misaren.controller

import com.misaren.extensions.current

private class PrayerNavigatorAction(private val controller: PrayerListController) : () -> Unit {

    override fun invoke() {
        controller.prayerAdapter.fullReloadOnNext = true
        controller.presentModal(controller.navigatorFactory.createPrayerNavigator(controller.group.current.orNull()))
    }
}
