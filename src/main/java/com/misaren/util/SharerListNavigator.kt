/*
 * Navigator to a SharerListController, where forActive chooses which list the built controller is
 * created for.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SharerListController

/**
 * Common implementation of a navigator for [SharerListController].
 */
class SharerListNavigator(router: Router, forActive : Boolean) : Navigator<SharerListController>(router) {

    /**
     * Each call passes the constructor's forActive flag to SharerListController.instance.
     */
    override val controllerFactory : () -> SharerListController = {
        SharerListController.instance(forActive)
    }
}
