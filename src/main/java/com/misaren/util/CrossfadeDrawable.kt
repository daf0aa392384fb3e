/*
 * Shows two background images stacked on one canvas, with the second drawn over the first at an
 * alpha taken from a 0..1 progress, so a caller can fade between them by calling setURLs
 * repeatedly. Each slot is filled by load. It checks the seven-entry LRU cache first and otherwise
 * starts a Glide request through loadPrayerImagePrayNow, wrapped in a CrossfadeTarget. A late
 * result is dropped when the slot's URL has changed since its request started. preloadURLs fills
 * the same cache ahead of time, loadedCallback reports URLs once their image is available, and
 * bounds always follow the root view's measured size rather than the requested rectangle.
 */
package com.misaren.util

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import android.view.View
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.misaren.extensions.DrawableTarget
import com.misaren.extensions.loadPrayerImagePrayNow
import kotlin.reflect.KMutableProperty0

class CrossfadeDrawable(private val requestManager: RequestManager, defaultBackgroundDrawable: Drawable, private val rootView: View, private val loadedCallback: (String) -> Unit) : Drawable(), Drawable.Callback {
    /**
     * Each slot gets its own copy of the fallback, because load and setBounds compare against the
     * matching one by identity to decide between stretching and aspect scaling.
     */
    private val defaultDrawable1 = copyDrawable(defaultBackgroundDrawable)
    private val defaultDrawable2 = copyDrawable(defaultBackgroundDrawable).mutate()

    private var drawable1 = defaultDrawable1
    private var drawable2 = defaultDrawable2

    private var progress = 0f
    private var url1: String? = null
    private var url2: String? = null

    /**
     * Holds URLs with a preload request in flight, so repeated preloadURLs calls don't start
     * duplicates; an entry is removed once its request finishes, including a failed load.
     */
    private val preloadingURLs = mutableSetOf<String>()
    /**
     * Holds up to seven drawables, one per entry; only preloading puts into it, while preloadURLs
     * and load read from it.
     */
    private val imageCache = LruCache<String, Drawable>(7)

    /**
     * Example: with a cached and b in flight, calling with [a, b, c] refreshes a and starts a
     * request only for c.
     */
    fun preloadURLs(urls: List<String>) {
        // Filter out any URLs that we're already loading.
        val urlsToPreload = urls.subtract(preloadingURLs)
            .map { url -> Pair(url, imageCache.get(url)?.also { imageCache.put(url, it) }) } // Also refresh any cached drawable so that it doesn't get evicted.
            .filter { (_, drawable) -> drawable == null } // Only preload uncached URLs.
            .map { (url, _) -> url }

        if (urlsToPreload.isNotEmpty()) {
            // Track the URLs we've started preloading.
            preloadingURLs.addAll(urlsToPreload)

            // Do the actual preloading.
            for (url in urlsToPreload) {
                val target = object : DrawableTarget {
                    // Nothing to undo here, since preload results go only into the cache and are
                    // never shown directly.
                    override fun clear(requestManager: RequestManager) { }

                    override fun load(requestBuilder: RequestBuilder<Drawable>) {
                        requestBuilder.into(CrossfadeTarget { drawable, success ->
                            // Placeholders arrive with success = false and are ignored.
                            if (success) {
                                preloadingURLs.remove(url)
                                if (drawable != null) {
                                    imageCache.put(url, drawable)
                                    loadedCallback(url)
                                }
                            }
                        })
                    }
                }
                target.loadPrayerImagePrayNow(url, null, requestManager, rootView.context)
            }
        }
    }

    /**
     * progress is stored first because load reads it when an image for the second slot arrives.
     */
    fun setURLs(url1: String?, url2: String?, progress: Float) {
        this.progress = progress

        if (url1 != this.url1) {
            this.url1 = url1

            // If the new url is already loaded as url2, just copy that drawable to 1 instead of
            // waiting on the cache. The alpha can be reset to full since it's no longer fading in.
            if (url1 != null && url1 == this.url2) {
                drawable1 = copyDrawable(drawable2)
                drawable1.alpha = 0xff
            }
            load(url1, ::url1, ::drawable1, defaultDrawable1)
        }

        // While progress is 0 the second slot is invisible, so a new url2 is neither stored nor
        // loaded; a later call with nonzero progress picks it up because this.url2 still differs.
        if (url2 != this.url2 && progress != 0f) {
            this.url2 = url2
            load(url2, ::url2, ::drawable2, defaultDrawable2)
        }

        // Example: progress 0.5 gives (255 * 0.5).toInt() = 127.
        drawable2.alpha = (0xff * progress).toInt()
    }

    /**
     * urlProperty and drawableProperty name the slot to fill, so the same code serves both;
     * setDrawable captures url so an async result can be checked against the slot's current URL.
     */
    private fun load(url: String?, urlProperty: KMutableProperty0<String?>, drawableProperty: KMutableProperty0<Drawable>, defaultDrawable: Drawable) {
        fun setDrawable(fromRequest: Boolean, drawable: Drawable, loaded: Boolean) {
            if (url != null && loaded) loadedCallback(url)
            // Results coming from a request are only used if the URL hasn't changed since this
            // request started.
            if (!fromRequest || urlProperty.get() == url) {
                val mutated = drawable.mutate()

                // Default drawables are stretched to the full root view, and anything else is
                // aspect-scaled by setDrawableBounds.
                setDrawableBounds(mutated, rootView.rootView.measuredWidth, rootView.rootView.measuredHeight, mutated != defaultDrawable)
                // Slot 2 keeps the current fade alpha so an arriving image doesn't pop in at full
                // opacity.
                if (drawableProperty == ::drawable2) {
                    mutated.alpha = (0xff * progress).toInt()
                } else {
                    mutated.alpha = 0xff
                }

                // Lets the child's invalidations reach this drawable's own callback through
                // invalidateDrawable below.
                mutated.callback = this
                drawableProperty.set(mutated)

                invalidateSelf()
            }
        }

        if (url == null) {
            // A null URL resets the slot to its default without reporting a load.
            setDrawable(false, defaultDrawable, false)
        } else {
            val cachedDrawable = imageCache.get(url)
            if (cachedDrawable != null) {
                // A cache hit is copied so that this slot's bounds and alpha changes stay off the
                // cached object.
                setDrawable(false, copyDrawable(cachedDrawable), true)
            } else {
                val target = object : DrawableTarget {
                    override fun clear(requestManager: RequestManager) {
                        // When Glide clears the target, the slot falls back to its default, unless
                        // its URL has moved on.
                        setDrawable(true, defaultDrawable, false)
                    }

                    override fun load(requestBuilder: RequestBuilder<Drawable>) {
                        // Placeholders arrive with success false and are shown without firing
                        // loadedCallback; failed loads arrive with a null drawable and leave the
                        // slot as it is.
                        requestBuilder.into(CrossfadeTarget { drawable, success ->
                            if (drawable != null) {
                                setDrawable(true, drawable, success)
                            }
                        })
                    }
                }
                target.loadPrayerImagePrayNow(url, defaultDrawable, requestManager, rootView.context)
            }
        }
    }

    private fun copyDrawable(drawable: Drawable) : Drawable {
        // For BitmapDrawables, creating a new object keeps the underlying bitmap from being
        // changed out magically by Glide.
        return if (drawable is BitmapDrawable) BitmapDrawable(rootView.resources, drawable.bitmap)
                else drawable.constantState?.newDrawable()?.mutate() ?: drawable
    }

    /**
     * Child invalidations and scheduling are forwarded with this drawable as the source, so the
     * hosting view redraws the whole crossfade.
     */
    override fun invalidateDrawable(who: Drawable) { callback?.invalidateDrawable(this) }
    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) { callback?.scheduleDrawable(this, what, `when`) }
    override fun unscheduleDrawable(who: Drawable, what: Runnable) { callback?.unscheduleDrawable(this, what) }

    override fun draw(canvas: Canvas) {
        canvas.save()

        // Loaded images can extend past the bounds after aspect scaling, so the overflow is
        // clipped here.
        canvas.clipRect(bounds)
        drawable1.draw(canvas)
        drawable2.draw(canvas)

        canvas.restore()
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        val retVal = super.setVisible(visible, restart)
        drawable1.setVisible(visible, restart)
        drawable2.setVisible(visible, restart)
        return retVal
    }

    override fun setDither(dither: Boolean) {
        drawable1.setDither(dither)
        drawable2.setDither(dither)
    }

    override fun setColorFilter(cf: ColorFilter?) {
        drawable1.colorFilter = cf
        drawable2.colorFilter = cf
    }

    /**
     * Example: a 1000x500 image in a 1080x1920 view has widthFactor 2.0 > 0.5625, so actualWidth =
     * 1000*1920/500 = 3840 and padding = (1080-3840)/2 = -1380, giving bounds -1380..2460: the
     * image fills the height and overflows sideways.
     */
    internal fun setDrawableBounds(drawable: Drawable, width: Int, height: Int, scaled: Boolean) {
        if (scaled) {
            val widthFactor = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight
            val maxFactor = width.toFloat() / height

            if (widthFactor > maxFactor) {
                // Need to pad sideways
                val actualWidth = (drawable.intrinsicWidth * height) / drawable.intrinsicHeight
                val padding = (width - actualWidth) / 2
                drawable.setBounds(padding, 0, padding + actualWidth, height)
            } else {
                // Need to pad vertically.
                val actualHeight = (drawable.intrinsicHeight * width) / drawable.intrinsicWidth
                val padding = (height - actualHeight) / 2
                drawable.setBounds(0, padding, width, padding + actualHeight)
            }
        } else {
            drawable.setBounds(0, 0, width, height)
        }
    }

    /**
     * The requested rectangle is ignored, and this drawable and both children are sized to the
     * root view's measured size.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        val height = rootView.rootView.measuredHeight
        val width = rootView.rootView.measuredWidth
        super.setBounds(0, 0, width, height)

        drawable1.let { setDrawableBounds(it, width, height, it != defaultDrawable1) }
        drawable2.let { setDrawableBounds(it, width, height, it != defaultDrawable2) }
    }

    override fun setBounds(bounds: Rect) {
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }

    override fun getPadding(padding: Rect) = false
    override fun isStateful() = false
    override fun getIntrinsicWidth() = drawable1.intrinsicWidth
    override fun getIntrinsicHeight() = drawable1.intrinsicHeight
    /**
     * Alpha is fixed at full and the drawable reports itself opaque; fading happens only through
     * drawable2's alpha set in setURLs and load.
     */
    override fun getAlpha() = 0xff
    override fun setAlpha(alpha: Int) { /* no-op */ }
    override fun getConstantState(): ConstantState? = null
    override fun getOpacity(): Int = PixelFormat.OPAQUE
    override fun mutate(): CrossfadeDrawable { return this }
}
