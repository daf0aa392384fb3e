package com.misaren.util

import com.bumptech.glide.RequestManager

/**
 * Gives the Glide [RequestManager] bound to a controller's life (see [GlideSupport]), like
 * Glide.with does for activities and fragments.
 */
object ControllerRequestManager {

    /**
     * The controller's request manager. It exists from the time the controller's context is
     * available until the controller is destroyed; outside that time this throws.
     */
    fun with(controller: SupportsGlide): RequestManager =
        controller.glideSupport.requestManager
            ?: throw IllegalStateException("$controller has no Glide request manager: its context is not available")
}
