/*
 * Paints a toolbar background that cross-fades from a committed color to an incoming one.
 * updateColor starts an ObjectAnimator that drives transitionAlpha from 0 to 1 through
 * AlphaTransition, and that setter sets the progress of each BarColor, which scales the color's
 * own alpha. When the animator ends, the incoming color becomes the committed one. While either
 * color is fully transparent, a dark green strip statusBarHeight tall is painted at the top and
 * faded in or out with the transition.
 */
package com.misaren.util

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Property
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.cloversites.echo.R
import com.misaren.extensions.addEndListener

class ToolbarDrawable(context: Context) : Drawable() {
    private var backgroundColor = BarColor(Color.TRANSPARENT)
    private var transitioningBackgroundColor = BarColor(Color.TRANSPARENT)

    private val statusBarColorIfTransparent = BarColor(ContextCompat.getColor(context, R.color.toolbar_dark_green))

    var transitionAlpha: Float = 0f
        set(value) {
            field = value
            // The old color fades out only when it is more opaque than the new one; otherwise it
            // stays as drawn underneath while the new one fades in.
            if (backgroundColor.alpha > transitioningBackgroundColor.alpha) {
                backgroundColor.progress = 1 - value
            }

            // The status bar strip fades in when moving to a transparent color and fades out when
            // leaving one.
            if (transitioningBackgroundColor.alpha == 0) {
                statusBarColorIfTransparent.progress = value
            } else if (backgroundColor.alpha == 0) {
                statusBarColorIfTransparent.progress = 1 - value
            }

            transitioningBackgroundColor.progress = value
            invalidateSelf()
        }

    var statusBarHeight = 0f

    private var colorAnimator: ObjectAnimator? = null

    fun updateColor(
        @ColorInt color: Int,
        animated: Boolean
    ) {
        // A transition still in progress is finished and committed before the next one starts.
        colorAnimator?.let { if (it.isStarted) it.end() }
        transitioningBackgroundColor = BarColor(color)
        colorAnimator = ObjectAnimator.ofFloat(this, AlphaTransition(), 0f, 1f).apply {
            addEndListener {
                backgroundColor = transitioningBackgroundColor
                invalidateSelf()
            }
            duration = if (animated) 300 else 0
            start()
        }
    }

    fun setBarColor(color: BarColor) {
        backgroundColor = color
        invalidateSelf()
    }

    /**
     * Returns the target color, even while a transition towards it is still running.
     */
    @ColorInt
    fun activeColor() = transitioningBackgroundColor.color

    override fun draw(canvas: Canvas) {
        canvas.drawColor(backgroundColor.currentColor)
        // Once progress reaches 1, the incoming color is no longer layered on top, and the end
        // listener then makes it the committed color.
        if (transitioningBackgroundColor.progress < 1f) {
            canvas.drawColor(transitioningBackgroundColor.currentColor)
        }

        if (transitioningBackgroundColor.alpha == 0 || backgroundColor.alpha == 0) {
            val paint = Paint()
            paint.color = statusBarColorIfTransparent.currentColor
            canvas.drawRect(
                0f, 0f,
                bounds.right.toFloat(), statusBarHeight, paint
            )
        }
    }

    override fun getPadding(padding: Rect): Boolean {
        padding.set(0, 0, 0, 0)
        return false
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun isStateful(): Boolean = false

    override fun getConstantState(): Nothing? = null

    override fun mutate(): ToolbarDrawable = this

    /**
     * Alpha and color filters set by callers are ignored; only the bar colors decide what is
     * drawn.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    /**
     * Lets ObjectAnimator read and write transitionAlpha through direct getter and setter calls.
     */
    class AlphaTransition : Property<ToolbarDrawable, Float>(Float::class.java, "transitionAlpha") {
        @FloatRange(from = 0.0, to = 1.0)
        override fun get(obj: ToolbarDrawable): Float = obj.transitionAlpha

        override fun set(
            obj: ToolbarDrawable,
            @FloatRange(from = 0.0, to = 1.0)
            value: Float
        ) {
            obj.transitionAlpha = value
        }
    }

    class BarColor(@ColorInt val color: Int) {
        val alpha = Color.alpha(color)
        var currentColor = color
            private set
        /**
         * Progress scales the color's own alpha; for example, alpha 200 at progress 0.5 gives 100.
         */
        var progress = 0f
            set(value) {
                field = value
                currentColor = ColorUtils.setAlphaComponent(color, (alpha * value).toInt())
            }
    }
}
