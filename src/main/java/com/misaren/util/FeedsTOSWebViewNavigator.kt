/*
 * Navigator whose factory builds a WebViewController titled Terms of Service, with its address
 * resolved through Environment.url and styled with Style.GREEN.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.WebViewController

class FeedsTOSWebViewNavigator(router: Router): Navigator<WebViewController>(router) {

    override val controllerFactory: () -> WebViewController = { WebViewController.instance("Terms of Service", Environment.url("https://www.app.example/legal/feeds-terms-of-service"), Style.GREEN) }
}
