/*
 * Adapts a Glide request to a single callback taking a drawable and a success flag: a placeholder
 * arrives as (placeholder, false), the final image as (resource, true) and a failure as (null,
 * true). The request is stored for Glide to read back, and the remaining lifecycle events are
 * ignored.
 */
package com.misaren.util

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

class CrossfadeTarget(private val completeListener: (Drawable?, Boolean) -> Unit) : Target<Drawable> {
    private var request: Request? = null

    override fun getRequest(): Request? {
        return request
    }

    override fun setRequest(request: Request?) {
        this.request = request
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        completeListener(resource, true)
    }

    override fun onDestroy() { }
    override fun removeCallback(cb: SizeReadyCallback) { }
    override fun onLoadCleared(placeholder: Drawable?) { }
    override fun onStart() { }
    override fun onStop() { }

    /**
     * SIZE_ORIGINAL asks Glide for the image at its full size, leaving scaling to the caller's
     * bounds.
     */
    override fun getSize(cb: SizeReadyCallback) {
        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        if (placeholder != null) {
            completeListener(placeholder, false)
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // A failed load still completes the request, just without a drawable.
        completeListener(null, true)
    }
}
