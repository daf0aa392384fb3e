/*
 * Defines a navigator that opens a WebViewController titled "Echo+" on a comparison page, in the
 * green style.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.WebViewController

class LearnMoreAboutEchoPlusWebViewNavigator(router: Router) :
        Navigator<WebViewController>(router) {

    /**
     * The page address goes through Environment.url before it reaches the controller.
     */
    override val controllerFactory = {
        WebViewController.instance("Echo+", Environment.url("https://www.vendor.example/compare"), Style.GREEN)
    }
}
