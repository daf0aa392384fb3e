package com.misaren.util

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * A screen background showing a drawable resource that [Themer] can fade to another resource.
 * The drawables are loaded with [view]'s context and stretched over the bounds.
 */
class BackgroundDrawable(@DrawableRes drawableResId: Int, private val view: View) : Drawable() {

    private var drawAlpha = 255
    private var filter: ColorFilter? = null

    @DrawableRes
    private var currentResId = drawableResId
    private var current: Drawable = loadDrawable(drawableResId)

    // The drawable fading in over [current], and how far it has faded in (0 to 1).
    private var next: Drawable? = null
    private var nextProgress = 0f
    private var animator: ValueAnimator? = null

    /** The resource shown, or being faded to. */
    @DrawableRes
    fun drawableResId(): Int = currentResId

    /**
     * Fades from what is shown now to [drawableResId]. A fade still running is finished at once
     * first.
     */
    fun fadeToDrawable(@DrawableRes drawableResId: Int) {
        if (drawableResId == currentResId) return
        animator?.end()

        currentResId = drawableResId
        val fadingIn = loadDrawable(drawableResId)
        next = fadingIn
        nextProgress = 0f

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = FADE_DURATION_MILLIS
            addUpdateListener {
                nextProgress = it.animatedValue as Float
                if (nextProgress >= 1f && next === fadingIn) {
                    current = fadingIn
                    next = null
                    animator = null
                }
                invalidateSelf()
            }
            start()
        }
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        current.alpha = drawAlpha
        current.draw(canvas)
        next?.let {
            it.alpha = (drawAlpha * nextProgress).toInt()
            it.draw(canvas)
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        current.bounds = bounds
        next?.bounds = bounds
    }

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        filter = colorFilter
        current.colorFilter = colorFilter
        next?.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private fun loadDrawable(@DrawableRes resId: Int): Drawable =
        ContextCompat.getDrawable(view.context, resId)!!.mutate().also {
            it.bounds = bounds
            it.colorFilter = filter
        }

    private companion object {
        const val FADE_DURATION_MILLIS = 300L
    }
}
