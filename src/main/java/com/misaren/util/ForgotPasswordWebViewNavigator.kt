/*
 * Navigator whose factory builds a WebViewController titled Forgot Password, with its address
 * resolved through Environment.url and no style argument.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.WebViewController

class ForgotPasswordWebViewNavigator(router: Router): Navigator<WebViewController>(router) {
    override val controllerFactory: () -> WebViewController = { WebViewController.instance("Forgot Password", Environment.url("https://www.app.example/account/password/new")) }
}
