package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.SharedWithMeController

class ShareWithMeNavigator(router: Router) : Navigator<SharedWithMeController>(router) {

    /**
     * Each call goes through instance(), giving a new controller per call.
     */
    override val controllerFactory: () -> SharedWithMeController = {
        SharedWithMeController.instance()
    }
}
