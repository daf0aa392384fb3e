// Stand-in for com.balysv.materialmenu:material-menu (MaterialMenuDrawable), which is not served
// under this name. Only what the app calls: a drawable that shows the burger, arrow or x icon it is
// set to, and morphs between them when asked to animate.
package com.balysv.materialmenu

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * A 24dp navigation icon made of three strokes. Each state places the strokes' end points; an
 * animated change moves every point in a straight line from where it is drawn now to where the
 * new state puts it, and fades the middle stroke, which the x does not have.
 */
open class MaterialMenuDrawable(context: Context, color: Int, stroke: Stroke) : Drawable() {

    enum class IconState(
        /**
         * x1, y1, x2, y2 of the top, middle and bottom strokes, in dp of a 24dp box.
         */
        internal val lines: FloatArray,
        internal val middleAlpha: Float
    ) {
        BURGER(floatArrayOf(3f, 6f, 21f, 6f, 3f, 12f, 21f, 12f, 3f, 18f, 21f, 18f), 1f),
        ARROW(floatArrayOf(4f, 12f, 11f, 5f, 4f, 12f, 20f, 12f, 4f, 12f, 11f, 19f), 1f),
        X(floatArrayOf(5f, 5f, 19f, 19f, 12f, 12f, 12f, 12f, 5f, 19f, 19f, 5f), 0f)
    }

    enum class Stroke(internal val widthDp: Float) {
        REGULAR(2f)
    }

    private val density = context.resources.displayMetrics.density
    private val size = Math.round(24 * density)

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = stroke.widthDp * density
        this.color = color
    }

    private var shownState = IconState.BURGER
    private val lines = IconState.BURGER.lines.copyOf()
    private var middleAlpha = 1f
    private var animator: ValueAnimator? = null

    /**
     * The state shown, or being animated to. Assigning it changes the icon at once.
     */
    var iconState: IconState
        get() = shownState
        @JvmName("assignIconState")
        set(value) = setIconState(value)

    /**
     * Shows the state at once, stopping any animation.
     */
    fun setIconState(iconState: IconState) {
        animator?.cancel()
        animator = null
        shownState = iconState
        iconState.lines.copyInto(lines)
        middleAlpha = iconState.middleAlpha
        invalidateSelf()
    }

    /**
     * Morphs from what is drawn now to the state. A running animation is taken over from where it
     * has got to.
     */
    fun animateIconState(iconState: IconState) {
        animator?.cancel()
        shownState = iconState
        val fromLines = lines.copyOf()
        val fromMiddleAlpha = middleAlpha
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val fraction = it.animatedValue as Float
                for (i in lines.indices) {
                    lines[i] = fromLines[i] + (iconState.lines[i] - fromLines[i]) * fraction
                }
                middleAlpha = fromMiddleAlpha + (iconState.middleAlpha - fromMiddleAlpha) * fraction
                invalidateSelf()
            }
            start()
        }
    }

    override fun draw(canvas: Canvas) {
        val scale = bounds.width().coerceAtMost(bounds.height()) / 24f
        val left = bounds.exactCenterX() - 12 * scale
        val top = bounds.exactCenterY() - 12 * scale
        val alpha = paint.alpha
        for (line in 0 until 3) {
            if (line == 1) paint.alpha = Math.round(alpha * middleAlpha)
            val i = line * 4
            canvas.drawLine(
                left + lines[i] * scale, top + lines[i + 1] * scale,
                left + lines[i + 2] * scale, top + lines[i + 3] * scale,
                paint
            )
            paint.alpha = alpha
        }
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        private const val ANIMATION_DURATION = 300L
    }
}
