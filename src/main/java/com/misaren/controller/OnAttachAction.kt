/*
 * Reloads the controller's prayers when the network is connected; otherwise it shows a
 * connection-required popup.
 */
package com.misaren.controller

import com.misaren.echoprayer.databinding.ControllerPrayerListBinding
import com.misaren.extensions.current

private class OnAttachAction(private val controller: PrayerListController, private val views: ControllerPrayerListBinding) : () -> Unit {

    override fun invoke() {
        if (controller.connectivityHandler.isNetworkConnected.current) {
            controller.reloadPrayers(true)
        } else {
            PopupAlertController.handleConnectionRequired(controller.popupRouter, "reload your prayers.")
            // Stops the pull-to-refresh spinner here, because no reload was started on this path.
            views.swipeRefreshLayout.isRefreshing = false
        }
    }
}
