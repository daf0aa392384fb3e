/*
 * Defines a navigator whose factory builds an ImageCroppingController for an image URI. It
 * forwards the crop limits, the optional background colour and the target controller to that
 * controller.
 */
package com.misaren.util

import android.net.Uri
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.misaren.controller.CropImageListener
import com.misaren.controller.ImageCroppingController

/**
 * T is bounded to both Controller and CropImageListener, so only a controller that implements the
 * listener can be passed as the target. The in variance fits because T is only consumed by the
 * factory.
 */
class ImageCroppingNavigator<in T>(router: Router,
                                   target: T,
                                   imageUri: Uri,
                                   aspectRatio: Float,
                                   maxWidth: Int,
                                   maxHeight: Int,
                                   backgroundColor: Int?)
        : Navigator<ImageCroppingController>(router)
          where T : Controller,
                T : CropImageListener {

    /**
     * Aspect ratio, maximum size and background colour are forwarded unchanged. A null
     * backgroundColor is passed through as null.
     */
    override val controllerFactory: () -> ImageCroppingController = {
        ImageCroppingController.instance(target, imageUri, aspectRatio, maxWidth, maxHeight, backgroundColor)
    }
}
