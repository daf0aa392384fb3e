package com.misaren.util

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router

/**
 * Navigator that will make sure that the controller that it is going to create doesn't get stale
 * by saving the created controller as an instance and handles
 * destroyed controllers by re-creating them.
 */
abstract class ReusableNavigator<T : Controller>(router: Router) : Navigator<T>(router) {
    /**
     * Public and mutable: setting it to null makes the next call build a new instance.
     */
    var controller: T? = null

    abstract val newControllerFactory: () -> T

    override val controllerFactory = {
        if (controller != null) {
            // If the controller has been destroyed, it cannot be re-used.
            if (controller!!.isDestroyed) {
                // Replace the destroyed instance so the factory never returns one.
                controller = newControllerFactory()
            }
        } else {
            // The first call has nothing cached yet.
            controller = newControllerFactory()
        }

        controller!!
    }
}
