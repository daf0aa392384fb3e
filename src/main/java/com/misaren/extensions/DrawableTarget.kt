/*
 * Lets the loading code start or clear a Glide drawable request without knowing which view
 * receives it.
 */
package com.misaren.extensions

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

interface DrawableTarget {
    fun load(requestBuilder: RequestBuilder<Drawable>)
    fun clear(requestManager: RequestManager)
}
