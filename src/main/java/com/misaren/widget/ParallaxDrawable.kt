package com.misaren.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Draws another drawable scaled to cover its bounds, like centerCrop, and shifted up or down by
 * the offset. The shift is limited to the part the crop hides, so no empty band ever shows.
 *
 * It has no intrinsic size, so an ImageView gives it the whole view as bounds and the crop is done
 * here.
 */
class ParallaxDrawable(private val drawable: Drawable) : Drawable(), Drawable.Callback {

    /**
     * Vertical shift in pixels; positive moves the image down.
     */
    private var offset = 0f
    /**
     * How far the covering image overhangs the bounds above and below.
     */
    private var maxOffset = 0f

    init {
        drawable.callback = this
    }

    fun setOffset(offset: Float) {
        this.offset = offset
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0 || bounds.isEmpty) {
            drawable.bounds = bounds
            maxOffset = 0f
            return
        }
        val scale = Math.max(bounds.width() / intrinsicWidth.toFloat(), bounds.height() / intrinsicHeight.toFloat())
        val width = Math.round(intrinsicWidth * scale)
        val height = Math.round(intrinsicHeight * scale)
        val left = bounds.left + (bounds.width() - width) / 2
        val top = bounds.top + (bounds.height() - height) / 2
        drawable.setBounds(left, top, left + width, top + height)
        maxOffset = (height - bounds.height()) / 2f
    }

    override fun draw(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipRect(bounds)
        canvas.translate(0f, offset.coerceIn(-maxOffset, maxOffset))
        drawable.draw(canvas)
        canvas.restoreToCount(save)
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = drawable.opacity

    override fun isStateful(): Boolean = drawable.isStateful

    override fun onStateChange(state: IntArray): Boolean = drawable.setState(state)

    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }
}
