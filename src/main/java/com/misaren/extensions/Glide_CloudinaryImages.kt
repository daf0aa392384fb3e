/*
 * Loads remote images into Glide targets by splitting a URL at its image/upload/ segment and
 * inserting a transformation string sized from display metrics. Each public loader builds that
 * string, a fallback drawable and RequestOptions, then hands them to loadImage. loadImage skips a
 * target whose stored request is equal, records the new request in a weak map, and then loads.
 * URLs without the segment show the placeholder or clear the target.
 */
package com.misaren.extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.misaren.util.LetterDrawable
import com.misaren.util.OverlayBitmapTransformation
import com.misaren.util.RoundRectGlideTransformation
import java.util.WeakHashMap

/**
 * Maps each target key to the LoadedImage last requested for it; keys are held weakly.
 */
private val glideImageLoadingCache = WeakHashMap<Any, LoadedImage>()

private fun DrawableTarget.loadImage(
        url: String?, transformations: String, loadedImage: LoadedImage,
        placeholder: Drawable?, requestOptions: RequestOptions?, requestManager: RequestManager) {
    // Returns early when the stored value equals the new one by url, letter and suffix.
    if (glideImageLoadingCache[this] == loadedImage) {
        return
    }
    // The record is stored before any load, so the fallback paths below also count as the loaded
    // state.
    glideImageLoadingCache[this] = loadedImage
    val cloudinaryUrlParts = cloudinaryParts(url)
    // With no usable URL, the placeholder is loaded as its own Glide request, or the target is
    // cleared when there is none.
    if (cloudinaryUrlParts == null) {
        if (placeholder != null) {
            requestManager.load(placeholder).let { load(it) }
        } else {
            clear(requestManager)
        }
        return
    }
    // The transformation is spliced between prefix and rest: host/image/upload/v1/a.jpg with
    // f_auto,w_234,c_limit becomes host/image/upload/f_auto,w_234,c_limit/v1/a.jpg.
    var requestBuilder = requestManager.load("${cloudinaryUrlParts.first}${transformations}/${cloudinaryUrlParts.second}")
    if (requestOptions != null) {
        requestBuilder = requestBuilder.apply(requestOptions)
    }
    load(requestBuilder)
}

fun ImageView.loadFeedIcon(
        url: String?,
        startingLetter: Char?,
        backgroundSuffix: Int,
        radius: Float,
        requestManager: RequestManager
) {
    // The width is 117 dp in pixels; at density 2.0 this gives w_234.
    val w = context.resources.displayMetrics.density.times(117).toInt()
    val transformations = "f_auto,w_$w,c_limit"
    val radiusPx = context.dpToPx(radius)
    // Shows the letter, or nothing when null, over a background picked by suffix; it serves as
    // both the Glide placeholder and the fallback for unusable URLs.
    val defaultImage = LetterDrawable(context, radiusPx, context.resources.iconRes(backgroundSuffix), startingLetter?.toString() ?: "")
    ImageViewDrawableTarget(this)
            .loadImage(
                    url, transformations, LoadedImage(url, startingLetter, backgroundSuffix),
                    defaultImage, RequestOptions().placeholder(defaultImage).transform(RoundRectGlideTransformation(radiusPx)), requestManager)
}

fun ImageView.loadGuidedIcon(
        url: String?,
        startingLetter: Char?,
        backgroundSuffix: Int,
        radius: Float,
        requestManager: RequestManager
) {
    // Same as the feed icon but 200 dp wide; the placeholder is null, so the letter drawable
    // appears only when the URL is unusable.
    val w = context.resources.displayMetrics.density.times(200).toInt()
    val transformations = "f_auto,w_$w,c_limit"
    val radiusPx = context.dpToPx(radius)
    val defaultImage = LetterDrawable(context, radiusPx, context.resources.iconRes(backgroundSuffix), startingLetter?.toString() ?: "")
    ImageViewDrawableTarget(this)
            .loadImage(
                    url, transformations, LoadedImage(url, startingLetter, backgroundSuffix),
                    defaultImage, RequestOptions().placeholder(null).transform(RoundRectGlideTransformation(radiusPx)), requestManager)
}

fun ImageView.loadFeedBanner(
        url: String?,
        backgroundSuffix: Int,
        requestManager: RequestManager
) {
    // The width comes from smallestWidthPx, and the string omits f_auto.
    val w = context.smallestWidthPx()
    val transformations = "w_$w,c_limit"
    val defaultImage = context.getDrawableCompat(context.resources.bannerRes(backgroundSuffix))
    ImageViewDrawableTarget(this).loadImage(
            url, transformations, LoadedImage(url, null, backgroundSuffix),
            defaultImage, RequestOptions().placeholder(defaultImage), requestManager)
}

fun ImageView.loadGuidedBanner(
        url: String?,
        backgroundSuffix: Int,
        requestManager: RequestManager
) {
    val w = context.smallestWidthPx()
    val transformations = "w_$w,c_limit"
    val defaultImage = context.getDrawableCompat(context.resources.bannerRes(backgroundSuffix))
    ImageViewDrawableTarget(this).loadImage(
            url, transformations, LoadedImage(url, null, backgroundSuffix),
            defaultImage, RequestOptions().placeholder(null), requestManager)
}

fun ImageView.loadPrayerImageRow(
        url: String?,
        requestManager: RequestManager
) {
    val density = context.resources.displayMetrics.density
    // Fits within 284 by 201 dp; at density 3.0 this requests w_852,h_603 with c_fit.
    val transformations = "f_auto,w_${284f.times(density).toInt()},h_${201f.times(density).toInt()},c_fit"
    // No placeholder and no options, so an unusable URL clears the view.
    ImageViewDrawableTarget(this).loadImage(url, transformations, LoadedImage(url), null, null, requestManager)
}

fun DrawableTarget.loadPrayerImagePrayNow(
        url: String?,
        placeholder: Drawable?,
        requestManager: RequestManager,
        context: Context
) {
    // A square request sized from largestWidthPx; the overlay transform is applied to every load,
    // and the placeholder only when one is given.
    val size = context.largestWidthPx()
    val transformations = "f_auto,w_$size,h_$size,c_limit"
    var options = RequestOptions()
    if (placeholder != null) {
        options = options.placeholder(placeholder)
    }
    options = options.transform(OverlayBitmapTransformation())
    loadImage(url, transformations, LoadedImage(url), placeholder, options, requestManager)
}

/**
 * Splits just after the first image/upload/; returns null for a null or empty URL, or one lacking
 * that segment.
 */
private fun cloudinaryParts(url: String?): Pair<String, String>? {
    if (url.isNullOrEmpty()) {
        return null
    }
    val index = url.indexOf("image/upload/", startIndex = 0)
    if (index < 0) {
        return null
    }
    val startIndex = index + "image/upload/".length
    return Pair(url.substring(0, startIndex), url.substring(startIndex, url.length))
}

/**
 * Maps a letter to 0..9 by its char code; for example, 'A' is 65, which gives suffix 5.
 */
fun placeholderImageSuffix(letter: Char): Int = letter.code % 10

/**
 * Looks up a placeholder drawable by name built from the suffix; getIdentifier returns 0 when no
 * such resource exists.
 */
private fun Resources.iconRes(backgroundSuffix: Int) = getIdentifier(
        "img_feed_icon_placeholder_$backgroundSuffix", "drawable",
        "com.cloversites.echo")

private fun Resources.bannerRes(backgroundSuffix: Int) = getIdentifier(
        "img_feed_banner_placeholder_$backgroundSuffix", "drawable",
        "com.cloversites.echo")
