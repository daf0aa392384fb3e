/*
 * Navigator whose factory builds a WebViewController that shows the Terms of Service page. The
 * page URL is passed through Environment.url.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.WebViewController

/**
 * Navigator implementation for navigating to [WebViewController] showing TOS.
 */
class TOSWebViewNavigator(router: Router) : Navigator<WebViewController>(router) {

    override val controllerFactory = {
        WebViewController.instance("Terms of Service", Environment.url("https://new.sample-app.example/legal/terms-of-service"))
    }
}
