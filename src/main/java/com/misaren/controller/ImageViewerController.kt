/*
 * Shows a zoomable picture loaded from a URL in a BigImageView inflated from the controller's
 * layout. setImageUrl works only once the view exists; before that, or if the layout has no
 * bigImageView, it returns without doing anything.
 */
package com.misaren.controller

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Controller
import com.cloversites.echo.R
import com.misaren.widget.LoadingIndicatorView
import com.github.piasy.biv.indicator.ProgressIndicator
import com.github.piasy.biv.loader.ImageLoader
import com.github.piasy.biv.view.BigImageView
import java.io.File

class ImageViewerController : Controller() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        inflater.inflate(R.layout.controller_image_viewer, container, false)

    /**
     * Each call installs a new indicator and callback before starting the load, replacing any set
     * earlier.
     */
    fun setImageUrl(url: String) {
        val view = view ?: return
        val imageView = view.findViewById<BigImageView>(R.id.bigImageView) ?: return

        imageView.setProgressIndicator(object : ProgressIndicator {
            override fun getView(parent: BigImageView): View {
                // The indicator is a white loading spinner centered in a FrameLayout that fills
                // the viewer while the image loads.
                val progressBar = LoadingIndicatorView(parent.context, null, 0, LoadingIndicatorView.Style.WHITE_38DP)
                val frameLayout = FrameLayout(parent.context)
                frameLayout.addView(progressBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

                // The spinner is started as soon as it is created, because the onStart, onProgress
                // and onFinish hooks below are left empty.
                progressBar.startAnimation()

                return frameLayout
            }
            override fun onStart() { }
            override fun onProgress(progress: Int) { }
            override fun onFinish() { }
        })
        imageView.setImageLoaderCallback(object : ImageLoader.Callback {
            // Only a successful load is acted on; the cache, progress and failure events are
            // ignored.
            override fun onSuccess(image: File) {
                imageView.ssiv.setOrientation(-1)
            }

            override fun onCacheHit(imageType: Int, image: File) { }
            override fun onCacheMiss(imageType: Int, image: File) { }
            override fun onStart() { }
            override fun onProgress(progress: Int) { }
            override fun onFinish() { }
            override fun onFail(error: Exception) { }
        })
        // The string is parsed as a Uri with no validation, so a malformed URL reaches the loader
        // unchanged.
        imageView.showImage(Uri.parse(url))
    }
}
