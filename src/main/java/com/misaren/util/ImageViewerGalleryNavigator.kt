/*
 * Defines a navigator whose factory builds an ImageViewerGalleryController for a list of image
 * URLs, a starting position and a Style.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.ImageViewerGalleryController

class ImageViewerGalleryNavigator(router: Router,
                                  urls: List<String>,
                                  initialPosition: Int,
                                  style: Style):
        Navigator<ImageViewerGalleryController>(router) {

    /**
     * The URL list, initial position and style are passed straight to instance(). This code does
     * not check that initialPosition falls inside the list.
     */
    override val controllerFactory: () -> ImageViewerGalleryController = {
        ImageViewerGalleryController.instance(urls, initialPosition, style)
    }
}
