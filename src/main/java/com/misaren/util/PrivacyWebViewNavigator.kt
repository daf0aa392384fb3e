package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.WebViewController

/**
 * Navigator for opening the WebViewController with page to the privacy policy
 */
class PrivacyWebViewNavigator(router: Router): Navigator<WebViewController>(router) {
    /**
     * Title and address are fixed, so every call opens the same page.
     */
    override val controllerFactory = {
        WebViewController.instance( "Privacy Policy", Environment.url("https://app.example/legal/privacy-policy") )
    }
}
