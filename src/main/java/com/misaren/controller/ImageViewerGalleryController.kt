/*
 * Shows a swipeable gallery of images from a list of URLs, opening on a chosen page. The factory
 * stores the URLs, start position and style through ControllerArg delegates, and these are read
 * back later. onContextAvailable picks the theme from the style. onViewCreated attaches a pager
 * adapter that gives each page its own router, holding one ImageViewerController that is handed
 * the URL at that page's index.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.ControllerImageViewerGalleryBinding
import com.misaren.extensions.current
import com.misaren.util.ControllerArg
import com.misaren.util.EnumArgSerializer
import com.misaren.util.Style
import com.misaren.util.Theme

class ImageViewerGalleryController : BaseInjectedController<ControllerImageViewerGalleryBinding>() {

    private var urls: List<String> by ControllerArg()
    private var initialPosition: Int by ControllerArg()
    private var style: Style by ControllerArg(EnumArgSerializer { Style.valueOf(it) })

    override val layoutResId: Int = R.layout.controller_image_viewer_gallery

    companion object {

        /**
         * Values must be set here before the controller is shown, because onContextAvailable and
         * onViewCreated read these delegated properties.
         */
        fun instance(
            urls: List<String>,
            initialPosition: Int,
            style: Style
        ): ImageViewerGalleryController {
            return ImageViewerGalleryController().apply {
                this.urls = urls
                this.initialPosition = initialPosition
                this.style = style
            }
        }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // The !! throws if Theme.forStyle returns null for this style, so every Style value passed
        // in must map to a theme.
        theme.current = Theme.forStyle(style, true)!!
    }

    override fun onViewCreated(view: View, views: ControllerImageViewerGalleryBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        views.viewPager.adapter = ImageViewerAdapter(this)
        // This is set after the adapter is attached so the pager has pages to move to. For
        // example, initialPosition 2 with three URLs opens on the last image.
        views.viewPager.currentItem = initialPosition
    }

    inner class ImageViewerAdapter(host: Controller) : RouterPagerAdapter(host) {

        override fun configureRouter(router: Router, position: Int) {
            // A page's router may already hold its viewer when it is reused or restored, so the
            // root is set only once. The URL is still applied on every call.
            if (!router.hasRootController()) {
                router.setRoot(RouterTransaction.with(ImageViewerController()))
            }

            // first() is the root set above. The cast relies on this page's router holding an
            // ImageViewerController at the bottom of its stack.
            val imageViewerController = router.backstack.first().controller as ImageViewerController
            // position runs from 0 up to getCount() minus 1, so it stays inside urls.
            val url = urls[position]
            imageViewerController.setImageUrl(url)
        }

        override fun getCount() = urls.size
    }
}
