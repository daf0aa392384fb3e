/*
 * Defines a navigator that opens a WebViewController titled "Licenses" on an HTML page bundled in
 * the app's assets folder.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.WebViewController

class LicensesWebViewNavigator(router: Router) : Navigator<WebViewController>(router) {

    /**
     * No Style argument is passed, unlike the other web view navigator.
     */
    override val controllerFactory = {
        WebViewController.instance("Licenses", "file:///android_asset/licenses.html")
    }
}
