/*
 * Adapts an ImageView to DrawableTarget: loads go into the view, and clearing cancels the view's
 * Glide request through the request manager.
 */
package com.misaren.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

class ImageViewDrawableTarget(private val imageView: ImageView) : DrawableTarget {
    override fun load(requestBuilder: RequestBuilder<Drawable>) {
        requestBuilder.into(imageView)
    }

    override fun clear(requestManager: RequestManager) {
        requestManager.clear(imageView)
    }
}
