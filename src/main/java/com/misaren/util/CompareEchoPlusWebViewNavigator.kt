package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.WebViewController

/**
 * Navigator to a [WebViewController] showing the given plan page; the function, if any, runs when
 * the web view detaches.
 */
class CompareEchoPlusWebViewNavigator(router: Router, url: String, function: (() -> Unit)?) :
        Navigator<WebViewController>(router) {

    override val controllerFactory = {
        WebViewController.instance("Echo+", url, Style.GREEN, function)
    }
}
