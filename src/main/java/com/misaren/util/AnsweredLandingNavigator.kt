/*
 * Gives Navigator a factory that builds a new AnsweredLandingController on every call, for showing
 * on the given router.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.AnsweredLandingController

/**
 * Navigator implementation for navigating to [AnsweredLandingController].
 */
class AnsweredLandingNavigator(router: Router) : Navigator<AnsweredLandingController>(router) {
    override val controllerFactory: () -> AnsweredLandingController = { AnsweredLandingController() }
}
